/*
 * Reads settings and sensor readings from a networked device over one TCP connection using short
 * binary frames, and copies the replies into upload, setting, live-data and calibration holders.
 * The socket, its streams, the receive buffer and the link flags are static, so every instance
 * shares one connection. Once tcp_conn connects it starts Loop_fac_recv, which parses each reply
 * and sends the next request, stepping from the upload-service reads through settings, live data,
 * rain, gain and calibration to the version read. A second path runs one reader thread per stage,
 * each parked on its own monitor until the previous stage wakes it, reading through fac_recv.
 * Results reach the UI as empty Handler messages: 1 after a checked upload run, 2 when a sequence
 * ends, 3 on errors, 20 for write acknowledgements.
 */
package com.drasaria.newnettool.Sock;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;

public class TCP_sock{
	
	/**
	 * Command codes travel in byte 2 of each frame, and the device's reply carries the same code,
	 * which is how the receive switch picks a parser. All codes are below 0x80, so comparing them
	 * with a signed byte needs no masking.
	 */
	public static final int CMD_READ_WUNDERGROUND=0x20;
	public static final int CMD_READ_WEATHERBUG=0x22;
	public static final int CMD_READ_WEATHERCLOUD=0x24;
	public static final int CMD_READ_AMBWEATHER=0x1e;
	public static final int CMD_WRITE_AMBWEATHER=0x1f;
	
	public static final int CMD_READ_SSSS=0x30;
	public static final int CMD_WRITE_SSSS=0x31;
	
	public static final int CMD_READ_LIVEDATA=0x32;
	public static final int CMD_WRITE_LIVEDATA=0x33;
	
	public static final int CMD_READ_RAINDATA=0x34;
	public static final int CMD_WRITE_RAINDATA=0x35;
	
	public static final int CMD_READ_CALIBRATION=0x38;
	public static final int CMD_WRITE_CALIBRATION=0x39;
	
	public static final int CMD_READ_GAIN=0x36;
	public static final int CMD_WRITE_GAIN=0x37;
	
	public static final int CMD_READ_VER=0x50;
	
	public static final int CMD_WRITE_REBOOT=0x40;
	public static final int CMD_WRITE_RESET=0x41;
	public static final int CMD_WRITE_SMARTCONF=0x42;
	public static final int CMD_WRITE_UPDATE=0x43;
	
	    
	/**
	 * One connection for the whole process: tcp_conn sets it, and endsock or a read that reaches
	 * end of stream closes it.
	 */
	private static Socket tcpsock=null;
	private static DataInputStream din=null;
	private static DataOutputStream dout=null;
	
	/**
	 * After each read testbyte points at the same array as content, so it always holds the last
	 * frame received. bytelen is that frame's total size: the length byte plus the two 0xFF header
	 * bytes.
	 */
	private static byte[] testbyte=null;
	private static int bytelen;
	/**
	 * True from a successful connect until endsock or end of stream. Readers test it under the
	 * obupload lock so they can skip waiting when already connected, and the constructor skips
	 * connecting while it is true.
	 */
	private static boolean islink = false;

	
	/**
	 * Cleared whenever a version request goes out and set when the receive loop parses the version
	 * reply; tcp_vertimeout polls it to decide whether to give up.
	 */
	public static boolean isver_mk2 = false;
	/**
	 * When true, the receive loop asks for the version right after the weathercloud reply instead
	 * of going on to settings; endsock clears it.
	 */
	public static boolean isupmk_ii = false;
    /**
     * Stage readers check this after waking and return without sending when it is false; the
     * version reply sets it false, so a later wake from endobject ends them.
     */
    public static boolean istcpworking = true;
    
    /**
     * One monitor per stage of the threaded read chain. A reader waits on its own monitor and the
     * previous stage notifies it after a good reply. notify wakes a single waiter and is lost when
     * nobody is waiting yet, so each reader thread must be parked before the previous stage
     * finishes.
     */
    public static Object obupload = new Object();
    public static Object obsetting = new Object();
    public static Object oblivedata = new Object();
    public static Object obcalibration = new Object();
    public static Object obrain = new Object();
    public static Object obgain = new Object();
    public static Object obver = new Object();
	    
	public int nport;
	public String strip;

	/**
	 * Static and replaced on every constructor call, so messages go to the Handler supplied most
	 * recently.
	 */
	private static Handler handler;
	
	/**
	 * Set by tcp_recv_Ver just before its read; fac_recv clears it when that read fails or returns
	 * nothing, which is how the reader tells a missing version reply from a received one.
	 */
	public boolean isver = false;
	/**
	 * Set by fac_recv on an exception or end of stream and by the receive loop when the stream
	 * ends. Only a new connect clears it, so after one failure every stage reader on this instance
	 * returns right after its read.
	 */
	public boolean iserror = false;
	public static boolean  isdev0260 = false;
	
	private Calibration g_cal 		= new Calibration();
	private Setting g_set			= new Setting();
	private Upload g_upload			= new Upload();
	private Livedata g_livedata		= new Livedata();
	private ByteUtil g_bu			= new ByteUtil();
	/**
	 * Single 1024-byte receive buffer shared by both read paths. Each read writes from index 0,
	 * and bytes past the count just read keep whatever earlier frames left there.
	 */
	private static byte[] content;
	
	public static void setisdev0260(boolean s){isdev0260 = s;}
	public static void setHandler(Handler s){handler = s;}
	public static void setIsupmk_ii(boolean s){isupmk_ii = s;}


	/*****初始化设备端IP和端口******/
	public TCP_sock(String stripw,int nportw,Handler handlerw){
		// Address, port and Handler are stored on every call, even when no new connection is made.
		strip = stripw;
		nport = nportw;
		handler = handlerw;
		
		// While a link is up the new instance reuses the existing socket; its holders are then
		// left without init() and the shared buffer is not reallocated.
		if(islink == false)
		{
			g_upload.init();
			g_cal.init();
			g_set.init();
			g_livedata.init();
			content = new byte[1024];
			System.out.println("tcp_conn()  start.");
			start_tcp();
		}
	}
	public static byte[] getTestbyte(){return testbyte;}
    public static int getBytelen() {return bytelen;}
    public static boolean getIstcpworking() {
		return istcpworking;
	}
	public static void setIstcpworking(boolean istcpworking) {
		TCP_sock.istcpworking = istcpworking;
	}
	
