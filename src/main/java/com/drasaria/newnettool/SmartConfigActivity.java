/*
 * Runs a SmartConfig (Esptouch) Wi-Fi provisioning screen: it shows the SSID the phone is
 * connected to, takes a password and a hidden-SSID flag, and runs EsptouchTask on an AsyncTask
 * worker thread. While a run is in progress, the start button and the back label are disabled, and
 * a delayed handler message arms a 45-second timeout. The first device result reaches myListener,
 * which removes the timeout and finishes the screen on the UI thread. When the timeout fires
 * instead, connectedFailed interrupts the run and reopens a fresh copy of this screen.
 * onPostExecute re-enables the controls when the first result is not cancelled.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Esp.EsptouchTask;
import com.drasaria.newnettool.Esp.IEsptouchListener;
import com.drasaria.newnettool.Esp.IEsptouchResult;
import com.drasaria.newnettool.Esp.IEsptouchTask;
import com.drasaria.newnettool.Sock.UDP_sock;
import com.drasaria.newnettool.other.EspWifiAdminSimple;

import java.util.List;

public class SmartConfigActivity extends Activity {

	private Handler handler;
	private UDP_sock udps;
	/**
	 * Set true in onPreExecute and cleared only in onPostExecute when the first result is not
	 * cancelled; while true, back presses only show a toast.
	 */
	private boolean backDisabled;
	/**
	 * Attached to each EsptouchTask and called from the worker side, so it hands every result to
	 * onEsptoucResultAddedPerform, which moves the work onto the UI thread.
	 */
	private IEsptouchListener myListener = new IEsptouchListener() {
		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result) {
			onEsptoucResultAddedPerform(result);
		}
	};
	/**
	 * Delay in milliseconds passed to sendEmptyMessageDelayed, so 45000 gives a 45 s timeout.
	 */
	private static final int MSG_DELAY_CONNECTED_TIMEOUT = 45000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_config);
		s_wifiname = (TextView) findViewById(R.id.tv_router);
		s_psw = (EditText) findViewById(R.id.et_password);
		s_showpsw = (CheckBox) findViewById(R.id.check_show_pwd);
		s_hidewifi = (CheckBox) findViewById(R.id.check_hiden_ssid);
		s_startSC = (Button) findViewById(R.id.button2);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		vConsle = findViewById(R.id.ll_console);
		mWifiAdmin = new EspWifiAdminSimple(this);
		sm_back = (TextView) findViewById(R.id.sm_back);
		sm_back.setOnClickListener(new back_act());
		s_startSC.setOnClickListener(new s_startSC_act());
		s_showpsw.setOnClickListener(new s_showpsw_act());
		s_startSC.setEnabled(true);
		smartv1 = findViewById(R.id.smartv1);
		cikcount = 0;
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setImageResource(R.drawable.gui1);
		imageView2.setOnClickListener(new image_act());
		// Built in onCreate on the main thread, so handleMessage runs on the UI thread; only what
		// == 1 does anything, and other codes, including any UDP_sock posts, are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					connectedFailed();
					break;
				default:
					break;

				}
			}
		};
		// Must run after s_wifiname is looked up, because it writes the SSID into that view.
		Init();
		// Targets the broadcast address on port 43210 and shares the timeout handler.
		udps = new UDP_sock("255.255.255.255", 43210, handler);

	}

	// 网络连接失败处理
	public void connectedFailed() {
		// The provisioning still running is ended, so it posts nothing to the closed screen.
		if (mEsptouchAsyncTask != null) mEsptouchAsyncTask.interrupt();
		// Calling super directly skips the backDisabled guard in onBackPressed, so the screen
		// closes even mid-run; a new instance is then started so the user can retry.
		super.onBackPressed();
		Toast.makeText(SmartConfigActivity.this, "Connected time out.",
				Toast.LENGTH_LONG).show();
		final Intent intent = new Intent();
		intent.setClass(SmartConfigActivity.this, SmartConfigActivity.class);
		SmartConfigActivity.this.startActivity(intent);
	}

	// 获取当前网络名称
	private String getConnectWifiSsid() {
		final WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Android returns a known SSID wrapped in double quotes, so Init strips them; for example
		// "\"Home\"" becomes Home.
		return wifiInfo.getSSID();
	}

	// 初始化
	private void Init() {
		s_wifiname.setText(getConnectWifiSsid().replace("\"", ""));
	}

	// SmartConfig配网成功处理
	private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
		// The listener is called off the UI thread, so the toast and finish are posted here;
		// removing what 1 stops connectedFailed from firing after the screen has finished.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String text = result.getBssid() + " is connected to the wifi";
				Toast.makeText(SmartConfigActivity.this, text,
						Toast.LENGTH_LONG).show();
				udps.setNowstop(false);
				handler.removeMessages(1);
				finish();
			}

		});
	}

	/**
	 * One instance per tap on the start button: onPreExecute locks the UI, doInBackground blocks
	 * until results, and onPostExecute restores the UI.
	 */
	private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
		/**
		 * Guards mEsptouchTask and mInterrupted, which interrupt() on the UI thread and
		 * doInBackground on the worker share.
		 */
		private final Object mLock = new Object();
		private ProgressDialog mProgressDialog;

		private IEsptouchTask mEsptouchTask;
		private boolean mInterrupted;

		// Ends the task, or, before doInBackground has made it, has it end as soon as it is made.
		void interrupt() {
			synchronized (mLock) {
				mInterrupted = true;
				if (mEsptouchTask != null) mEsptouchTask.interrupt();
			}
		}

		@Override
		protected void onPreExecute() {
			// 通知UI进入开始配网状态
			progressBar.setVisibility(View.VISIBLE);
			vConsle.setVisibility(View.GONE);
			s_startSC.setEnabled(false);
			sm_back.setOnClickListener(null);
			backDisabled = true;
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = -1;
			synchronized (mLock) {
				// 配网的参数
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				boolean isSsidHidden = false;
				// The parameters arrive in the order SSID, BSSID, password, hidden flag; any flag
				// other than "YES" means a visible SSID.
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				// 配网任务
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
						isSsidHidden, SmartConfigActivity.this);
				mEsptouchTask.setEsptouchListener(myListener);
				// Covers an interrupt() that ran before the task existed, when there was nothing
				// yet to interrupt.
				if (mInterrupted) mEsptouchTask.interrupt();
			}
			// 等待配网结果
			List<IEsptouchResult> resultList = mEsptouchTask
					.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			progressBar.setVisibility(View.GONE);
			vConsle.setVisibility(View.VISIBLE);

			// Only the first result decides the outcome; if it is cancelled, neither branch runs
			// and backDisabled, the back listener and the start button stay as onPreExecute left
			// them.
			IEsptouchResult firstResult = result.get(0);
			if (!firstResult.isCancelled()) {
				int count = 0;
				// 配网成功
				if (firstResult.isSuc()) {
					StringBuilder sb = new StringBuilder();

					// Reattaches the listener that onPreExecute removed from the back label.
					sm_back.setOnClickListener(new back_act());
					backDisabled = false;

					s_startSC.setEnabled(true);

					// 输出获得的ip和bssid
					for (IEsptouchResult resultInList : result) {
						sb.append("Esptouch success, bssid = "
								+ resultInList.getBssid()
								+ ",InetAddress = "
								+ resultInList.getInetAddress()
								.getHostAddress() + "\n");
						count++;
					}
				} else {
					// 配网失败
					sm_back.setOnClickListener(new back_act());
					backDisabled = false;

					s_startSC.setEnabled(true);
				}
			}
		}

	}

	private CheckBox s_showpsw;
	private TextView s_wifiname;
	private EditText s_psw;
	private EspWifiAdminSimple mWifiAdmin;
	private CheckBox s_hidewifi;
	private Button s_startSC;
	private ProgressBar progressBar;
	View vConsle;
	View smartv1;
	private ImageView imageView2;
	/**
	 * Counts taps on imageView2 and is reset to 0 in onCreate.
	 */
	private int cikcount;
	private TextView sm_back;
	private EsptouchAsyncTask mEsptouchAsyncTask;

	class s_startSC_act implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard so the progress bar and console are visible.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// 解析输入的参数
			String apSsid = s_wifiname.getText().toString().replace("\"", "");
			String apPassword = s_psw.getText().toString();
			String apBssid = mWifiAdmin.getWifiConnectedBssid();
			Boolean isSsidHidden = s_hidewifi.isChecked();
			// Passed as text because the AsyncTask takes String varargs, and doInBackground parses
			// it back.
			String isSsidHiddenStr = "NO";
			if (isSsidHidden) {
				isSsidHiddenStr = "YES";
			}
			// 配网过程交给子线程doInBackground
			mEsptouchAsyncTask = new EsptouchAsyncTask();
			mEsptouchAsyncTask.execute(apSsid, apBssid, apPassword,
					isSsidHiddenStr);
			// Arms the timeout: what=1 reaches connectedFailed after 45 s unless the success path
			// or onBackPressed removes it first. One left by an attempt that already failed is
			// dropped, so it cannot end this one early.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, MSG_DELAY_CONNECTED_TIMEOUT);

		}

	}

	class s_showpsw_act implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (s_showpsw.isChecked())
				s_psw.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());// 显示密码
			else
				s_psw.setTransformationMethod(PasswordTransformationMethod
						.getInstance());// 隐藏密码
		}

	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The guard holds from onPreExecute until onPostExecute clears it.
		if(backDisabled){
			Toast.makeText(SmartConfigActivity.this, "Please wait", Toast.LENGTH_SHORT).show();
		}else{
			// Mirrors the success path: it clears udps and removes what 1, so the pending timeout
			// cannot reopen the screen after it closes.
			udps.setNowstop(false);
			handler.removeMessages(1);
			finish();

			super.onBackPressed();
			System.out.println("按下了back键   onBackPressed()");
		}
	}

	/**
	 * Routes taps on the back label through onBackPressed, so they get the same backDisabled guard
	 * as the hardware back key.
	 */
	public class back_act implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	class image_act implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The guide steps one image per tap: the first tap shows gui2, the second shows gui3,
			// and the third and later taps hide smartv1.
			if (cikcount == 0) {
				imageView2.setImageResource(R.drawable.gui2);
			} else if (cikcount == 1) {
				imageView2.setImageResource(R.drawable.gui3);
			} else {
				smartv1.setVisibility(View.GONE);
			}
			cikcount++;
		}
	}

}
