/*
 * Shows live readings from a device reached over TCP port 45000 at the IP address passed in the
 * launching intent. The TCP_sock reports through the Handler built in onCreate. Message 2 reveals
 * the table, fills it from the Livedata object and may offer a firmware update. Message 3 shows an
 * error toast and leaves the screen. onResume starts a background loop that, after each shown
 * result, waits about 16 seconds and asks the socket to read again. The volatile flags startThread
 * and stopThread pass state between the UI thread, the handler and that loop.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Data.deviceInfo;
import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.Livedata;
import com.drasaria.newnettool.Sock.TCP_sock;
import com.drasaria.newnettool.Sock.UDP_sock;
import com.drasaria.newnettool.Sock.Upload;

public class TcpMainActivity extends Activity {
	/**
	 * Device name, address, current and downloadable firmware versions, and MAC, all copied from
	 * intent extras in onCreate and passed on to later activities.
	 */
	private String strdev,strip;	String strnowver,strdlver,strmac;
	private Handler handler;
	// volatile: re_readdata16s polls these in a loop on its own thread.
	private volatile boolean istoupfirst=true,startThread=false,stopThread,bfirst=false,bfirstup=true;
	/**
	 * The thread running the current re_readdata16s loop; any loop whose thread is not this one
	 * ends at its next check.
	 */
	private volatile Thread readLoop;
	private TextView lback,tx5,tx6;
	private TextView ld_isid,ld_osid1,ld_intemp,ld_inhumi,ld_abs,ld_rel
	,ld_outemp,ld_ouhumi,ld_wdir,ld_ws,ld_wg,ld_sr,ld_uvi,ld_bs,ld_bs1
	,ld_rr,ld_rd,ld_rw,ld_rm,ld_ry,ld_ver
	,ld_pm25,ld_soil,ld_pm10;
	private ScrollView ld_scrollview;
    private Livedata ld;
    private DataToString ds;
    /**
     * Powers of two, so each value occupies its own bit of a combined int and can be tested with
     * &.
     */
    public  static final int    WH24SERISE_LOWBATT             =1,
    	                        WH25SERISE_LOWBATT             =2,
    		                    WH26SERISE_LOWBATT             =4,
    		                    WH22SERISE_LOWBATT             =8,
    		                    WH30SERISE_LOWBATT             =16,
    		                    WH52SERISE_LOWBATT             =16;
    private Button addButton;
    DBHandler dbHandler;
    private ProgressBar pb2;
    private UDP_sock udps;


	
    private TCP_sock tcpsk;

    private TableRow ld_r1,ld_r2,ld_r3,ld_r4,ld_r5,ld_r6
    ,ld_r7,ld_r8,ld_r9,ld_r10,ld_r11,ld_r12,ld_r13,ld_r14,ld_r15,ld_r16,ld_r17,ld_r18
    ,ld_r19,ld_r20,ld_r21,ld_r22,ld_r23,ld_r24;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcp_main);

		// Database helper used only by tcpAddDevice to store the shown device.
		dbHandler = new DBHandler(this, null, null, 1);

		Intent intent=getIntent();
		strdev=intent.getStringExtra("Device");
        strip=intent.getStringExtra("IP").replace("IP:", "");
        strnowver=intent.getStringExtra("Ver");
        strdlver=intent.getStringExtra("DLVer");
        strmac=intent.getStringExtra("MAC");

        tx5=(TextView)findViewById(R.id.textView5);    
		tx5.setOnClickListener(new tx5_act());

		lback=(TextView)findViewById(R.id.l_back);    
		lback.setOnClickListener(new lb_act());

		tx6=(TextView)findViewById(R.id.textView6);
		tx6.setText(strdev);

		pb2=(ProgressBar)findViewById(R.id.progressBar2);
		
		ld_isid=(TextView)findViewById(R.id.ld_isid);
		ld_osid1=(TextView)findViewById(R.id.ld_osid1);
		ld_intemp=(TextView)findViewById(R.id.ld_intemp);    
		ld_inhumi=(TextView)findViewById(R.id.ld_inhumi);  
		ld_abs=(TextView)findViewById(R.id.ld_abs); 
		ld_rel=(TextView)findViewById(R.id.ld_rel);
		ld_outemp=(TextView)findViewById(R.id.ld_outemp);    
		ld_ouhumi=(TextView)findViewById(R.id.ld_ouhumi);  
		ld_wdir=(TextView)findViewById(R.id.ld_wdir);
		ld_ws=(TextView)findViewById(R.id.ld_ws);
		ld_wg=(TextView)findViewById(R.id.ld_wg);  
		ld_sr=(TextView)findViewById(R.id.ld_sr); 
		ld_uvi=(TextView)findViewById(R.id.ld_uvi);
		ld_bs=(TextView)findViewById(R.id.ld_bs);    
		ld_bs1=(TextView)findViewById(R.id.ld_bs1);  
		ld_rr=(TextView)findViewById(R.id.ld_rr); 
		ld_rd=(TextView)findViewById(R.id.ld_rd);
		ld_rw=(TextView)findViewById(R.id.ld_rw);
		ld_rm=(TextView)findViewById(R.id.ld_rm);
		ld_ry=(TextView)findViewById(R.id.ld_ry);
		ld_ver=(TextView)findViewById(R.id.ld_ver);

		ld_scrollview=(ScrollView)findViewById(R.id.ld_scrollview);
		ld_pm25=(TextView)findViewById(R.id.ld_pm25); 
		ld_soil=(TextView)findViewById(R.id.ld_soil); 
		ld_pm10=(TextView)findViewById(R.id.ld_pm10); 
		
		ld_r1=(TableRow)findViewById(R.id.ld_r1);
		ld_r2=(TableRow)findViewById(R.id.ld_r2);
		ld_r3=(TableRow)findViewById(R.id.ld_r3);
		ld_r4=(TableRow)findViewById(R.id.ld_r4);
		ld_r5=(TableRow)findViewById(R.id.ld_r5);
		ld_r6=(TableRow)findViewById(R.id.ld_r6);
		ld_r7=(TableRow)findViewById(R.id.ld_r7);
		ld_r8=(TableRow)findViewById(R.id.ld_r8);
		ld_r9=(TableRow)findViewById(R.id.ld_r9);
		ld_r10=(TableRow)findViewById(R.id.ld_r10);
		ld_r11=(TableRow)findViewById(R.id.ld_r11);
		ld_r12=(TableRow)findViewById(R.id.ld_r12);
		ld_r13=(TableRow)findViewById(R.id.ld_r13);
		ld_r14=(TableRow)findViewById(R.id.ld_r14);
		ld_r15=(TableRow)findViewById(R.id.ld_r15);
		ld_r16=(TableRow)findViewById(R.id.ld_r16);
		ld_r17=(TableRow)findViewById(R.id.ld_r17);
		ld_r18=(TableRow)findViewById(R.id.ld_r18);
		ld_r19=(TableRow)findViewById(R.id.ld_r19);
		ld_r20=(TableRow)findViewById(R.id.ld_r20);
		ld_r21=(TableRow)findViewById(R.id.ld_r21);
		ld_r22=(TableRow)findViewById(R.id.ld_r22);
		ld_r23=(TableRow)findViewById(R.id.ld_r23);
		ld_r24=(TableRow)findViewById(R.id.ld_r24);
		
		
		ld = new Livedata();
		ds = new DataToString();
		addButton=(Button)findViewById(R.id.tcpButton);
		
		// Runs on the UI thread, so the socket's worker can report results here without touching
		// views itself.
		handler = new Handler(){
        	public void handleMessage(Message msg){
        		switch(msg.what){
        		case 2:
        			ld_scrollview.setVisibility(View.VISIBLE);
        			addButton.setVisibility(View.VISIBLE);
        			pb2.setVisibility(View.GONE);
        			
        			System.out.println("ShowLiveData!!!!!!!!!!!!!!!!!!!!!!!");
        			// Lets the read loop start counting toward the next read, and enables the
        			// popup menu.
        			startThread=true;   
        			isshow2650();
        			ShowLiveData();
        			
                	// The check below repeats on each result until the versions first differ;
                	// after that the prompt never returns for this activity.
                	if(istoupfirst){           
                    	// Firmware versions are compared part by part as numbers
                    	// (DeviceList.compareVersions), so "1.4.9" is below "1.5.0" and "1.4.10". A
                    	// "--" on either side means the version is unknown, so no prompt is shown.
                    	// Each part must hold only digits, or parseInt throws.
                    	if(!strnowver.contentEquals(strdlver) && !strnowver.contentEquals("--") && !strdlver.contentEquals("--") ){
                    		if(bfirstup){
                			if(DeviceList.compareVersions(strnowver, strdlver) < 0){
                				new AlertDialog.Builder(TcpMainActivity.this).setTitle("Update Firmware")
                				.setMessage("Are you sure to Download and Update Firmware ?")
                				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                				public void onClick(DialogInterface dialog, int which) {
                		            isupdate();
                				}
                				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                				public void onClick(DialogInterface dialog, int which) {
                					bfirstup=false;
                					}
                				}).show();
                    		}
                			// Cleared even when the installed version is newer, so a later result
                			// never brings the prompt back.
                			istoupfirst=false;
                		}
                    	}
                	}
        			
        			break;
        		case 1:        			
        			System.out.println("Read OK!!!!!!!!!!!!!!!!!!!!!!!");
        			break;
        			
        		// removeMessages drops any further queued error messages, so one failure yields
        		// one toast and one exit.
        		case 3://error
        			System.out.println("Error!!!!!!!!!!!!!!!!!!!!!!!");
        			Toast.makeText(TcpMainActivity.this, "Connection Error!Please try again.", Toast.LENGTH_SHORT).show();
        			handler.removeMessages(3);
        			onBackPressed();
        			break;
        		}
        	}
        };		

        tcpsk= new TCP_sock(strip,45000,handler);
		// For a device whose name contains "0260", only rows 2, 6 and 7 stay visible; otherwise
		// only rows 22 to 24 start hidden, and isshow2650 may show them again later.
		if(strdev.contains("0260")){
			tcpsk.setisdev0260(true);
			
			ld_r1.setVisibility(TableRow.GONE);
			ld_r3.setVisibility(TableRow.GONE);
			ld_r4.setVisibility(TableRow.GONE);
			ld_r5.setVisibility(TableRow.GONE);

			ld_r8.setVisibility(TableRow.GONE);
			ld_r9.setVisibility(TableRow.GONE);
			ld_r10.setVisibility(TableRow.GONE);
			ld_r11.setVisibility(TableRow.GONE);
			ld_r12.setVisibility(TableRow.GONE);
			ld_r13.setVisibility(TableRow.GONE);
			ld_r14.setVisibility(TableRow.GONE);
			ld_r15.setVisibility(TableRow.GONE);
			ld_r16.setVisibility(TableRow.GONE);
			ld_r17.setVisibility(TableRow.GONE);
			ld_r18.setVisibility(TableRow.GONE);			
			ld_r19.setVisibility(TableRow.GONE);
			ld_r20.setVisibility(TableRow.GONE);
			ld_r21.setVisibility(TableRow.GONE);
			ld_r22.setVisibility(TableRow.GONE);
			ld_r23.setVisibility(TableRow.GONE);
			ld_r24.setVisibility(TableRow.GONE);

			
		}else{
			tcpsk.setisdev0260(false);
			ld_r22.setVisibility(TableRow.GONE);
			ld_r23.setVisibility(TableRow.GONE);
			ld_r24.setVisibility(TableRow.GONE);
		}
		
		// The first read starts here; its result arrives as message 2 and replaces the progress
		// bar with the table.
		tcpsk.Start_readdata();

		udps= new UDP_sock("255.255.255.255",43210,handler);
		System.out.println("????????????????." );
	}

    /**
     * Stops the read loop before opening VerActivity. The "true" extra tells VerActivity this was
     * the automatic prompt; the menu passes "".
     */
    public void isupdate(){
		stopThread=true;
		Intent tosc;
		tosc=new Intent(TcpMainActivity.this, VerActivity.class);
		tosc.putExtra("Ver", strnowver);
		tosc.putExtra("DLVer", strdlver);
		tosc.putExtra("isautoupdate", "true");
		startActivity(tosc);
    }
	/**
	 * Also stops the read loop, which stays stopped while this screen remains open, until the next
	 * onResume.
	 */
	public void tcpAddDevice(View view){
		stopThread=true;
		Upload up=new Upload();
		// The station ID comes from a new Upload object and is saved with the device name and IP.
		String stationID=up.getLu_id1();
		deviceInfo device = new deviceInfo(strdev,stationID,strip);
		//Save Device to database
		dbHandler.addDevice(device);
		Toast.makeText(TcpMainActivity.this,strdev+" added",Toast.LENGTH_SHORT).show();		
	}
	/**
	 * Turns on extra rows when the matching Livedata flag is exactly 1. It never hides rows, so a
	 * row shown once stays visible.
	 */
	public void isshow2650(){
		if(ld.getLd_is41()==1)
			{ld_r22.setVisibility(TableRow.VISIBLE);
			ld_r24.setVisibility(TableRow.VISIBLE);}
		if(ld.getLd_is51()==1)
			{ld_r11.setVisibility(TableRow.VISIBLE);
			ld_r12.setVisibility(TableRow.VISIBLE);
			ld_r23.setVisibility(TableRow.VISIBLE);}
		if(ld.getLd_is40()==1)
			{ld_r13.setVisibility(TableRow.VISIBLE);
			ld_r14.setVisibility(TableRow.VISIBLE);
			ld_r15.setVisibility(TableRow.VISIBLE);
			ld_r16.setVisibility(TableRow.VISIBLE);
			ld_r17.setVisibility(TableRow.VISIBLE);}
	}
	public void ShowLiveData(){
        // Only entries 0 to 2 are read below, for the ID range check.
        int[] ndata=new int[20];
        ndata[0]=ld.getLd_isid();
        ndata[1]=ld.getLd_osid1();
        ndata[2]=ld.getLd_osid2();
        ndata[3]=ld.getLd_intemp();
        ndata[4]=ld.getLd_inhumi();
        ndata[5]=ld.getLd_outtemp();
        ndata[6]=ld.getLd_outhumi();
        ndata[7]=ld.getLd_abs();
        ndata[8]=ld.getLd_rel();
        ndata[9]=ld.getRa_rate();
        ndata[10]=ld.getRa_daily();      
        ndata[11]=ld.getRa_weekly();
        ndata[12]=ld.getRa_month();
        ndata[13]=ld.getRa_year();       
        
        
        // IDs above 0xFF (255) are shown as "--". For example, 0x0123 = 291 gives "--", and 0x3A =
        // 58 goes through tosid.
        if(ndata[0]>0x00ff || ndata[1]>0x00ff || ndata[2]>0x00ff )
        {
            System.out.println("1()" );
            ld_isid.setText("--");
            ld_osid1.setText("--");
        }else{            
            ld_isid.setText((ds.tosid(ld.getLd_isid())));
            ld_osid1.setText((ds.tosid(ld.getLd_osid1())));
        }
               
		ld_abs.setText(ds.ToPressure(ld.getLd_abs(),0));
		ld_rel.setText(ds.ToPressure(ld.getLd_rel(),0));

		ld_intemp.setText(ds.ToTemp(ld.getLd_intemp(),0));			
		ld_outemp.setText(ds.ToTemp(ld.getLd_outtemp(),0));
		ld_inhumi.setText(ds.ToInt(ld.getLd_inhumi(),0));		
		ld_ouhumi.setText(ds.ToInt(ld.getLd_outhumi(),0));
					
		ld_wdir.setText(ds.ToInt(ld.getLd_wdir(),1));			
		ld_ws.setText(ds.ToWind(ld.getLd_ws(),0));
		ld_wg.setText(ds.ToWind(ld.getLd_wg(),0));
		ld_sr.setText(ds.ToLight(ld.getLd_sr(),0));
		ld_uvi.setText(ds.ToInt(ld.getLd_uvi(),2));
			
		ld_bs.setText(ds.getbs(ld.getLd_bs()));
		ld_bs1.setText(ds.getbs(ld.getLd_bs1()));

		ld_rr.setText(ds.ToRain(ld.getRa_rate(),0));			
		ld_rd.setText(ds.ToRain(ld.getRa_daily(),0));
		ld_rw.setText(ds.ToRain(ld.getRa_weekly(),0));
		ld_rm.setText(ds.ToRain(ld.getRa_month(),0));		
		ld_ry.setText(ds.ToRain(ld.getRa_year(),0));
						
		ld_ver.setText(ld.getVer_device());
		
		ld_pm25.setText(ds.Topm(ld.getLd_pm25(),0));
		ld_soil.setText(ds.Tointmkii(ld.getLd_inhumi(),0));
		ld_pm10.setText(ds.Topm(ld.getLd_pm10(),0));			
	}


	@Override
	public void onResume() {
		// On the first resume, the table stays hidden behind the progress bar until message 2. On
		// later resumes the last received values are shown at once.
		if(!bfirst){
			ld_scrollview.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.INVISIBLE);
			pb2.setVisibility(View.VISIBLE);
			bfirst=true;
		}else{
			ShowLiveData();
		}

		// The socket's handler is set again before each new loop, so results reach this activity
		// after it returns from another screen.
		tcpsk.setHandler(handler);
		// Must be cleared before the new loop starts, or that loop would end at its first check.
		stopThread=false;
		System.out.println("re_readdata16s().");
		// Only the newest loop runs: one left by a pause alone (a screen lock), or one told to stop
		// that has not ended yet, sees that it was replaced and ends.
		readLoop = new Thread(new re_readdata16s());
		readLoop.start();
		super.onResume();		
	}
	
	@Override
	public void onBackPressed() {
		// Ends the read loop before the socket is closed.
		stopThread=true;
		System.out.println("onBackPressed()");
		if(tcpsk.getIstcpworking()){
			tcpsk.setIstcpworking(true);
			tcpsk.endobject();
		}

		tcpsk.endsock();
		udps.setNowstop(false);
		super.onBackPressed();
	}
	
	class pop_act implements PopupMenu.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item) {
    		boolean bf=false;
    		Intent tosc;
    		// Menu items do nothing and return false until a result has arrived. They also do
    		// nothing once the loop has cleared startThread to begin the next read.
    		if(startThread){
    		switch(item.getItemId()){
    		case R.id.op_Upload:
    			bf=true;
    			// Each choice stops the read loop before opening another screen; onResume starts a
    			// fresh loop on return.
    			stopThread=true;
    			tosc=new Intent(TcpMainActivity.this, UploadMKIIActivity.class);
    			tosc.putExtra("Device", strdev);
    			tosc.putExtra("MAC", strmac);
    			startActivity(tosc);
    			break;
    		case R.id.op_Setting:
    			bf=true;
    			stopThread=true;
    			tosc=new Intent(TcpMainActivity.this, SettingActivity.class);
    			startActivity(tosc);
				break;
			case R.id.op_Unit:
				bf=true;
				stopThread=true;
				tosc=new Intent(TcpMainActivity.this, UnitActivity.class);
				startActivity(tosc);
				break;
			case R.id.op_Calbration:
				bf=true;
				stopThread=true;
				tosc=new Intent(TcpMainActivity.this, CalibrationActivity.class);
				startActivity(tosc);
				break;
			case R.id.op_Update:
				bf=true;
				stopThread=true;
				tosc=new Intent(TcpMainActivity.this, VerActivity.class);
				tosc.putExtra("Ver", strnowver);
				tosc.putExtra("DLVer", strdlver);
				tosc.putExtra("isautoupdate", "");
				startActivity(tosc);
				break;
			case R.id.op_Rain:
				bf=true;
				stopThread=true;
				tosc=new Intent(TcpMainActivity.this, RainActivity.class);
				startActivity(tosc);
				break;
    			}
    		}
    		return bf;
		}		
	}
	
	class tx5_act implements View.OnClickListener {
		@Override
		public void onClick(View v) {	
			// The popup is built and inflated anew on every tap.
			PopupMenu popup = new PopupMenu(TcpMainActivity.this, v);
	        popup.getMenuInflater().inflate(R.menu.menu_item, popup.getMenu());
	        popup.setOnMenuItemClickListener(new pop_act());		
	        popup.show();
		}
	}	
	
	class lb_act implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}	

	public class re_readdata16s implements Runnable {
		/**
		 * Seconds counted since startThread was seen; each new loop starts from 0.
		 */
		int n=0;
		public re_readdata16s( ) {
		}
		public void run (){
			try{
				// Leaving through back, the menu, add-device or update sets stopThread and ends
				// this loop. Only onResume clears it, and the loop it starts replaces this one.
				while(!stopThread && readLoop == Thread.currentThread()){
					if(startThread){
						// n passes 16 on the seventeenth one-second pass after the first result.
						// After a read, n is set to 0 and then raised to 1, so later reads need
						// sixteen passes of n from 1 to 16.
						if(n>16){
							System.out.println("re_readdata16s() start." );
							// Cleared so the same result cannot start a second read; message 2
							// sets it again.
							startThread=false;
							tcpsk.Start_readdata();
							Thread.sleep(100);
							tcpsk.obuploadnotify();
							n=0;
						}
						n++;
					// Only passes where startThread is set sleep here; the count advances once per
					// second only while waiting.
					Thread.sleep(1000);}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			System.out.println("re_readdata16s() end." );
		}
	}
}