	/*********用一个发生端发送数据***************/
	public static void tcp_send(String strstr)
    {
    	// Encodes with the platform default charset. Before a connect dout is null; the resulting
    	// exception is caught and only printed, so nothing is sent and the caller is not told.
    	byte[] buf= strstr.getBytes();    	
    	try {			
    		dout.write(buf);
    	} catch (Exception e) {
    		
    		e.printStackTrace();
		}
    }
    /**
     * Writes the first len bytes of a frame; every caller here passes 5 for the fixed request FF
     * FF, command, 03, checksum. Failures, including a null stream, are printed and not rethrown.
     */
    public static void tcp_send(byte[] strstr,int len){
    	try {			
    		dout.write(strstr,0,len);	
    		} catch (Exception e) {
    			System.out.println("tcp_send Error!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    			e.printStackTrace();
    		}
    }
    
    /*********创建一个接收端接收数据***************/
    public void start_tcp(){
    	// The connect blocks, so it runs on its own thread and the constructor returns at once.
    	new Thread(new tcp_conn()).start();   	
    }
    
    /**
     * Opens the socket and both streams, marks the link up, wakes one waiter on obupload, then
     * starts the receive loop. A failed connect sends message 3 and leaves islink false.
     */
    public class tcp_conn implements Runnable{
        public void run() {
			try {
				
				// Blocks until connected or the connect fails; a failure lands in the catch below.
				tcpsock = new Socket(strip,nport);
				istcpworking = true;
				// The only place iserror is reset, so a new connect clears an error left by the
				// previous connection on this instance.
				iserror = false;
				dout=new DataOutputStream(tcpsock.getOutputStream());
				din=new DataInputStream(tcpsock.getInputStream());
				synchronized(TCP_sock.obupload)
	        	{        		
	        			// Set under the lock, so a reader that finds it true skips a wait it would never leave.
	        			islink = true;
	        			System.out.println("连接成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		        		// Wakes just one thread; any other thread already waiting on obupload
		        		// keeps waiting, while threads arriving later see islink and skip the
		        		// wait.
		        		TCP_sock.obupload.notify();	  	        		      		
	        	}
				// The receive loop starts on every connect and reads din for as long as the
				// connection lasts.
				new Thread(new tcp_recv()).start();				
				
			} catch (Exception e) {
				// 3 reports a failed connect, the same code used for a lost link or a bad
				// checksum.
				handler.sendEmptyMessage(3);								
				e.printStackTrace();
			}        	
        	
        }
    }
    
    //关闭socket
    public  void endsock(){
    	// Closing the socket makes a read blocked in the receive loop throw; that exception
    	// reaches the loop's outer catch, which only prints it, so no message 3 follows an
    	// explicit close. isupmk_ii is cleared so the next session takes the longer read sequence
    	// unless set again.
    	try {
    		isupmk_ii = false;
			islink = false;
			if (tcpsock != null) tcpsock.close();	
			tcpsock = null;
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
    
    //唤醒等待连接的线程
    public void obuploadnotify(){
    	// Lets a caller release one thread parked on obupload without a connect having happened;
    	// that thread then sends on whatever dout holds.
    	synchronized(obupload){
    		obupload.notify();	
    	}
    	
    }
    
    //唤醒所有等待中的线程
    public void endobject(){
    	 // Wakes one waiter on each stage monitor. Stage readers that test istcpworking after
    	 // waking return when it is false; tcp_recv_Upload sets it true itself before waiting, and
    	 // the MKII upload and start readers do not test it, so those go on to send.
    	 synchronized(obupload)
         {        		
         		obupload.notify();	  	        		      		
         }
         synchronized(obsetting)
         {        		
         		obsetting.notify();	  	        		      		
         }
         synchronized(oblivedata)
         {        		
         		oblivedata.notify();	  	        		      		
         }
         synchronized(obcalibration)
         {        		
         		obcalibration.notify();	  	        		      		
         }
         synchronized(obrain)
         {        		
         		obrain.notify();	  	        		      		
         }
         synchronized(obgain)
         {        		
         		obgain.notify();	  	        		      		
         }
         synchronized(obver)
         {        		
         		obver.notify();	  	        		      		
         }
    }
    
    /**
     * Wraps the receive loop so it can run on its own thread; tcp_conn and getreturn start it.
     */
    public class tcp_recv implements Runnable{
    	public void run() {
    		Loop_fac_recv();			
		}
	}
    
    //接收管理线程
    public void Loop_fac_recv(){		
		// Each pass reads once and treats the bytes as one whole frame: command at index 2, length
		// at index 3, payload from index 4. Every handled reply sends the next request, so after
		// the first request the sequence drives itself. Frames with an unknown command are
		// ignored. End of stream closes the socket, clears islink, sets iserror and sends message
		// 3; an exception instead is only printed.
		try {			
			// Reused for every outgoing request: FF FF, command, length 3, then the checksum of
			// command plus length.
			byte[] b_cmd = new byte[5];
			
			while(true)
			{
				int l = din.read(content);
				if(l == -1)break;
				System.out.println("fac_recv()");
				testbyte = content;
				// The length byte counts from the command through the checksum, so total size is
				// that plus the two header bytes: length 0x03 gives 5 bytes with the checksum at
				// index 4.
				bytelen = (content[3] & 0xff) + 2;
				
				int nindoor ;
				int noutdoor1 ;
				int noutdoor2;
				
				switch (testbyte[2]) {
				case CMD_READ_AMBWEATHER:
					System.out.println("CMD_READ_AMBWEATHER");
					// The ambient reply carries only the interval byte at index 4; the next stage
					// is the weathercloud read.
					g_upload.setLu_ambinterval(testbyte[4]);
					
					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_WEATHERCLOUD;
					b_cmd[3] = 3;
					// For a 5-byte request the checksum is just command plus 3: 0x24 + 0x03 =
					// 0x27, the same value checksum(b_cmd,4) gives.
					b_cmd[4] = (byte)(CMD_READ_WEATHERCLOUD+3);
					tcp_send(b_cmd,5);
					break;
					
				case CMD_READ_WUNDERGROUND:
					System.out.println("CMD_READ_WUNDERGROUND");
					// Layout: id length at index 4, id bytes, password length, password bytes,
					// then the auto flag. With a 3-byte id the password length sits at index 8 and
					// the password starts at 9. Strings are decoded with the platform default
					// charset.
					int num = testbyte[4] & 0xff;
	 				String cewebid= new String(Arrays.copyOfRange(testbyte, 5, 5+num));
	 				int num_2 = testbyte[5+num] & 0xff;		 				
	 				String cewebpsw= new String(Arrays.copyOfRange(testbyte, 6+num, 6+num+num_2));		 				
	 				byte autoup = testbyte[6+num+num_2];	
	 				
	 				g_upload.setLu_id1(cewebid);
	 				g_upload.setLu_psw1(cewebpsw);
	 				g_upload.setLu_auto1(autoup);
	 					 					
					// Firmware type picks the next stage: 1 reads the ambient interval, 0 reads
					// weatherbug, 2 goes straight to the version read. Any other value sends
					// nothing, so the sequence stops here.
					if(g_upload.getFirmwareType() == 1){
	  					b_cmd[0] = (byte)0xFF;
	  					b_cmd[1] = (byte)0xFF;
						b_cmd[2] = (byte)CMD_READ_AMBWEATHER;
						b_cmd[3] = 3;
						b_cmd[4] = (byte)(CMD_READ_AMBWEATHER+3);
						tcp_send(b_cmd,5);														
							
					}
					else if(g_upload.getFirmwareType()==0){		
						b_cmd[0] = (byte)0xFF;
						b_cmd[1] = (byte)0xFF;
						b_cmd[2] = (byte)CMD_READ_WEATHERBUG;
						b_cmd[3] = 3;
						b_cmd[4] = (byte)(CMD_READ_WEATHERBUG+3);
						tcp_send(b_cmd,5);
					}
					else if(g_upload.getFirmwareType()==2){
						
						b_cmd[0] = (byte)0xFF;
	  					b_cmd[1] = (byte)0xFF;
						b_cmd[2] = (byte)CMD_READ_VER;
						b_cmd[3] = 3;
						b_cmd[4] = (byte)checksum(b_cmd,4);
						tcp_send(b_cmd,5);
						isver_mk2 = false;
						// Starts the roughly five-second watchdog that reports a missing version
						// reply.
						new Thread(new tcp_vertimeout()).start();
					}					
					
					break;
				case CMD_READ_WEATHERBUG:
					System.out.println("CMD_READ_WEATHERBUG");
					// Same layout as the wunderground reply with a third length-prefixed string,
					// stored as the station number, before the auto flag.
					num = testbyte[4] & 0xff;
	 				cewebid= new String(Arrays.copyOfRange(testbyte, 5, 5+num));
	 				num_2 = testbyte[5+num] & 0xff;
	 				cewebpsw= new String(Arrays.copyOfRange(testbyte, 6+num, 6+num+num_2));
	 				int num_3 = testbyte[6+num+num_2] & 0xff;
	 				String cestanum= new String(Arrays.copyOfRange(testbyte, 7+num+num_2, 7+num+num_2+num_3));
	 				autoup = testbyte[7+num+num_2+num_3];
	 				
	 				g_upload.setLu_id3(cewebid);
	 				g_upload.setLu_psw3(cewebpsw);
	 				g_upload.setLu_auto3(autoup);
	 				g_upload.setLu_sanum(cestanum);
	 				
					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_WEATHERCLOUD;
					b_cmd[3] = 3;
					b_cmd[4] = (byte)(CMD_READ_WEATHERCLOUD+3);
					tcp_send(b_cmd,5);
					break;
					
				case CMD_READ_WEATHERCLOUD:
					System.out.println("CMD_READ_WEATHERCLOUD");
		            // Two length-prefixed strings and an auto flag; the second string goes into
		            // the password slot of set 2.
		            num = testbyte[4] & 0xff;
	 				cewebid= new String(Arrays.copyOfRange(testbyte, 5, 5+num));
	 				num_2 = testbyte[5+num] & 0xff;
	 				String celocid= new String(Arrays.copyOfRange(testbyte, 6+num, 6+num+num_2));		 				
	 				autoup = testbyte[6+num+num_2];	
	 				 				
	 				g_upload.setLu_id2(cewebid);
	 				g_upload.setLu_psw2(celocid);
	 				g_upload.setLu_auto2(autoup);	
	 				
					// With isupmk_ii set the sequence ends at the version read; otherwise it
					// continues through settings, live data, rain, gain and calibration.
					if(isupmk_ii){
						b_cmd[0] = (byte)0xFF;
	  					b_cmd[1] = (byte)0xFF;
						b_cmd[2] = (byte)CMD_READ_VER;
						b_cmd[3] = 3;
						b_cmd[4] = (byte)checksum(b_cmd,4);
						tcp_send(b_cmd,5);
						isver_mk2 = false;
						new Thread(new tcp_vertimeout()).start();
					}
					else{	
						
						b_cmd[0] = (byte)0xFF;
	  					b_cmd[1] = (byte)0xFF;
						b_cmd[2] = (byte)CMD_READ_SSSS;
						b_cmd[3] = 3;
						b_cmd[4] = (byte)checksum(b_cmd,4);
						tcp_send(b_cmd,5);	
					}
					break;
					
				case CMD_READ_SSSS:						
					// Fixed layout: flags at indices 4 and 5, a 4-byte value at 6 to 9 stored as
					// UTC, and the timezone byte at 10. Index 5 goes to ist and index 4 to wrf,
					// the reverse of their byte order.
					g_set.setSe_ist(testbyte[5]);
					g_set.setSe_wrf(testbyte[4]);
					g_set.setSe_utc(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 6, 10)));
					g_set.setSe_timezone(testbyte[10]);
					
					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_LIVEDATA;
					b_cmd[3] = 3;
					b_cmd[4] = (byte)checksum(b_cmd,4);
					tcp_send(b_cmd,5);
					break;
					
				case CMD_READ_LIVEDATA:		
					// Fixed offsets up to index 34: ids at 4 to 6, then 2-byte fields through
					// hex2toshort or hex2toint and 4-byte fields through hex4toint, ending with
					// the uvi byte at 33 and a battery bit field at 34.
					g_livedata.setLd_isid(testbyte[4]);
					g_livedata.setLd_osid1(testbyte[5]);
					g_livedata.setLd_osid2(testbyte[6]);
					g_livedata.setLd_intemp(g_bu.hex2toshort(Arrays.copyOfRange(testbyte, 7, 9)));
					g_livedata.setLd_inhumi(testbyte[9]);
					
					g_livedata.setLd_abs(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 10, 14)));	

					g_livedata.setLd_rel(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 14, 18)));	
					
					g_livedata.setLd_outtemp(g_bu.hex2toshort(Arrays.copyOfRange(testbyte, 18, 20)));

					g_livedata.setLd_outhumi(testbyte[20]);

					g_livedata.setLd_wdir(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 21, 23)));

