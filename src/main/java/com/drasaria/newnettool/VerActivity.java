/*
 * Runs a device firmware maintenance screen: it derives the device type from the Livedata version,
 * downloads two firmware files for that type with DownloadManager, then asks the device over TCP
 * to fetch them and serves them from a local server socket. Control passes through the main-thread
 * handler's message codes: 42 downloads user1, Downpro then posts 43 for user2, and after that
 * posts 44 to start ds_update_MKII. Worker threads share plain fields with the activity;
 * dl_timeout and ServerTimeout count half-second ticks that the download poller and the receive
 * loop reset. The reboot, reset and smart-configure buttons each send one short checksummed frame
 * through the same TCP helper.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.Livedata;
import com.drasaria.newnettool.Sock.TCP_sock;
import com.drasaria.newnettool.Sock.UDP_sock;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class VerActivity extends Activity {

    /**
     * Streams of the most recent device connection accepted by CreateServer; each accept replaces
     * them, and Server_recv and Server_send use whichever pair is current.
     */
    private DataInputStream in = null;
    private DataOutputStream out = null;
    private ProgressDialog progressDialog,downloadprogressDialog;
    /**
     * Receive buffer for one read from the device; its 1460 size matches the block size of every
     * firmware chunk sent back.
     */
    private byte[] content = new byte[1460];
    /**
     * Whole firmware image loaded by readUpdateFile, then sliced into blocks by Server_recv.
     */
    private byte[] UpdateFilebuffer;
    /**
     * Set to user1.bin or user2.bin from the device's request; any value other than user1.bin
     * makes readUpdateFile open the user2 file.
     */
    private String UpdateFilename = "";
    private ServerSocket mServerSocket;
    private Socket client;
    /**
     * Phone's Wi-Fi IPv4 address as WifiInfo returns it; send_update puts it into the update frame
     * lowest byte first.
     */
    private int ipAddress = 0;
    /**
     * Set true when Server_recv finishes, so ServerTimeout stops without closing the connection
     * itself.
     */
    private boolean isoutTimeout = false;
    /**
     * Half-second ticks counted by ServerTimeout; Server_recv zeroes it on every read, so the
     * limit measures silence from the device, not the length of the whole transfer.
     */
    private int nTimeout_mk2 = 0;

    private DataToString ds = new DataToString();

    private Livedata ld = new Livedata();

    private Button ds_update,ds_reboot,ds_reset,ds_resm;
    private TextView ds_back;
    private String strnowver,strdlver;

    private UDP_sock udps;
    private TCP_sock tcpsk;

    private DownloadManager manager;

    public String DLPATH;
    private String isauto;

    private String urluser1,urluser2,urllver;
    private String user1path,user2path,vertaph;

    /**
     * True while a DownloadManager job is in progress; downprovoid clears it when downloaded bytes
     * equal total bytes, which ends the Downpro loop.
     */
    boolean downstage = true;
    private long downloadId;
    private int updatetype;

    /**
     * Device type taken from the version string; it names both the server folder and the local
     * folder of the firmware files.
     */
    private String whdevtype;

    /**
     * Counts finished downloads in the chain: at 0 a finished user1 posts 43 to fetch user2,
     * otherwise 44 starts the update and the count goes back to 0.
     */
    private int countdlfile = 0;

    /**
     * Base of every download URL; onCreate extends it to base/type/file name.
     */
    public static final String DLURL = "https://www.vendor.example/upload/update_firm";

    /**
     * Half-second ticks counted by dl_timeout; downprovoid zeroes it on a successful status, so
     * each file gets a fresh time budget.
     */
    private int ndltiout = 0;
    /**
     * Download state shared by the threads: 0 running, 1 all files downloaded (set by message 44),
     * 2 timed out, which makes Downpro return without advancing.
     */
    private int isdltiout = 0;

    private Handler handler;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ver);

        ds_update = findViewById(R.id.ds_update);
        ds_reboot = findViewById(R.id.ds_reboot);
        ds_reset = findViewById(R.id.ds_reset);
        ds_resm = findViewById(R.id.ds_resm);
        ds_back = findViewById(R.id.ds_back);

        // The update button starts hidden and nothing here makes it visible; the isautoupdate
        // extra is the other way a download begins.
        ds_update.setVisibility(View.GONE);
        ds_update.setOnClickListener(new ds_update_act());
        ds_reboot.setOnClickListener(new ds_reboot_act());
        ds_reset.setOnClickListener(new ds_reset_act());
        ds_resm.setOnClickListener(new ds_resm_act());
        ds_back.setOnClickListener(new back_act());

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Read once here; send_update later sends this value to the device as the host of the port
        // 7000 server.
        ipAddress = wifiInfo.getIpAddress();

        String strver = ld.getVer_device();

        Intent intent = getIntent();
        strnowver = intent.getStringExtra("Ver");
        strdlver = intent.getStringExtra("DLVer");
        isauto = intent.getStringExtra("isautoupdate");

        // A version of -- means no device version is known, so every device command button is
        // disabled and no download paths or URLs are built.
        if(strver.contentEquals("--"))
        {
            ds_update.setEnabled(false);
            ds_reboot.setEnabled(false);
            ds_reset.setEnabled(false);
            ds_resm.setEnabled(false);
        }
        else
        {
            creatnewdldlg();

            DLPATH = getExternalFilesDir(null).getAbsolutePath();
            // Drops the character before the first V and everything after it: for ABC V1.2 indexOf
            // gives 4 and substring(0,3) gives ABC; the version must have a V at index 1 or later.
            whdevtype = strver.substring(0,strver.indexOf("V")-1);
            System.out.println(whdevtype);

            // These match where Downfirmware stores files, since DLPATH is the same external files
            // directory and the download names carry the same /type/file suffix.
            user1path = DLPATH + "/" + whdevtype + "/user1.txt";
            user2path = DLPATH + "/" + whdevtype + "/user2.txt";
            vertaph = DLPATH + "/" + whdevtype + "/Ver.txt";

            // Runs only after the three paths are set, because deleteFile builds a File from each
            // one; it clears copies left by an earlier run before new downloads.
            deleteallfile();
            urllver = DLURL + "/" + whdevtype + "/Ver.txt";
            urluser1 = DLURL + "/" + whdevtype + "/user1.txt";
            urluser2 = DLURL + "/" + whdevtype + "/user2.txt";

            System.out.println(urllver);
            System.out.println(urluser1);
            System.out.println(urluser2);
        }

        getver();

        // Created on the main thread, so its messages run there; worker threads post codes to it
        // to chain downloads and report results.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 20 and 21 report success, 41 to 43 start one file's download, 44 marks
                // downloads done and starts the device update, 45 reports a download timeout.
                switch (msg.what) {
                    case 20: {
                        Toast.makeText(VerActivity.this, "Success", Toast.LENGTH_SHORT).show();
                        BackRoot();
                        break;
                    }
                    case 21: {
                        Toast.makeText(VerActivity.this, "Success", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 41:
                    {
                        Downfirmware(urllver,"/" + whdevtype + "/Ver.txt");
                        break;
                    }
                    case 42:
                    {
                        Downfirmware(urluser1,"/" + whdevtype + "/user1.txt");
                        break;
                    }
                    case 43:
                    {
                        Downfirmware(urluser2,"/" + whdevtype + "/user2.txt");
                        break;
                    }
                    case 44:
                    {
                        // Setting 1 before the update lets dl_timeout stop on its next tick
                        // instead of counting toward a timeout.
                        isdltiout = 1;
                        ds_update_MKII();
                        break;
                    }
                    case 45:
                    {
                        Toast.makeText(VerActivity.this, "Download Fail.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Both helpers take the handler, so they must be built after it; BackRoot later stops
        // them.
        tcpsk = new TCP_sock("127.0.0.1",45000,handler);
        udps = new UDP_sock("255.255.255.255",43210,handler);

        // Requires the isautoupdate extra to be present. With true, the download chain starts at
        // user1 right away, guarded by a fresh timeout thread.
        if(isauto.contentEquals("true"))
        {
            new Thread(new dl_timeout()).start();
            handler.sendEmptyMessage(42);
        }

    }

    /**
     * Starts the local firmware server, shows the transfer dialog, asks the device over TCP to
     * fetch the update, and arms the no-reply watchdog; the server thread is started before the
     * request is sent.
     */
    public void ds_update_MKII()
    {
        //启动创建的服务器
        new Thread(new CreateServer()).start();

        String strver = ld.getVer_device();
        String destStr = strver.replaceAll("\\.","");

        if(strver == "--") {
            System.out.println("Update Firmware error...");
        }
        else {
            int namepointer = destStr.indexOf("V");
            String names = destStr.substring(namepointer + 1, destStr.length());

            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Updating...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressNumberFormat("%d / %d ");
            progressDialog.show();

            // Cleared before ServerTimeout starts so a stop flag left by an earlier transfer does
            // not end the new watchdog at once.
            isoutTimeout = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    send_update();
                }
            }).start();

            new Thread(new ServerTimeout()).start();
        }
    }

    /**
     * Builds the download dialog once; Downfirmware shows it for each file, and Downpro or
     * dl_timeout dismiss it.
     */
    public void creatnewdldlg()
    {
        downloadprogressDialog = new ProgressDialog(this);
        downloadprogressDialog.setTitle("Download Firmware...");
        downloadprogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadprogressDialog.setCancelable(false);
        downloadprogressDialog.setCanceledOnTouchOutside(false);
        downloadprogressDialog.setProgressNumberFormat("%d / %d ");
    }

    public void deleteallfile()
    {
        deleteFile(user1path);
        deleteFile(user2path);
        deleteFile(vertaph);
    }

    /**
     * Prints each line of the named file to standard output; the built text and line count stay
     * local, and a missing file is only logged.
     */
    private void getDataFromFile(Context context, String fileName) {

        BufferedReader bufferedReader = null;
        try {
            StringBuilder data = new StringBuilder();
            String line;
            int i = 0;
            // 获取文件
            File file = new File(fileName);
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            while((line = bufferedReader.readLine()) != null) {
                data.append(line);
                System.out.println(line);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Overrides Context.deleteFile to take a full path instead of an app-private name; returns
     * true only when a regular file existed and File.delete succeeded, false for a directory or
     * missing path.
     */
    @Override
    public boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            System.out.println("deleteFile");
            flag = file.delete();
        }
        else
        {
            System.out.println("deleteFile not");
        }
        return flag;
    }


    /**
     * Download watchdog: ticks every 500 ms while isdltiout is 0; after 121 sleeps, about 60.5
     * seconds without a successful status, it marks the timeout, hides the dialog, posts 45 and
     * removes the download.
     */
    public class dl_timeout implements Runnable {
        @Override
        public void run() {
            nTimeout_mk2 = 0;
            // Each download run starts its own count, and a run after a timeout is not over.
            ndltiout = 0;
            isdltiout = 0;
            while (true) {
                if(isdltiout != 1)
                {
                    if(ndltiout <= 120) {
                        ndltiout++;
                    } else {

                        isdltiout = 2;
                        downloadprogressDialog.dismiss();

                        System.out.println("dl_timeout end...");
                        handler.sendEmptyMessage(45);

                        // Removing by downloadId cancels only the file most recently enqueued by
                        // Downfirmware.
                        manager.remove(downloadId);

                        break;
                    }
                }
                else
                {
                    System.out.println("dl_timeout end...");
                    break;
                }

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    public class back_act implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //返回键
            onBackPressed();
        }
    }

    public class ds_update_act implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(VerActivity.this)
                    .setTitle("Update Firmware")
                    .setMessage("Are you sure to Update Firmware ?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Downloads only when the current and available versions differ and
                            // both are known; otherwise confirming does nothing. Both extras must
                            // be present.
                            if(!strnowver.contentEquals(strdlver) && !strnowver.contentEquals("--") && !strdlver.contentEquals("--"))
                            {
                                new Thread(new dl_timeout()).start();
                                handler.sendEmptyMessage(42);
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    public class ds_reboot_act implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(VerActivity.this)
                    .setTitle("Reboot Device")
                    .setMessage("Are you sure to Reboot Device ?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Runs send_reboot on a worker thread; no reply from the device is
                            // awaited here.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    send_reboot();
                                }
                            }).start();

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

        }
    }

    public class ds_reset_act implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(VerActivity.this)
                    .setTitle("Reset Setting")
                    .setMessage("Are you sure to Reset Setting ?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    send_reset();
                                }
                            }).start();

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        }
    }

    public class ds_resm_act implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(VerActivity.this)
                    .setTitle("SmartConfigrue Mode")
                    .setMessage("Are you sure change the device to SmartConfigrue Mode ?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    send_resm();
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Polls the current download every 100 ms until downprovoid clears downstage, then dismisses
     * the dialog and advances the chain through countdlfile; a timeout (isdltiout 2) returns at
     * once without advancing.
     */
    public class Downpro implements Runnable{
        @Override
        public void run() {

            while (downstage)
            {

                if(isdltiout == 2)
                {
                    return;
                }
                try {
                    downprovoid();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            downloadprogressDialog.dismiss();

            if(countdlfile == 0)
            {
                handler.sendEmptyMessage(43);
                countdlfile++;
            }
            else
            {
                handler.sendEmptyMessage(44);

                countdlfile = 0;
            }

        }
    }
    /**
     * Reads the current job's row from DownloadManager, mirrors its byte counts into the dialog
     * and clears downstage once the downloaded count equals the total; the status is only printed,
     * and a successful status zeroes the download watchdog.
     */
    public void downprovoid()
    {
        DownloadManager.Query q = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = manager.query(q);

        if (cursor != null && cursor.moveToFirst()) {
            //下载进度
            int index_local_filename = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            int index_uri = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            String path = cursor.getString(index_local_filename);
            String name = cursor.getString(index_uri);
            int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            int totalSize = cursor.getInt(totalColumn);
            int currentSize = cursor.getInt(currentColumn);

            downloadprogressDialog.setMax(totalSize);
            downloadprogressDialog.setProgress(currentSize);

            // Equal counts alone end the polling; the status column plays no part in that
            // decision.
            if(totalSize == currentSize)
            {
                downstage = false;
            }

            if (cursor.moveToFirst())
            {
                // Default message for any status outside the five listed cases.
                String statusMsg = "\u672a\u77e5\u72b6\u6001";
                int status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        statusMsg = "STATUS_PAUSED";
                        break;
                    case DownloadManager.STATUS_PENDING:
                        statusMsg = "STATUS_PENDING";
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        statusMsg = "STATUS_RUNNING";
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        statusMsg = "STATUS_SUCCESSFUL";
                        ndltiout = 0;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        statusMsg = "STATUS_FAILED";
                        break;
                }
                System.out.println(statusMsg);
                cursor.close();
            }
        }
    }

    /**
     * Queues one file with DownloadManager into the app's external files directory under names, so
     * user1.txt lands at user1path, then shows the dialog and starts a Downpro poller for the new
     * downloadId.
     */
    public void Downfirmware(String path,String names)
    {

        // Reset first because the previous Downpro ended by clearing it; without this the new
        // poller would exit at once and skip ahead in the chain.
        downstage = true;

        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(path));
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // Hidden notification and no Downloads UI entry, so progress shows only in this activity's
        // dialog.
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        down.setVisibleInDownloadsUi(false);

        down.setDestinationInExternalFilesDir(this, null, names);

        System.out.println(getExternalFilesDir(null).getAbsolutePath() + names);

        downloadId = manager.enqueue(down);

        downloadprogressDialog.show();
        new Thread(new Downpro()).start();
    }


    /**
     * Shuts down the TCP and UDP helpers, clears the return-to-root flag in Livedata, and returns
     * to MainActivity; CLEAR_TOP finishes activities above an existing MainActivity, this one
     * included.
     */
    private void BackRoot() {
        if (tcpsk.getIstcpworking()) {
            tcpsk.setIstcpworking(true);
            tcpsk.endobject();
        }
        tcpsk.endsock();
        udps.itemclean();
        udps.setNowstop(false);

        ld.setVer_returnroot(false);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Listens on port 7000, the port encoded in the update frame, and starts a Server_recv for
     * each accepted device; the loop ends only when accept throws, as it does once CloseConn
     * closes the server socket.
     */
    public class CreateServer implements Runnable {
        public void run() {
            try {
                //创建服务器ServerSocket
                mServerSocket = new ServerSocket(7000);
                System.out.println("CreateServer start...");

                client = null;
                while (true) {
//                    我们调用mServerSocket.accept()来接受来自客户端的连接，
//                    当没有客户端连接它时，程序会停留在这个方法等待，
//                    当有客户端连接时，它会立即返回Socket对象，
//                    我们可以通过这个对象拿到对应的输入输出流；

                    client = mServerSocket.accept();
                    //获取socket输出流
                    out = new DataOutputStream(client.getOutputStream());
                    //获取socket输入流
                    in = new DataInputStream(client.getInputStream());
                    //创建数据接收线程Server_recv
                    System.out.println("mServerSocket.accept()...");
                    new Thread(new Server_recv()).start();//启动接收线程
                }

            } catch (Exception e) {
                //出错，打印并跟踪异常
                System.out.println("CreateServer end...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Transfer watchdog: after 241 half-second sleeps, about two minutes with no data from the
     * device, it closes the connection and dismisses the update dialog; it exits quietly once
     * isoutTimeout is set.
     */
    public class ServerTimeout implements Runnable {
        @Override
        public void run() {
            nTimeout_mk2 = 0;
            while (true) {
                if (isoutTimeout) {
                    System.out.println("isoutTimeout end...");
                    break;
                }

                if(nTimeout_mk2 <= 240) {
                    nTimeout_mk2++;
                } else {
                    CloseConn();
                    progressDialog.dismiss();

                    System.out.println("isoutTimeout end...");
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a 5-byte frame: two 0xFF header bytes, the command code, a length byte of 3 (frame
     * size minus the header), and ds.checksum of the first four bytes; send_reset and send_reboot
     * differ only in the command code.
     */
    public void send_resm() {
        int cmdlenth = 5;
        byte[] cmd = new byte[cmdlenth];
        cmd[0] = (byte) 0xFF;
        cmd[1] = (byte) 0xFF;
        cmd[2] = (byte) DataToString.CMD_WRITE_SMARTCONF;
        cmd[3] = (byte) 3;
        cmd[cmdlenth - 1] = (byte) ds.checksum(cmd, cmdlenth - 1);
        tcpsk.tcp_send(cmd, cmdlenth);
    }

    public void send_reset() {
        int cmdlenth = 5;
        byte[] cmd = new byte[cmdlenth];
        cmd[0] = (byte) 0xFF;
        cmd[1] = (byte) 0xFF;
        cmd[2] = (byte) DataToString.CMD_WRITE_RESET;
        cmd[3] = (byte) 3;
        cmd[cmdlenth - 1] = (byte) ds.checksum(cmd, cmdlenth - 1);
        tcpsk.tcp_send(cmd, cmdlenth);
    }

    public void send_reboot() {
        int cmdlenth = 5;
        byte[] cmd = new byte[cmdlenth];
        cmd[0] = (byte) 0xFF;
        cmd[1] = (byte) 0xFF;
        cmd[2] = (byte) DataToString.CMD_WRITE_REBOOT;
        cmd[3] = (byte) 3;
        cmd[cmdlenth - 1] = (byte) ds.checksum(cmd, cmdlenth - 1);
        tcpsk.tcp_send(cmd, cmdlenth);
    }

    /**
     * Eleven-byte update frame: the length byte 9 is 11 minus the two header bytes, and the
     * checksum covers bytes 0 to 9.
     */
    public void send_update() {
        int cmdlenth = 11;
        byte[] cmd = new byte[cmdlenth];
        cmd[0] = (byte) 0xFF;
        cmd[1] = (byte) 0xFF;
        cmd[2] = (byte) DataToString.CMD_WRITE_UPDATE;
        cmd[3] = (byte) 9;
        // The address goes lowest byte first: an ipAddress of 0x0501A8C0 becomes C0, A8, 01, 05.
        cmd[4] = (byte) (ipAddress & 0xFF);
        cmd[5] = (byte) (ipAddress >> 8 & 0xFF);
        cmd[6] = (byte) (ipAddress >> 16 & 0xFF);
        cmd[7] = (byte) (ipAddress >> 24 & 0xFF);
        // 0x1B and 0x58 form 0x1B58, which is 7000, the port CreateServer listens on, sent high
        // byte first.
        cmd[8] = (byte) (0x1B);
        cmd[9] = (byte) (0x58);
        cmd[cmdlenth - 1] = (byte) ds.checksum(cmd, cmdlenth - 1);
        tcpsk.tcp_send(cmd, cmdlenth);
    }

    /**
     * Calls getVer_device and drops its result; onCreate reads the version on its own.
     */
    public void getver() {
        ld.getVer_device();
    }

    /**
     * 读取固件文件到 UpdateFilebuffer，返回文件长度
     */
    private int readUpdateFile() {
        // Uses available() as the file size and a single read call to fill the buffer; on any
        // exception it returns what len held, 0 when opening fails.
        int len = 0;
        try {
            InputStream is;
            // Only user1.bin selects user1path; every other name falls to user2path, the second
            // downloaded file.
            if(UpdateFilename.equals("user1.bin")) {
                System.out.println("user1_upload");
                is = new FileInputStream(user1path);
            } else {
                System.out.println("user2_upload");
                is = new FileInputStream(user2path);
            }
            len = is.available();
            UpdateFilebuffer = new byte[len];
            is.read(UpdateFilebuffer);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Closes the streams, client socket, then server socket; closing the server makes the blocked
     * accept in CreateServer throw and end that thread, and an exception from one close skips the
     * closes after it.
     */
    private void CloseConn() {
        try {
            // Before a device connects there are no streams, but the server socket still closes.
            if (out != null) out.close();
            if (in != null) in.close();
            if (client != null) client.close();
            if (mServerSocket != null) mServerSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes len bytes of data to the current client; write errors are only printed.
     */
    public void Server_send(byte[] data, int len) {
        try {
            out.write(data, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the firmware on request: each read resets the transfer watchdog, the text is checked
     * for user, start, continue and end, and the loop stops on end or a closed connection before
     * dismissing the dialog, stopping ServerTimeout, closing and returning to MainActivity.
     */
    public class Server_recv implements Runnable {
        public void run() {
            try {
                byte[] buf = new byte[1460];
                // filesize is the image length; filelen counts bytes already sent and is the
                // offset of the next block.
                int filesize = 0, filelen = 0;
                do {
                    int len = 0;
                    try {
                        len = in.read(content);
                        System.out.println("Server_recv...");
                    } catch (Exception e) {
                        System.out.println("Server_recv error...");
                        e.printStackTrace();
                        // A failed read ends the transfer like a closed connection.
                        len = -1;
                    }
                    nTimeout_mk2 = 0;

                    // Only the bytes of this read become text; Math.max turns a -1 from a closed
                    // stream into an empty string.
                    String strTempBuffer = new String(Arrays.copyOf(content, Math.max(len, 0)));
                    System.out.println(strTempBuffer);

                    // The checks are separate ifs, so one read holding several words runs each
                    // matching branch in this order.
                    if (strTempBuffer.contains("user")) {
                        if(strTempBuffer.contains("user1")) {
                            UpdateFilename = "user1.bin";
                        } else {
                            UpdateFilename = "user2.bin";
                        }
                        filesize = readUpdateFile();
                        //传送文件大小
                        buf[0] = (byte) (filesize >> 24);
                        buf[1] = (byte) (filesize >> 16);
                        buf[2] = (byte) (filesize >> 8);
                        buf[3] = (byte) (filesize);
                        out.write(buf, 0, 4);
                        progressDialog.setMax(filesize);
                    }
                    if (strTempBuffer.contains("start")) {
                        // Always sends a full 1460 bytes; for an image shorter than that,
                        // copyOfRange pads the block with zero bytes.
                        buf = Arrays.copyOfRange(UpdateFilebuffer, filelen, filelen + 1460);
                        out.write(buf, 0, 1460);
                        filelen += 1460;
                        progressDialog.setProgress(filelen);
                    }
                    if (strTempBuffer.contains("continue")) {
                        // With 3000 bytes: after start filelen is 1460; 1540 left is over 1460, so
                        // a full block makes it 2920; the next continue sends the last 80 bytes
                        // and filelen reaches 3000.
                        if(filesize - filelen > 1460) {
                            buf = Arrays.copyOfRange(UpdateFilebuffer, filelen, filelen + 1460);
                            out.write(buf, 0, 1460);
                            filelen += 1460;
                        } else {
                            buf = Arrays.copyOfRange(UpdateFilebuffer, filelen, filesize);
                            Server_send(buf, filesize - filelen);
                            filelen += filesize - filelen;
                        }
                        progressDialog.setProgress(filelen);
                    }
                    if (strTempBuffer.contains("end")) {
                        handler.sendEmptyMessage(21);
                        Thread.sleep(1500);
                        break;
                    }
                    else if (len == -1) {
                        CloseConn();
                        break;
                    }
                } while (true);

                // Setting isoutTimeout stops ServerTimeout so it does not close the connection
                // again or dismiss the dialog a second time.
                progressDialog.dismiss();
                isoutTimeout = true;
                CloseConn();
                BackRoot();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
