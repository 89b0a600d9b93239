package com.drasaria.newnettool;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drasaria.newnettool.Data.globals;
import com.drasaria.newnettool.Sock.Livedata;
import com.drasaria.newnettool.Sock.UDP_sock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class DeviceList extends Activity {
	private ListView lv;
	private ArrayList<HashMap<String, Object>> itemlist,itemlist_MKII;
	public ImageBaseAdapter adapter;
	public SimpleAdapter mSimpleAdapter;

	private Button btn_toSC;
	private TextView device_list_back,device_reg;

	private boolean listLoaded,pbarRemoved,toastShown;
	private int counter,listSize;
	private ProgressBar progressBar;
	private Context mContext;
	/**
	 * Stop flag for the UpdataList loop: set true on back to end the ticker, reset to false on
	 * each resume.
	 */
	private boolean isoutup = false;
	private Handler handler;
	private UDP_sock udps;
	private Livedata ld = new Livedata();


	// 下载相关
    private long downloadId;
    /**
     * Same location DownloadVer gives DownloadManager, so the receiver reads the file that was
     * just downloaded.
     */
    private String dlverpath;

    /**
     * Stays true until the receiver has parsed Ver.txt or dlverto gives up after about five
     * seconds.
     */
    private boolean isdlvertimeout = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		device_list_back = (TextView) findViewById(R.id.device_list_back);
		device_list_back.setOnClickListener(new device_list_back_act());
		progressBar = (ProgressBar) findViewById(R.id.progressBar3);
		progressBar.setVisibility(View.INVISIBLE);
		listLoaded = false;
		pbarRemoved = false;
		toastShown = false;
		counter = 0;
		globals.listLoaded = false;

		btn_toSC = (Button)findViewById(R.id.button);
		btn_toSC.setOnClickListener(new btn_toSC_act());


		lv = (ListView) findViewById(R.id.listView);
		itemlist = new ArrayList<HashMap<String, Object>>();
		itemlist_MKII = new ArrayList<HashMap<String, Object>>();

		adapter = new ImageBaseAdapter(this);
        lv.setAdapter(adapter);

		lv.setOnItemClickListener(new onitem_act());
		mContext = this;

		dlverpath = getExternalFilesDir(null).getAbsolutePath()+"/Ver.txt";
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        //注册下载广播
        registerReceiver(receiver,filter );
        // 下载更新的版本
        DownloadVer();
		// Created on the UI thread, so both messages run there and may touch the list view and
		// progress bar.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// Emptying and notifying first means rows from the previous tick are
						// dropped before the fresh copy is added.
						itemlist.clear();
						adapter.notifyDataSetChanged();
						itemlist_MKII = udps.getVersionDevices();
						listSize = itemlist_MKII.size();
						// itemlist is filled by copying rather than reassigned, because the
						// adapter reads the itemlist field directly. The scan's threads change
						// the list under UDP_sock.object.
						synchronized (UDP_sock.object) {
							itemlist.addAll(itemlist_MKII);
						}
						adapter.notifyDataSetChanged();
						if (globals.listLoaded) {
							progressBar.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (msg.what ==2){
					String strvv = ld.getVer_device();
					System.out.println(strvv);
					// Keeps the text after the first capital V, e.g. "GW V1.5.2" gives "1.5.2";
					// with no V, indexOf is -1 and the whole string is kept.
					String newStr2 = strvv.substring(strvv.indexOf("V") + 1, strvv.length());
					// Closed before addVersionDevice lets version_reader connect to the next device.
					udps.tcpsk.endsock();
					udps.addVersionDevice(udps.getStrvip(),udps.getStrvdev(),udps.getStrvmac(),newStr2);
				}
			}
		};

	}

	
	
	@Override
	protected void onResume() {
		// A scan and its two threads start only when this flag is false; setting it true
		// afterwards keeps later resumes, such as returning from a device screen, from opening a
		// second socket and second threads.
		if(!ld.isVer_returnroot()){
			System.out.println("onResume.");
			udps = new UDP_sock("255.255.255.255", 43210, handler);
			new Thread(new UpdataList()).start();
            new Thread(new dlverto()).start();
		}
		ld.setVer_returnroot(true);
		isoutup = false;
		// Cleared on every resume, including returns where no new scan was started.
		udps.getverisok = false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Registered in onCreate, so released when the screen goes.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(ld.isVer_returnroot()){
			System.out.println("onBackPressed.");
			ld.setVer_returnroot(false);
			// Pending refresh messages are dropped and the ticker is stopped before the socket
			// closes, so no queued tick reads from a closed scan.
			handler.removeMessages(1);
			isoutup = true;
			udps.endsock();
			super.onBackPressed();
		}else
			super.onBackPressed();
	}


    class btn_toSC_act implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The scan is halted before leaving for SmartConfigActivity.
			udps.setNowstop(true);
			Intent tosc = new Intent(DeviceList.this,SmartConfigActivity.class);
			startActivity(tosc);
		}
	}
	class onitem_act implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Row values are read straight from itemlist by position. Any exception here, for
				// instance from a position that a refresh has just cleared, is caught and ignored.
				final String strdev = (String) itemlist.get(position).get("Device");
				final String strip = (String) itemlist.get(position).get("IP");
				final String strmac = (String) itemlist.get(position).get("MAC");
				final String strnowver = (String) itemlist.get(position).get("Ver");
				// Newest downloaded version for this model, or an empty string when no model
				// keyword matches.
				final String strdlver = showupver(strdev);
				// Device names without "WH" go to UploadMKIIActivity, the rest to TcpMainActivity;
				// both get the same five extras.
				if(!strdev.contains("WH")){
					Intent intent = new Intent(DeviceList.this, UploadMKIIActivity.class);
					intent.putExtra("Device",strdev);
					intent.putExtra("IP", strip);
					intent.putExtra("MAC", strmac);
					intent.putExtra("Ver", strnowver);
					intent.putExtra("DLVer", strdlver);
					udps.setNowstop(true);
					DeviceList.this.startActivity(intent);
				}
				else {
					Intent l_Intent = new Intent(DeviceList.this, TcpMainActivity.class);
					l_Intent.putExtra("Device",strdev);
					l_Intent.putExtra("IP", strip);
					l_Intent.putExtra("MAC", strmac);
					l_Intent.putExtra("Ver", strnowver);
					l_Intent.putExtra("DLVer", strdlver);
					udps.setNowstop(true);
					DeviceList.this.startActivity(l_Intent);
				}
				// The version-reading TCP socket is closed after the next screen has been started.
				udps.tcpsk.endsock();
			} catch (Exception ex) {

			}

		}
	}


	class device_list_back_act implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}


	/*
	 * update the hearing list
	 */
	// hearing thread
	class UpdataList implements Runnable {
		@Override
		public void run() {
			// Posts message 1 about once a second until isoutup turns true; an interrupted sleep
			// is printed and the loop continues.
			while (!isoutup) {
				try {
					handler.sendEmptyMessage(1);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	
	public void addLinked(View v){
		Intent intent = new Intent(this, AddLinkedDevice.class);

		startActivity(intent);
	}

    // 下载新版本固件列表
    // 下载完成事件
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The download id is not compared, so any completion broadcast this receiver gets
            // makes it re-read the file at dlverpath.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                //或许下载完成的id
                //一个下载依次不会触发两次下载完成，可以不判断 id 是否等于 downloadId
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                getDataFromFile(dlverpath);
                // Ends dlverto's wait loop, which otherwise reports a timeout.
                isdlvertimeout = false;
                System.out.println("下载完成了");
            }
        }
    };
    // 删除文件
    @Override
    public boolean deleteFile(String path){
        // Overrides Context.deleteFile but takes a full path, not a name. Returns true only when a
        // regular file existed and File.delete succeeded.
        boolean isok = false;
        File file = new File(path);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            System.out.println("deleteFile");
            isok = file.delete();
        } else {
            isok = false;
            System.out.println("deleteFile not");

        }
        return isok;
    }
    // 开始新版本固件列表下载
    public void DownloadVer(){
        // Clears the previous copy at the fixed path the receiver reads, before a new one is
        // requested.
        deleteFile(dlverpath);
        String strurl = "https://firmware-updates.example/upload/update_firm/Ver.txt";
        DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(strurl));
        //设置连接网络类型
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //通知栏不显示
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        down.setVisibleInDownloadsUi(false);
        // Writes under the app's external files directory, the folder dlverpath is built from.
        down.setDestinationInExternalFilesDir(this,null,"/Ver.txt");
        System.out.println(getExternalFilesDir(null).getAbsolutePath()+"/Ver.txt");
        downloadId=manager.enqueue(down);
    }
    // 从系统文件中读取固件列表信息
    private void getDataFromFile(String fileName){
        // Each line is handed to getdlVer. A missing or unreadable file is printed and leaves the
        // versions stored earlier unchanged; closing the reader in finally also closes the stream
        // beneath it.
        BufferedReader bufferedReader = null;
        try {
            final File file=new File(fileName);
            final FileInputStream fis = new FileInputStream(file);
            final InputStreamReader isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
            String str;
            while ((str=bufferedReader.readLine())!=null){
                getdlVer(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(bufferedReader!=null){
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first keyword the line contains picks the Livedata field, checked in the order below.
     * Its value is the text after the first capital V, e.g. "WH2650 V1.6.3" stores "1.6.3" as the
     * WH2650 version. Lines with none of the keywords are only printed.
     */
    private void getdlVer(String mstr){
        String newStr2 = mstr.substring(mstr.indexOf("V") + 1, mstr.length());

        if(mstr.contains("AMB")){
            ld.setVer_amb(newStr2);
        }
        else if(mstr.contains("EasyWeather")){
            ld.setVer_easyweather(newStr2);
        }
        else if(mstr.contains("WeatherStation")){
            ld.setVer_weatherstation(newStr2);
        }
        else if(mstr.contains("WH2650")){
            ld.setVer_wh2650(newStr2);
        }
        else if(mstr.contains("WH2660")){
            ld.setVer_wh2660(newStr2);
        }
        else if(mstr.contains("WH0260")){
            ld.setNewver_wh0260(newStr2);
        }
        System.out.println(mstr);
    }
    // 查找对应的固件版本
    private String showupver(String mdlname){
        // Keywords are checked in the same order as getdlVer, so a model name maps to the version
        // stored from the list line with the same keyword. Returns "" when none matches.
        String newStr2 = "";
        if(mdlname.contains("AMB")){
            newStr2 = ld.getVer_amb();
        }
        else if(mdlname.contains("EasyWeather")){
            newStr2 = ld.getVer_easyweather();
        }
        else if(mdlname.contains("WeatherStation")){
            newStr2 = ld.getVer_weatherstation();
        }
        else if(mdlname.contains("WH2650")){
            newStr2 =  ld.getVer_wh2650();
        }
        else if(mdlname.contains("WH2660")){
            newStr2 = ld.getVer_wh2660();
        }
        else if(mdlname.contains("WH0260")){
            newStr2 = ld.getNewver_wh0260();
        }
        return newStr2;
    }


    /**
     * Fetches the same Ver.txt over HTTPS and only prints its lines and the response code; nothing
     * is stored in Livedata.
     */
    private class HttpPostData implements Runnable {
        @Override
        public void run() {
            try{
                // 服务名
                String path = "https://firmware-updates.example/upload/update_firm/Ver.txt";
                URL url = new URL(path);
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                System.out.println(path);

                if (httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpsConn.getInputStream();
                    BufferedReader breder=new BufferedReader(new InputStreamReader(in, "utf-8"));
                    System.out.println(breder);
                    while (true){
                        String line = breder.readLine();
                        if(line == null){break;}
                        System.out.println(line);
                    }
                }
                System.out.println(Integer.toString(httpsConn.getResponseCode()));
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    public class dlverto implements Runnable{
        @Override
        public void run() {
            // Counts 100 ms sleeps. The check passes for counts 0 to 50, so after 51 sleeps (about
            // 5.1 s) the count is 51 and the wait ends with "dlver no".
            int ifdlovertime = 0;
            while (isdlvertimeout)
            {
                if(ifdlovertime>50){
                    System.out.println("dlver no");
                    // Cleared on timeout too, so the loop and any later check see the wait as
                    // finished.
                    isdlvertimeout = false;
                    return;
                }
                try {
                    Thread.sleep(100);
                }
                catch (Exception e){
                        e.printStackTrace();
                }
                ifdlovertime++;
            }
            System.out.println("dlver ok");
        }
    }

	/**
	 * Compares two dotted versions part by part as numbers, a missing part counting as 0: "1.4.9"
	 * is below "1.4.10". Every part must be digits only, or parseInt throws.
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as 0, so for "1.4" against "1.4.1" parts 0 and 1 tie and part
			// 2 compares 0 with 1, giving a negative result.
			int c = Integer.compare(i < pa.length ? Integer.parseInt(pa[i]) : 0,
					i < pb.length ? Integer.parseInt(pb[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	/* class ViewHolder */
	public final class ViewHolder {
		/**
		 * Holds the five TextViews of one row, so getView looks them up only when it inflates a
		 * new row.
		 */
		public TextView Device,MAC,IP,Ver,UPVer;
	}




	public class ImageBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's itemlist field each time, which is why the handler refills that
			// list rather than replacing it.
			return itemlist.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object or id is exposed; the click listener reads itemlist by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A recycled row reuses the holder stored in its tag, and only a new row is
				// inflated and looked up.
				convertView = mInflater.inflate(R.layout.item_device_list, null);
				holder.Device = (TextView) convertView.findViewById(R.id.tv_ssid);
				holder.MAC= (TextView) convertView.findViewById(R.id.tv_mac);
				holder.IP = (TextView) convertView.findViewById(R.id.tv_ip);
				holder.Ver = (TextView) convertView.findViewById(R.id.tv_nowver);
				holder.UPVer= (TextView) convertView.findViewById(R.id.tv_upver);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Device.setText((String) itemlist.get(position).get("Device"));
			holder.MAC.setText("MAC: "+itemlist.get(position).get("MAC"));
			holder.IP.setText("IP: "+itemlist.get(position).get("IP"));

			holder.Ver.setText("Firmware: "+itemlist.get(position).get("Ver"));

            String strnow = (String) itemlist.get(position).get("Ver");
            // The upgrade text is looked up from the downloaded versions by the row's device name.
            String strupv =  showupver((String) itemlist.get(position).get("Device"));
            // Versions are compared part by part as numbers (compareVersions), so "1.4.9" is below
            // "1.5.0" and "1.4.10", and the upgrade text is shown for a newer one. A "--" or empty
            // value on either side skips the comparison.
            if(strnow.contentEquals("--")||strupv.contentEquals("--")||strnow.isEmpty()||strupv.isEmpty()){
                holder.UPVer.setText("");
            }else {
                if(compareVersions(strnow, strupv) < 0)
                    holder.UPVer.setText("Upgrade: "+ showupver((String) itemlist.get(position).get("Device")));
                else
                    holder.UPVer.setText("");
            }
			return convertView;
		}
	}

}