					g_livedata.setLd_ws(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 23, 25)));

					g_livedata.setLd_wg(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 25, 27)));

					//sr
					g_livedata.setLd_sr(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 27, 31)));
					//uv
					g_livedata.setLd_uv(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 31, 33)));

					g_livedata.setLd_uvi(testbyte[33]);

					// The battery byte splits into three groups kept at their bit values, not
					// shifted: bit 1 for indoor, bits 0 and 3 for the first outdoor, bits 2 and 4
					// for the second. For 0x0B this gives 2, 1 + 8 = 9 and 0.
					nindoor = (testbyte[34]&2);
					noutdoor1 = (testbyte[34]&1)+(testbyte[34]&8);
					noutdoor2 = (testbyte[34]&4)+(testbyte[34]&0x10);

					g_livedata.setLd_bs(nindoor);
					g_livedata.setLd_bs1(noutdoor1);
					g_livedata.setLd_bs2(noutdoor2);
					/** 解析附加的传感器数据块 */
					int k = 34;
					// Bytes after index 34, up to the length byte, hold optional sensor blocks;
					// each call starts one past the last index the previous block used, and its
					// values overwrite fields set above. The length byte is signed, so a length of
					// 0x80 or more never enters the loop.
					while (testbyte[3] > k) {
						k = parseSensorBlock(k+1);
					}
						
					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_RAINDATA;
					b_cmd[3] = 3;
					b_cmd[4] = (byte)checksum(b_cmd,4);						
					tcp_send(b_cmd,5);	
					break;
					
				// Five 4-byte rain totals at indices 4 to 23, each through hex4toint; they replace
				// any values a 0x40 sensor block set in the live-data reply.
				case CMD_READ_RAINDATA:
					//rain						
					g_livedata.setRa_rate(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 4, 8)));

					g_livedata.setRa_daily(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 8, 12)));

					g_livedata.setRa_weekly(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 12, 16)));

					g_livedata.setRa_month(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 16, 20)));

					g_livedata.setRa_year(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 20, 24)));

					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_GAIN;
					b_cmd[3] = 3;
					b_cmd[4] = (byte)checksum(b_cmd,4);							
					tcp_send(b_cmd,5);
					break;
					
				case CMD_READ_GAIN:
					// Five 2-byte gains at indices 4 to 13, read in order as 1wm2, uv, solar, wind
					// and rain.
					g_cal.setCr_1wm2_val(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 4, 6)));

					g_cal.setCr_uv_gain(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 6, 8)));

					g_cal.setCr_solar_gain(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 8, 10)));

					g_cal.setCr_wind_gain(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 10, 12)));

					g_cal.setCr_rain_gain(g_bu.hex2toint(Arrays.copyOfRange(testbyte, 12, 14)));
					
					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_CALIBRATION;
					b_cmd[3] = 3;
					b_cmd[4] = (byte)checksum(b_cmd,4);	
					tcp_send(b_cmd,5);
					break;
					
				// Calibration offsets: signed 2-byte values through hex2toshort at indices 4, 15
				// and 18, single bytes at 6 and 17, and 4-byte values at 7 and 11. The next and
				// last request is the version.
				case CMD_READ_CALIBRATION:
						//calibration
					g_cal.setCr_intemp_val(g_bu.hex2toshort(Arrays.copyOfRange(testbyte, 4, 6)));

					g_cal.setCr_inhumi_val(testbyte[6]);

					g_cal.setCr_abs_val(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 7, 11)));

					g_cal.setCr_rel_val(g_bu.hex4toint(Arrays.copyOfRange(testbyte, 11, 15)));					

					g_cal.setCr_outtemp_val(g_bu.hex2toshort(Arrays.copyOfRange(testbyte, 15, 17)));

					g_cal.setCr_outhumi_val(testbyte[17]);

					g_cal.setCr_windir_val(g_bu.hex2toshort(Arrays.copyOfRange(testbyte, 18, 20))); 
				

					b_cmd[0] = (byte)0xFF;
  					b_cmd[1] = (byte)0xFF;
					b_cmd[2] = (byte)CMD_READ_VER;
					b_cmd[3] = 3;
					b_cmd[4] = (byte)checksum(b_cmd,4);

					tcp_send(b_cmd,5);
					// Cleared before the watchdog starts so that only this request's reply can
					// stop it.
					isver_mk2 = false;
					new Thread(new tcp_vertimeout()).start();
					break;
					
				case CMD_READ_VER:
					System.out.println("CMD_READ_VER");
					// Version text is length-prefixed at index 4. Setting isver_mk2 stops the
					// watchdog, and istcpworking false makes any stage reader woken later return
					// without sending.
					num = testbyte[4] & 0xff;
	 				cewebid= new String(Arrays.copyOfRange(testbyte, 5, 5+num));	 				
	 				this.g_livedata.setVer_device(cewebid);
	 				System.out.println(cewebid);
	 				isver_mk2 = true;
					istcpworking = false;
					// 2 marks the end of the read sequence; the watchdog sends the same code when
					// no reply comes.
					handler.sendEmptyMessage(2);
					break;
				case CMD_WRITE_REBOOT:
					
					// Reboot, reset and smart-config acknowledgements all map to message 20 and
					// their payload is not parsed.
					handler.sendEmptyMessage(20);
					break;
				case CMD_WRITE_RESET:
					handler.sendEmptyMessage(20);
					break;
				case CMD_WRITE_SMARTCONF:
					
					handler.sendEmptyMessage(20);
					break;
				}

			}	
			// Reached only when a read returns -1, the peer closing the stream.
			try {
				tcpsock.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			islink = false;  
			iserror = true;
			handler.sendEmptyMessage(3);	
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }    
	// 解析一个附加传感器数据块，返回该块最后一个字节的下标
	public int parseSensorBlock(int b){
		// b must point at a block's type byte. A 0x51 block is type, id, battery, two bytes not
		// read, humidity, 4-byte solar and uvi; starting at s it leaves b at s+10. Its id,
		// battery, humidity, solar and uvi replace the values from the main payload.
		if(testbyte[b] == 0x51){
			g_livedata.setLd_2650ty(1);
			g_livedata.setLd_is51(1);
			b++;
			g_livedata.setLd_isid(testbyte[b]);
			b++;
			g_livedata.setLd_bs(testbyte[b]);
			b += 3;
			g_livedata.setLd_inhumi(testbyte[b]);
			b++;
			g_livedata.setLd_sr(g_bu.hex4toint(Arrays.copyOfRange(testbyte, b, b + 4)));
			b += 4;
			g_livedata.setLd_uvi(testbyte[b]);
		}			
		
		// A 0x41 block is type, id, 2-byte pm25, 2-byte pm10 and battery; from s it leaves b at
		// s+6.
		if(testbyte[b] == 0x41){
			g_livedata.setLd_2650ty(0);
			g_livedata.setLd_is41(1);
			b++;
			g_livedata.setLd_isid(testbyte[b]);
			b++;
			g_livedata.setLd_pm25(g_bu.hex2toint((Arrays.copyOfRange(testbyte, b, b + 2))));
			b += 2;
			g_livedata.setLd_pm10(g_bu.hex2toint((Arrays.copyOfRange(testbyte, b, b + 2))));
			b += 2;
			g_livedata.setLd_bs(testbyte[b]);
		}
		// A 0x40 block starting at s has id at s+1 and battery at s+2, then rate at s+5, daily at
		// s+7, weekly at s+9, month at s+13 and year at s+17; it returns s+25, so bytes s+3, s+4
		// and s+21 to s+25 are not read.
		if(testbyte[b] == 0x40){
			g_livedata.setLd_is40(1);
			b++;
			g_livedata.setLd_isid(testbyte[b]);
			b++;
			g_livedata.setLd_bs(testbyte[b]);
			b++;
			b += 2;
			g_livedata.setRa_rate(g_bu.hex2toint((Arrays.copyOfRange(testbyte, b, b + 2))));
			b += 2;
			g_livedata.setRa_daily(g_bu.hex2toint((Arrays.copyOfRange(testbyte, b, b+2))));
			b += 2;
			g_livedata.setRa_weekly(g_bu.hex4toint((Arrays.copyOfRange(testbyte, b, b+4))));
			b += 4;
			g_livedata.setRa_month(g_bu.hex4toint((Arrays.copyOfRange(testbyte, b, b + 4))));
			b += 4;
			g_livedata.setRa_year(g_bu.hex4toint((Arrays.copyOfRange(testbyte, b, b + 4))));
			b += 4;
			b += 4;
		}
		// An unknown type byte leaves b unchanged, so the caller's loop moves on by one byte.
		return b;
	}
    /**
     * One blocking read for the stage readers, returning the shared buffer. An exception sets
     * iserror, clears isver and leaves the count at 0. With isver set, a count of -1 or 0 only
     * clears isver. Otherwise any count but -1 publishes the buffer, even after an exception, and
     * -1 closes the socket, clears islink and sets iserror. The result is null when no read has
     * ever been published, so callers test iserror or isver first.
     */
    public byte[] fac_recv(){
    	int l=0;
    	
		try {
			l = din.read(content);
    	} catch (Exception e) {
    		iserror = true;
    		isver = false;
			e.printStackTrace();
		}
		// Only tcp_recv_Ver sets isver, so this branch serves just the version stage and does not
		// close the socket.
		if(isver && (l == -1 || l == 0)){
			isver = false;
		}
		else{
			if(l!=-1){
				System.out.println("fac_recv()");
				testbyte = content;
				bytelen = (content[3] & 0xff) + 2;
			}
			else{
				try {
					tcpsock.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				islink = false;  
				iserror = true;
			}
		}
			
		return testbyte;
    }
    /*****启动后直接接收返回的信息******/
	public void getreturn(){
		// Starts the receive loop on a new thread.
		new Thread(new tcp_recv()).start();
	}
	
	/**
	 * Each get_ method only parks a stage reader on its monitor; nothing is sent until the
	 * previous stage notifies it. The chain runs upload, settings, live data, calibration, gain,
	 * rain, then version.
	 */
	public void get_Livedata(){		
	    new Thread(new tcp_recv_Livedata()).start();	
	}
	
	public void get_Calbration(){					
		new Thread(new tcp_recv_Calbration()).start();
	}
	
	public void set_Calbration(){		
		

	   }
	
	public void get_Ver(){					
		new Thread(new tcp_recv_Ver()).start();
	}
	
	public void get_Gain(){		
	     		new Thread(new tcp_recv_Gain()).start();
	     				
	}
	
	public void set_Gain(){		
	
	   }
	
	public void get_Rain(){
	     		new Thread(new tcp_recv_Rain()).start();	   				
	}
	
	public void set_Rain(){	
		

	   }
	
	/**
	 * Upload is the first stage: it waits on obupload, which the connect notifies, and after a
	 * fully checked run wakes the settings stage.
	 */
	public void get_Upload(){					
		new Thread(new tcp_recv_Upload()).start();	
	}
	/**
	 * Reads the three upload sets in the order wunderground, weathercloud, weatherbug without
	 * checksum checks and ends with message 2, waking no later stage.
	 */
	public void get_Upload_MKII(){					
		new Thread(new tcp_recv_Upload_MKII()).start();	
	}
	 public void set_Upload(){
	     
	 }
	 public void get_Setting(){					
		new Thread(new tcp_recv_Setting()).start();		
	}
	
	 public void set_Setting(){

		
	   }	
	    
	 /**
	  * Sums buff[2] up to buff[len-1] into a byte, so it wraps modulo 256 and comes back
	  * sign-extended: 0x80 and 0x90 give 0x10, and a total of 0xF0 returns -16. Callers compare it
	  * with a frame byte read as a signed int, so both sides carry the same sign. For a request,
	  * len 4 covers the command and the length byte.
	  */
	 int checksum(byte[] buff,int len )
	    {
	    	int i;
	    	byte nsum = 0;
	    	for(i = 2; i <len; i++)
	    		nsum += buff[i];
	    	return nsum;

	    }

   /**
    * Once the link is up, sends the wunderground request that starts the receive loop's sequence.
    */
   public void Start_readdata(){
	   new Thread(new Start_readdata_II()).start();	  
   }
   /**
    * Once the link is up, sends only the version request, together with its watchdog.
    */
   public void Start_readdataver(){
	   new Thread(new Start_readver()).start();	  
   }
   
   /**
    * Polls isver_mk2 every 10 ms for 501 checks, about five seconds. If the version reply arrives
    * first it returns quietly; otherwise it stores "--" as the version and sends message 2, the
    * code a real reply also sends, so the UI gets message 2 in both cases.
    */
   public class tcp_vertimeout implements Runnable{
     	public void run() {
     		try {
     			int i = 0;
     			while(i <= 5 * 100)
     			{
     				if(isver_mk2){
     					System.out.println("tcp_vertimeout break");
     					return;
     				}
     				i++;
     				Thread.sleep(10);
     			}
    			g_livedata.setVer_device("--");
     			System.out.println("tcp_vertimeout");
			handler.sendEmptyMessage(2);
     			
		} catch (Exception e) {
			e.printStackTrace();
		}
     			
     }
	}
	
    /**
     * Last stage, woken by the rain stage. It stores the version text before checking the frame,
     * so the field holds the reply's text even when the check fails and message 3 is sent.
     */
    public class tcp_recv_Ver implements Runnable{    	
    	public void run() {
    		
    		synchronized(TCP_sock.obver)
        	{
        		try {
        			System.out.println("tcp_recv_Ver~~~~~~~");
					TCP_sock.obver.wait();
				} catch (InterruptedException e) {
					
				}
        	}
    		if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
        	isver = true;
    		System.out.println("tcp_recv_Ver~~~~~~~");
    		byte[] b_cmd = new byte[5];
    		b_cmd[0] = (byte)0xFF;
  			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_VER;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);	
			tcp_send(b_cmd,5);	
			byte[] recv_buff = fac_recv();	
			
			// isver false means fac_recv read nothing or failed; the version becomes "--" and the
			// run ends with message 2 rather than 3.
			if(!isver){
				g_livedata.setVer_device("--");
				istcpworking = false;
				handler.sendEmptyMessage(2);
			}
			else{
	 			// Parsing uses recv_buff and the check uses testbyte; both name the same shared
	 			// buffer.
	 			int num = recv_buff[4] & 0xff;
 				String cewebid= new String(Arrays.copyOfRange(recv_buff, 5, 5+num));	 				
 				g_livedata.setVer_device(cewebid);
 				
 				int a = testbyte[bytelen-1];
	        	int c = checksum(testbyte,bytelen-1);	
	        	int d = testbyte[2];
	        	System.out.println(d);
	        	// A reply passes when its last byte equals the checksum of bytes 2 up to it and
	        	// byte 2 is the expected command; the hex dump that follows is only logging.
	        	if(a == c && d == CMD_READ_VER)
	        	{	int i = 0;        		
		        	while(i<bytelen){
		        		StringBuilder sb = new StringBuilder();
		    			sb.append(Integer.toHexString(testbyte[i]&0xff));
		    			if(sb.length() == 1)sb.insert(0, "0");
		    			System.out.println("testbyte["+i+"]: "+sb.toString().toUpperCase()+"           int: "+Integer.valueOf(sb.toString(), 16));
		    			i++;
		        	}		        	
		        	isver = false;
		        	istcpworking = false;
		        	handler.sendEmptyMessage(2);
	        	}
	        	else
	        	{
	        		handler.sendEmptyMessage(3);
	        	}
			}							
		}
	}
   
    /**
     * Woken by the gain stage; after a good reply it wakes the version stage. Fields are written
     * before the checksum test, so a failed frame still changes them.
     */
    public class tcp_recv_Rain implements Runnable{    	
    	public void run() {
    		
    		synchronized(TCP_sock.obrain)
        	{
        		try {
        			System.out.println("tcp_recv_Rain~~~~~~~");
					TCP_sock.obrain.wait();
				} catch (InterruptedException e) {
					
				}
        	}
    		if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
        	
    		System.out.println("tcp_recv_Rain~~~~~~~");
    		
    		byte[] b_cmd = new byte[5];
    		b_cmd[0] = (byte)0xFF;
  			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_RAINDATA;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);	
			tcp_send(b_cmd,5);	
			byte[] recv_buff = fac_recv();	
			// iserror stays set until the next connect, so one failed read ends this and every
			// later stage run on this instance, and no message is sent.
			if(iserror)return;
 			//rain                                
   			g_livedata.setRa_rate(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 4, 8)));

   			g_livedata.setRa_daily(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 8, 12)));

   			g_livedata.setRa_weekly(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 12, 16)));

   			g_livedata.setRa_month(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 16, 20)));

   			g_livedata.setRa_year(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 20, 24)));
   			
   			int a = testbyte[bytelen-1];
        	int c = checksum(testbyte,bytelen-1);	
        	int d = testbyte[2];
        	System.out.println(d);
        	if(a == c && d == CMD_READ_RAINDATA)
        	{	int i = 0;        		
	        	while(i<bytelen){
	        		StringBuilder sb = new StringBuilder();
	    			sb.append(Integer.toHexString(testbyte[i]&0xff));
	    			if(sb.length() == 1)sb.insert(0, "0");
	    			System.out.println("testbyte["+i+"]: "+sb.toString().toUpperCase()+"           int: "+Integer.valueOf(sb.toString(), 16));
	    			i++;
	        	}

	            synchronized(TCP_sock.obver)
	        	{        		
	        			TCP_sock.obver.notify();	  	        		      		
	        	}
        	}
        	else
        	{
        		handler.sendEmptyMessage(3);
        	}							
		}
	}
    /**
     * Woken by the calibration stage; after a good reply it wakes the rain stage. Gains are stored
     * before the frame is checked.
     */
    public class tcp_recv_Gain implements Runnable{    	
    	public void run() {
    		
    		synchronized(TCP_sock.obgain)
        	{
        		try {
        			System.out.println("tcp_recv_Gain~~~~~~~");
					TCP_sock.obgain.wait();
				} catch (InterruptedException e) {
					
				}
        	}
    		if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
    		System.out.println("tcp_recv_Gain~~~~~~~");
    		byte[] b_cmd = new byte[5];
    		b_cmd[0] = (byte)0xFF;
  			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_GAIN;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);	
			tcp_send(b_cmd,5);
			byte[] recv_buff = fac_recv();
			if(iserror)return;
   			g_cal.setCr_1wm2_val(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 4, 6)));

   			g_cal.setCr_uv_gain(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 6, 8)));

   			g_cal.setCr_solar_gain(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 8, 10)));

   			g_cal.setCr_wind_gain(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 10, 12)));

   			g_cal.setCr_rain_gain(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 12, 14)));

   			int a = testbyte[bytelen-1];
        	int c = checksum(testbyte,bytelen-1);	
        	int d = testbyte[2];
        	System.out.println(d);
        	if(a == c && d == CMD_READ_GAIN)
        	{	int i = 0;        		
	        	while(i<bytelen){
	        		StringBuilder sb = new StringBuilder();
	    			sb.append(Integer.toHexString(testbyte[i]&0xff));
	    			if(sb.length() == 1)sb.insert(0, "0");
	    			System.out.println("testbyte["+i+"]: "+sb.toString().toUpperCase()+"           int: "+Integer.valueOf(sb.toString(), 16));
	    			i++;
	        	}

	            synchronized(TCP_sock.obrain)
	        	{        		
	        			TCP_sock.obrain.notify();	  	        		      		
	        	}
        	}
        	else
        	{
        		handler.sendEmptyMessage(3);
        	}							
		}
	}
    /**
     * Woken by the live-data stage; after a good reply it wakes the gain stage. Offsets are stored
     * before the frame is checked.
     */
    public class tcp_recv_Calbration implements Runnable{    	
    	public void run() {
    		
    		synchronized(TCP_sock.obcalibration)
        	{
        		try {
        			System.out.println("tcp_recv_Calbration~~~~~~~");
					TCP_sock.obcalibration.wait();
				} catch (InterruptedException e) {
					
				}
        	}
    		if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
    		System.out.println("tcp_recv_Calbration~~~~~~~");
    		byte[] b_cmd = new byte[5];
    		b_cmd[0] = (byte)0xFF;
  			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_CALIBRATION;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);	
			tcp_send(b_cmd,5);	
			byte[] recv_buff = fac_recv();	
			if(iserror)return;
			//calibration
			g_cal.setCr_intemp_val(g_bu.hex2toshort(Arrays.copyOfRange(recv_buff, 4, 6)));

			g_cal.setCr_inhumi_val(recv_buff[6]);

			g_cal.setCr_abs_val(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 7, 11)));

			g_cal.setCr_rel_val(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 11, 15)));					

			g_cal.setCr_outtemp_val(g_bu.hex2toshort(Arrays.copyOfRange(recv_buff, 15, 17)));

			g_cal.setCr_outhumi_val(recv_buff[17]);

			g_cal.setCr_windir_val(g_bu.hex2toshort(Arrays.copyOfRange(recv_buff, 18, 20))); 
			
			int a = testbyte[bytelen-1];
        	int c = checksum(testbyte,bytelen-1);	
        	int d = testbyte[2];
        	System.out.println(d);
        	if(a == c && d == CMD_READ_CALIBRATION)
        	{	int i = 0;        		
	        	while(i<bytelen){
	        		StringBuilder sb = new StringBuilder();
	    			sb.append(Integer.toHexString(testbyte[i]&0xff));
	    			if(sb.length() == 1)sb.insert(0, "0");
	    			System.out.println("testbyte["+i+"]: "+sb.toString().toUpperCase()+"           int: "+Integer.valueOf(sb.toString(), 16));
	    			i++;
	        	}

	            synchronized(TCP_sock.obgain)
	        	{        		
	        			TCP_sock.obgain.notify();	  	        		      		
	        	}
        	}
        	else
        	{
        		handler.sendEmptyMessage(3);
        	}							
		}
	}
	/**
	 * Woken by the settings stage; after a good reply it wakes the calibration stage. It parses
	 * the same fixed fields as the receive loop but skips the optional sensor blocks after index
	 * 34.
	 */
	public class tcp_recv_Livedata implements Runnable{    	
    	public void run() {
    		
    		synchronized(TCP_sock.oblivedata)
        	{
        		try {
        			System.out.println("vtcp_recv_Livedata~~~~~~~");
					TCP_sock.oblivedata.wait();
				} catch (InterruptedException e) {
					
				}
        	}
    		if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
    		System.out.println("vtcp_recv_Livedata~~~~~~~");
    		
    		byte[] b_cmd = new byte[5];
    		b_cmd[0] = (byte)0xFF;
  			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_LIVEDATA;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);	
			tcp_send(b_cmd,5);	
			byte[] recv_buff = fac_recv();	
			if(iserror)return;
   			g_livedata.setLd_isid(recv_buff[4]);
   			g_livedata.setLd_osid1(recv_buff[5]);
   			g_livedata.setLd_osid2(recv_buff[6]);
   			g_livedata.setLd_intemp(g_bu.hex2toshort(Arrays.copyOfRange(recv_buff, 7, 9)));

   			g_livedata.setLd_inhumi(recv_buff[9]);

   			g_livedata.setLd_abs(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 10, 14)));	
   			
   			g_livedata.setLd_rel(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 14, 18)));	

   			g_livedata.setLd_outtemp(g_bu.hex2toshort(Arrays.copyOfRange(recv_buff, 18, 20)));

   			g_livedata.setLd_outhumi(recv_buff[20]);

   			g_livedata.setLd_wdir(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 21, 23)));

   			g_livedata.setLd_ws(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 23, 25)));

   			g_livedata.setLd_wg(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 25, 27)));

   			//sr
   			g_livedata.setLd_sr(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 27, 31)));
   			//uv
   			g_livedata.setLd_uv(g_bu.hex2toint(Arrays.copyOfRange(recv_buff, 31, 33)));

   			g_livedata.setLd_uvi(recv_buff[33]);

   			int nindoor = (recv_buff[34]&2);
   			int noutdoor1 = (recv_buff[34]&1)+(recv_buff[34]&8);
   			int noutdoor2 = (recv_buff[34]&4)+(recv_buff[34]&0x10);

   			g_livedata.setLd_bs(nindoor);
   			g_livedata.setLd_bs1(noutdoor1);
   			g_livedata.setLd_bs2(noutdoor2);
   			int a = testbyte[bytelen-1];
        	int c = checksum(testbyte,bytelen-1);	
        	int d = testbyte[2];
        	System.out.println(d);
        	if(a == c && d == CMD_READ_LIVEDATA)
        	{	int i = 0;        		
	        	while(i<bytelen){
	        		StringBuilder sb = new StringBuilder();
	    			sb.append(Integer.toHexString(testbyte[i]&0xff));
	    			if(sb.length() == 1)sb.insert(0, "0");
	    			System.out.println("testbyte["+i+"]: "+sb.toString().toUpperCase()+"           int: "+Integer.valueOf(sb.toString(), 16));
	    			i++;
	        	}

	            synchronized(TCP_sock.obcalibration)
	        	{        		
	        			TCP_sock.obcalibration.notify();	  	        		      		
	        	}
        	}
        	else
        	{
        		handler.sendEmptyMessage(3);
        	}							
		}
	}
	/**
	 * Woken by a fully checked upload run; after a good reply it wakes the live-data stage.
	 */
	public class tcp_recv_Setting implements Runnable{
    	public void run() {
    		
    		synchronized(TCP_sock.obsetting)
        	{
        		try {
        			System.out.println("tcp_recv_Setting~~~~~~~");
					TCP_sock.obsetting.wait();
				} catch (InterruptedException e) {
				}
        	}
    		if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
    		
    		byte[] b_cmd = new byte[5];
    		b_cmd[0] = (byte)0xFF;
  			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_SSSS;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);		
			tcp_send(b_cmd,5);	
			byte[] recv_buff = fac_recv();
			if(iserror)return;
  			g_set.setSe_ist(recv_buff[5]);
  			g_set.setSe_wrf(recv_buff[4]);
  			g_set.setSe_utc(g_bu.hex4toint(Arrays.copyOfRange(recv_buff, 6, 10)));
  			g_set.setSe_timezone(recv_buff[10]);
  			int a = testbyte[bytelen-1];
        	int c = checksum(testbyte,bytelen-1);	
        	int d = testbyte[2];
        	System.out.println(d);
        	if(a == c && d == CMD_READ_SSSS)
        	{	int i = 0;        		
	        	while(i<bytelen){
	        		StringBuilder sb = new StringBuilder();
	    			sb.append(Integer.toHexString(testbyte[i]&0xff));
	    			if(sb.length() == 1)sb.insert(0, "0");
	    			System.out.println("testbyte["+i+"]: "+sb.toString().toUpperCase()+"           int: "+Integer.valueOf(sb.toString(), 16));
	    			i++;
	        	}

	            synchronized(TCP_sock.oblivedata)
	        	{        		
	        			TCP_sock.oblivedata.notify();	  	        		      		
	        	}
        	}
        	else
        	{
        		handler.sendEmptyMessage(3);
        	}
			
		}
	}
	public class tcp_recv_Upload_MKII implements Runnable{
    	public void run() {
    		
    		synchronized(TCP_sock.obupload)
        	{
        		try {
        			System.out.println("开始读取~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					// The connect can notify before this wait starts.
					if(!islink) TCP_sock.obupload.wait();
				} catch (InterruptedException e) {
				}
        	}
    		
    		// Inline checksum: 0x20 + 0x03 = 0x23, matching checksum(b_cmd,4).
    		byte[] b_cmd = {(byte)0xff, (byte)0xff, (byte)CMD_READ_WUNDERGROUND, (byte)0x03, (byte)(CMD_READ_WUNDERGROUND+3)};
    		tcp_send(b_cmd, 5);
				
			byte[] recv_buff = fac_recv();	
			// Only a failed first read sends message 3; failures in the later reads just return.
			if(iserror){
				handler.sendEmptyMessage(3);
				return;
			}
 			int num = recv_buff[4] & 0xff;
 			String cewebid= new String(Arrays.copyOfRange(recv_buff, 5, num+5));	 
 			int num_2 = recv_buff[5+num] & 0xff;		 				
 			String cewebpsw= new String(Arrays.copyOfRange(recv_buff, 6+num, 6+num+num_2));		 				
 			byte autoup = recv_buff[6+num+num_2];	
 			
 		
 			g_upload.setLu_id1(cewebid);
 			g_upload.setLu_psw1(cewebpsw);
 			g_upload.setLu_auto1(autoup);	
 			
 			b_cmd[0] = (byte)0xFF;
				b_cmd[1] = (byte)0xFF;
			    b_cmd[2] = (byte)CMD_READ_WEATHERCLOUD;
			    b_cmd[3] = 3;
			    b_cmd[4] = (byte)(CMD_READ_WEATHERCLOUD+3);
				tcp_send(b_cmd,5);	
				
			recv_buff = fac_recv();
			if(iserror)return;
  				
	 		num = recv_buff[4] & 0xff;
	 		cewebid= new String(Arrays.copyOfRange(recv_buff, 5, 5+num));
	 		num_2 = recv_buff[5+num] & 0xff;
	 		String celocid= new String(Arrays.copyOfRange(recv_buff, 6+num, 6+num+num_2));		 				
	 		autoup = recv_buff[6+num+num_2];	
	 				 				
	 		g_upload.setLu_id2(cewebid);
	 		g_upload.setLu_psw2(celocid);
	 		g_upload.setLu_auto2(autoup);
				
			b_cmd[0] = (byte)0xFF;
 			b_cmd[1] = (byte)0xFF;
			b_cmd[2] = (byte)CMD_READ_WEATHERBUG;
			b_cmd[3] = 3;
			b_cmd[4] = (byte)(CMD_READ_WEATHERBUG+3);
			tcp_send(b_cmd,5);	
							
				
			recv_buff = fac_recv();
			if(iserror)return;
		 	num = recv_buff[4] & 0xff;
 			cewebid= new String(Arrays.copyOfRange(recv_buff, 5, 5+num));
 			num_2 = recv_buff[5+num] & 0xff;		 				
 			cewebpsw= new String(Arrays.copyOfRange(recv_buff, 6+num, 6+num+num_2));		 				
 			int num_3 = recv_buff[6+num+num_2] & 0xff;
 			String cestanum= new String(Arrays.copyOfRange(recv_buff, 7+num+num_2, 7+num+num_2+num_3));
 			autoup = recv_buff[7+num+num_2+num_3];	
 					 					
			g_upload.setLu_id3(cewebid);
 			g_upload.setLu_psw3(cewebpsw);
 			g_upload.setLu_auto3(autoup);	
 			g_upload.setLu_sanum(cestanum);
		     
			handler.sendEmptyMessage(2);	
		}
	}
	
	/**
	 * Reads the wunderground, weathercloud and weatherbug sets in turn, checking each reply's
	 * checksum but not its command byte. Any mismatch sends 3 and stops; three good replies send 1
	 * and wake the settings stage.
	 */
	public class tcp_recv_Upload implements Runnable{
    	public void run() {
    		// Forced true so an earlier finished sequence, which set it false, does not make this
    		// run return right after waking.
    		istcpworking = true;
 			synchronized(TCP_sock.obupload)
         	{
        		try {
        			System.out.println("开始读取~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					// The connect can notify before this wait starts.
					if(!islink) TCP_sock.obupload.wait();
				} catch (InterruptedException e) {
				}
        	}
        	
        	System.out.println("?????????~~~~~~~");
        	if(!istcpworking){
    			System.out.println("OUT~~~~~~~");
    			return;
    		}
        	
        	byte[] b_cmd = {(byte)0xff, (byte)0xff, (byte)CMD_READ_WUNDERGROUND, (byte)0x03, (byte)(CMD_READ_WUNDERGROUND+3)};
        	tcp_send(b_cmd, 5);
        	
			
			byte[] recv_buff = fac_recv();
			if(iserror){
				handler.sendEmptyMessage(3);
				return;
			}
 			int num = recv_buff[4] & 0xff;
 			String cewebid= new String(Arrays.copyOfRange(recv_buff, 5, num+5));	 
 			int num_2 = recv_buff[5+num] & 0xff;		 				
 			String cewebpsw= new String(Arrays.copyOfRange(recv_buff, 6+num, 6+num+num_2));		 				
 			byte autoup = recv_buff[6+num+num_2];	
 			
 		
 			g_upload.setLu_id1(cewebid);
 			g_upload.setLu_psw1(cewebpsw);
 			g_upload.setLu_auto1(autoup);	
 			int a = testbyte[bytelen-1];
        	int c = checksum(testbyte,bytelen-1);	
        	System.out.println(a);
        	System.out.println(c);
        	// Fields are already stored when the check fails; a mismatch here ends the run before
        	// the next request.
        	if(a != c)
        	{
        		handler.sendEmptyMessage(3);
        	}
        	else{
        		b_cmd[0] = (byte)0xFF;
 				b_cmd[1] = (byte)0xFF;
 			    b_cmd[2] = (byte)CMD_READ_WEATHERCLOUD;
 			    b_cmd[3] = 3;
 			    b_cmd[4] = (byte)(CMD_READ_WEATHERCLOUD+3);
 				tcp_send(b_cmd,5);	
 				
 			recv_buff = fac_recv();
 			if(iserror)return;
 	  				
 	 		num = recv_buff[4] & 0xff;
 	 		cewebid= new String(Arrays.copyOfRange(recv_buff, 5, 5+num));
 	 		num_2 = recv_buff[5+num] & 0xff;		 				
 	 		String cewebpsw2= new String(Arrays.copyOfRange(recv_buff, 6+num, 6+num+num_2));		 				
 	 		autoup = recv_buff[6+num+num_2];	
 	 				 				
 	 		g_upload.setLu_id2(cewebid);
 	 		g_upload.setLu_psw2(cewebpsw2);
 	 		g_upload.setLu_auto2(autoup);
 	 		a = testbyte[bytelen-1];
         	c = checksum(testbyte,bytelen-1);	
         	System.out.println(a);
         	System.out.println(c);
         	if(a != c)
         	{
         		handler.sendEmptyMessage(3);
         	}
         	else{
         		b_cmd[0] = (byte)0xFF;
 				b_cmd[1] = (byte)0xFF;
 				b_cmd[2] = (byte)CMD_READ_WEATHERBUG;
 				b_cmd[3] = 3;
 				b_cmd[4] = (byte)(CMD_READ_WEATHERBUG+3);
 				tcp_send(b_cmd,5);	
 								
 				 
 				recv_buff = fac_recv();
 				if(iserror)return;
 			 	num = recv_buff[4] & 0xff;
 	 			cewebid= new String(Arrays.copyOfRange(recv_buff, 5, 5+num));
 	 			num_2 = recv_buff[5+num] & 0xff;		 				
 	 			cewebpsw= new String(Arrays.copyOfRange(recv_buff, 6+num, 6+num+num_2));		 				
 	 			int num_3 = recv_buff[6+num+num_2] & 0xff;
 	 			String cestanum= new String(Arrays.copyOfRange(recv_buff, 7+num+num_2, 7+num+num_2+num_3));
 	 			autoup = recv_buff[7+num+num_2+num_3];	
 	 					 					
 				g_upload.setLu_id3(cewebid);
 	 			g_upload.setLu_psw3(cewebpsw);
 	 			g_upload.setLu_auto3(autoup);	
 	 			g_upload.setLu_sanum(cestanum);
 				a = testbyte[bytelen-1];
             	c = checksum(testbyte,bytelen-1);	
             	System.out.println(a);
             	System.out.println(c);
             	if(a != c)
             	{
             		handler.sendEmptyMessage(3);
             	}
             	else{
             		// 1 reports a checked upload read; the settings stage, if parked, continues
             		// the chain.
             		handler.sendEmptyMessage(1);
             		synchronized(TCP_sock.obsetting)
                	{		    			
		    			System.out.println("tcp_recv_Setting~~~~~start");
		        		TCP_sock.obsetting.notify();
                	}
             	}
         	}
 				
        	}                	
 		 }			
			    
		} 
	
	/**
	 * Waits for the link unless already up, then sends the version request; the reply is parsed by
	 * the receive loop that tcp_conn started.
	 */
	public class Start_readver implements Runnable {
		public void run() {
			synchronized(TCP_sock.obupload)
         	{
        		try {
        			System.out.println("开始读取~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~Start_readverStart_readver");
					// On loopback the connect can notify before this wait starts.
					if(!islink) TCP_sock.obupload.wait();
				} catch (InterruptedException e) {
				}
        	}   
        	System.out.println("Start_readver.");       	
 			byte[] b_cmd = new byte[5];
			b_cmd[0] = (byte)0xFF;
			b_cmd[1] = (byte)0xFF;
	        b_cmd[2] = (byte)CMD_READ_VER;
	        b_cmd[3] = 3;
			b_cmd[4] = (byte)checksum(b_cmd,4);	
			tcp_send(b_cmd,5);
			isver_mk2 = false;
			new Thread(new tcp_vertimeout()).start();	       						
		}
	}
	
	
    /**
     * Sends only the first request; the receive loop that tcp_conn started carries the sequence on
     * from its reply.
     */
    public class Start_readdata_II implements Runnable{
		public void run(){
			synchronized(TCP_sock.obupload)
         	{
        		try {
        			System.out.println("开始读取~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					// On loopback the connect can notify before this wait starts.
					if(!islink) TCP_sock.obupload.wait();
				} catch (InterruptedException e) {
				}
        	}   
        	System.out.println("开???????~~~~~~~~~~~~~~~~~~");
 			byte[] b_cmd = {(byte)0xff, (byte)0xff, (byte)CMD_READ_WUNDERGROUND, (byte)0x03, (byte)(CMD_READ_WUNDERGROUND+3)};
	        tcp_send(b_cmd, 5);			       						
		}
    	
    }

	
}
