/*
 * Screen for one weather-station device reached over Wi-Fi. It shows the device name and firmware
 * version, lets the user save upload credentials or an upload interval for the chosen weather
 * service, and can push new firmware. onCreate picks the device kind from the "Device" extra,
 * opens a TCP_sock to the "IP" extra and fills the service spinner. Save, and a finished
 * registration seen in onResume, build a packet in writeServer and send it, copying the values
 * into Upload. A firmware update sends writeCMD, listens on port 7000 through CreateServer,
 * streams the bundled image in Server_recv_mk2 and is bounded by the ServerTimeout_mk2 watchdog;
 * these threads share the socket, stream and flag fields.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Data.deviceInfo;
import com.drasaria.newnettool.Data.globals;
import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.Livedata;
import com.drasaria.newnettool.Sock.TCP_sock;
import com.drasaria.newnettool.Sock.UDP_sock;
import com.drasaria.newnettool.Sock.Upload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadMKIIActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    //声明:定义控件变量
    private EditText etId;
    private EditText etPassword;
    private EditText etStationNum;
    /**
     * Hidden in onCreate, yet still checked from Upload values; writeServer ignores it and always
     * sends auto upload on.
     */
    private CheckBox checkAutoupload;
    private Spinner spinner;
    private Button btnSave;
    private Button btnCancel;
    private Button btn_devup;
    /**
     * Service names for the spinner, filled once in onCreate; writeServer and onItemSelected
     * compare the selection against the three name constants.
     */
    private List<String> serverList = new ArrayList<>();

    /**
     * Values that writeServer packs into the packet. They are set from the form just before each
     * write, and on save the id and password have their whitespace removed.
     */
    private String id = "";
    private String password = "";
    private String stationNum = "";
    /**
     * Device name from the launching intent. Whether it contains "WH", "AMB" or "WeatherStation"
     * decides the socket setup, the services and the firmware image, and onCreate calls contains
     * on it, so the extra must be present.
     */
    private String strdev;
    // 文件大小
    private int nFilesize = 0;
    /**
     * Its getVer_device supplies the version shown on handler message 2.
     */
    private Livedata ld = new Livedata();

    /**
     * Latest connection accepted by CreateServer. client, in and out are replaced on every accept
     * and are read by Server_recv_mk2 and CloseConn on other threads.
     */
    private Socket client;
    //ServerSocket信息
    private ServerSocket mServerSocket;
    private DataInputStream in = null;
    private DataOutputStream out = null;
    /**
     * Receive buffer for one read in Server_recv_mk2; only the first nLen bytes of each read are
     * used.
     */
    private byte[] content = new byte[1024];

    private ProgressDialog progressDialog;
    /**
     * Whole firmware image loaded by readUpdateFile; UpdateFilename, either "user1.bin" or
     * "user2.bin", picks which image.
     */
    private byte[] UpdateFilebuffer;
    private String UpdateFilename = "";

    /**
     * The phone's Wi-Fi address in the form WifiInfo returns it, read once in onCreate and sent to
     * the device by writeCMD.
     */
    private int ipAddress = 0;
    /**
     * Stop flag for ServerTimeout_mk2: cleared when an update starts, and set by Server_recv_mk2
     * after its transfer loop ends.
     */
    private boolean isoutTimeout = false;
    /**
     * Half-second ticks counted by ServerTimeout_mk2. Server_recv_mk2 zeroes it after each read,
     * so it measures the time since the device last sent data.
     */
    private int nTimeout_mk2 = 0;
    private int nuptype = 0;//0 = default, 1 = WeatherStation, 2 = AMB

    private LinearLayout mainLayout;
    private Button liveDataButton;
    private Button addButton;
    private Button removeButton;
    private Spinner amb_spinner;
    private TextView tvTitle;
    private TextView up_back;
    private TextView up_dev;
    private TextView up_ver;
    private TextView up_muen;
    private View up_idpswview;
    private View up_ambview;
    private View check_view;
    /**
     * Choices for amb_spinner. Positions 0-4 are intervals 1-5, and position 5 turns uploading off
     * and is sent as 0.
     */
    private List<String> ambinterval = new ArrayList<>();
    private View stationNumView;
    private ProgressBar up_progressBar;
    View up_view,up_view1;
    private Handler handler;

    private DataToString ds = new DataToString();
    public static final String WUNDERGROUND = "Wunderground";
    public static final String WEATHERCLOUD = "Weathercloud";
    public static final String AMBWEATHER = "AmbientWeather.net";
    private String strip;
    /**
     * True while CreateServer's listening socket is open.
     */
    private boolean isserverok = false;
    private TCP_sock tcpsk;
    private UDP_sock udps;
    /**
     * Keeps the saved id, password and auto flag for each service and the AMBWEATHER interval. The
     * form is filled from it, and writeServer updates it after each send.
     */
    private Upload gup;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        //Text定义控件与变量的映射
        spinner = (Spinner) findViewById(R.id.spinner);
        etId = (EditText) findViewById(R.id.et_id);
        etPassword = (EditText) findViewById(R.id.et_password);
        stationNumView = findViewById(R.id.ll_station_num);
        etStationNum = (EditText) findViewById(R.id.et_station_num);
        checkAutoupload = (CheckBox) findViewById(R.id.check_autoupload);
        up_dev = (TextView) findViewById(R.id.up_dev);
        up_ver = (TextView) findViewById(R.id.up_ver);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btn_devup = (Button) findViewById(R.id.btn_devup);
        checkAutoupload.setOnClickListener(this);
        amb_spinner = (Spinner) findViewById(R.id.amb_spinner);
        up_idpswview = findViewById(R.id.up_idpswview);
        up_ambview = findViewById(R.id.up_ambview);
        check_view = findViewById(R.id.check_view);
        up_view = findViewById(R.id.up_view);
        up_view1 = findViewById(R.id.up_view1);


        up_progressBar = (ProgressBar) findViewById(R.id.up_progressBar);


        up_back = (TextView)findViewById(R.id.up_back);
        up_back.setOnClickListener(this);
        up_muen = (TextView)findViewById(R.id.up_muen);
        up_muen.setOnClickListener(this);
        liveDataButton = (Button) findViewById(R.id.btn_liveData);
        addButton = (Button) findViewById(R.id.up_addDevice);
        removeButton = (Button) findViewById(R.id.up_removeDevices);
        mainLayout = (LinearLayout)findViewById(R.id.up_layout);
        mainLayout.setOnClickListener(this);


        gup = new Upload();
        //Button设定
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btn_devup.setOnClickListener(this);

        spinner.setOnItemSelectedListener(this);

        //抓Wifi的IP
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ipAddress = wifiInfo.getIpAddress();

        //进度条设置
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressNumberFormat("%d / %d ");

        checkAutoupload.setVisibility(View.GONE);



        // Created on the UI thread, so its cases may touch views. The same handler is given to
        // TCP_sock and UDP_sock, and Server_recv_mk2 posts 20 when the device reports the end.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 only reveals the form; message 2 also shows the firmware version
                    // and reloads the WUNDERGROUND fields.
                    case 1:
                        up_dev.setText(strdev);
                        up_progressBar.setVisibility(View.GONE);
                        up_view.setVisibility(View.VISIBLE);
                        up_view1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        up_dev.setText(strdev);
                        up_progressBar.setVisibility(View.GONE);
                        up_view.setVisibility(View.VISIBLE);
                        up_view1.setVisibility(View.VISIBLE);
                        String m_ver = ld.getVer_device();
                        // A version of "--" disables the update button and shows a fixed version
                        // per device kind: nuptype 0 shows "V2.0.0", 1 shows "V1.0.0", and 2 keeps
                        // "--".
                        if("--".equals(m_ver)) {
                            btn_devup.setEnabled(false);
                            up_ver.setText(m_ver);
                            if(nuptype == 0) {
                                up_ver.setText("V2.0.0");
                            } else {
                                if(nuptype == 1) {
                                    up_ver.setText("V1.0.0");
                                }
                            }
                        } else {
                            // Drops everything before the first "V", so "FW V2.2.0" shows as
                            // "V2.2.0".
                            String new_ver = m_ver.substring(m_ver.indexOf("V"), m_ver.length());
                            up_ver.setText(new_ver);
                        }
                        // Selects the first listed service; the fields below are filled from
                        // Upload's WUNDERGROUND values whichever service that is.
                        spinner.setSelection(0);
                        etId.setText(gup.getLu_id1());
                        etPassword.setText(gup.getLu_psw1());
                        etStationNum.setText("");
                        checkAutoupload.setChecked(gup.getLu_auto1());
                        break;
                    case 20:
                        Toast.makeText(UploadMKIIActivity.this, "Success", Toast.LENGTH_SHORT).show();
                        break;


                }
            }
        };

        Intent intent = getIntent();
        strdev = intent.getStringExtra("Device");
        System.out.println(strdev);
        // WH devices get no firmware update and no started reader. udps stays null on this path,
        // which is why onBackPressed tests the same name before using it.
        if (strdev.contains("WH")) {
            btn_devup.setVisibility(View.GONE);
            strip = "0.0.0.0";
            up_dev.setText(strdev);
            etId.setText(gup.getLu_id1());
            etPassword.setText(gup.getLu_psw1());
            etStationNum.setText("");
            checkAutoupload.setChecked(gup.getLu_auto1());
            stationNumView.setVisibility(View.GONE);
            tcpsk = new TCP_sock(strip,45000,handler);
            serverList.add("Wunderground");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serverList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

        } else {
            // Other devices hide the form behind the progress bar until the handler receives
            // message 1 or 2.
            btn_devup.setVisibility(View.VISIBLE);
            up_progressBar.setVisibility(View.VISIBLE);
            up_view.setVisibility(View.GONE);
            up_view1.setVisibility(View.GONE);

            // nuptype set here chooses the firmware image in readUpdateFile and the fallback
            // version in the handler. AMB devices list AMBWEATHER first, ahead of the two services
            // added below.
            if(strdev.contains("AMB")) {
                serverList.add(AMBWEATHER);
                gup.setLu_isambver(true);
                btn_devup.setText("Update Firmware(V3.0.0)");
                liveDataButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);

                nuptype = 2;
            } else {
                if (strdev.contains("WeatherStation")) {
                    nuptype = 1;
                    btn_devup.setText("Update Firmware(V2.2.0)");
                } else {
                    nuptype = 0;
                    btn_devup.setText("Update Firmware(V1.1.2)");
                }

            }
            strip = intent.getStringExtra("IP");
            strip = strip.replace("IP:", "");
            tcpsk = new TCP_sock(strip,45000,handler);
            udps = new UDP_sock("255.255.255.255",43210,handler);

            tcpsk.setIsupmk_ii(true);
            tcpsk.Start_readdata();
            serverList.add(WUNDERGROUND);
            serverList.add(WEATHERCLOUD);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serverList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            ambinterval.add("1");
            ambinterval.add("2");
            ambinterval.add("3");
            ambinterval.add("4");
            ambinterval.add("5");
            ambinterval.add("No Upload");
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ambinterval);
            dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            amb_spinner.setAdapter(dataAdapter1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the WUNDERGROUND service acts on a finished registration.
        String server = String.valueOf(spinner.getSelectedItem());

        if (WUNDERGROUND.equals(server)) {


            // Set registration ID and PW to saved values (if any)
            setFields();

            // When globals.regSuccess is true, setFields has just copied the registered id and
            // password into the form, so the values below are read back from there.
            if(globals.regSuccess){

                //If true, then proceed from registration screen

                id = etId.getText().toString();
                password = etPassword.getText().toString();
                stationNum = etStationNum.getText().toString();

                // Write the settings to the device
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeServer();
                    }
                }).start();

                Toast.makeText(this, "Successfully Registered", Toast.LENGTH_SHORT).show();

                // Reset the temp globals
                globals.registrationID = "N/A";
                globals.registrationPW = "N/A";

                // Add it to the DB
                DBHandler dbHandler = new DBHandler(this, null, null, 1);
                String deviceName = up_dev.getText().toString();


                // Remove previously saved device with same name
                dbHandler.deleteSavedDevice(deviceName);

                // Add the new device
                // The id being written: writeServer stores it in Upload only on its own thread, later.
                deviceInfo device = new deviceInfo(deviceName, id, strip);

                dbHandler.addDevice(device);
            }
        }

        // Cleared on every resume, so a registration is acted on at most once, and not at all if
        // another service is selected.
        globals.regSuccess = false;

    }


    /*去除字符串中的空格、回车、换行符、制表符*/
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_layout:
                // Hide keyboard from mainLayout
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                break;
            case R.id.up_back:
                onBackPressed();
                break;
            case R.id.up_muen:
                PopupMenu popup = new PopupMenu(this, v);
                popup.getMenuInflater().inflate(R.menu.up_item, popup.getMenu());
                popup.setOnMenuItemClickListener(new pop_act());
                popup.show();
                break;
            case R.id.btn_devup:
                System.out.println("up_devup...");
                new AlertDialog.Builder(this).setTitle("Update Firmware")
                        .setMessage("Are you sure to Update Firmware ?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Order matters: the server is started before the update command
                                // is sent, and isoutTimeout is cleared before the watchdog starts,
                                // so the watchdog runs until Server_recv_mk2 sets it.
                                new Thread(new CreateServer()).start();
                                progressDialog.show();
                                isoutTimeout = false;
                                new Thread(new Runnable() {// 起动另一个线程
                                    public void run() {
                                        writeCMD();
                                    }
                                }).start();
                                new Thread(new ServerTimeout_mk2()).start();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            case R.id.btn_save:
                // Id and password lose all whitespace; the station number is taken as typed.
                stationNum = etStationNum.getText().toString();
                id = replaceBlank(etId.getText().toString());
                password = replaceBlank(etPassword.getText().toString());
                // The toast below does not wait for the send, so it appears however the write
                // turns out.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeServer();
                    }
                }).start();
                Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();

                // Reset the temp globals
                globals.registrationID = "N/A";
                globals.registrationPW = "N/A";
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void prodialog(int nmax){
        progressDialog.setMax(nmax);
    }

    /**
     * Ends the device session after a firmware transfer and returns to MainActivity, clearing the
     * activities above it. Only Server_recv_mk2 calls it, and the update button is hidden for WH
     * devices, so udps is set whenever this runs.
     */
    private void BackRoot(){
        if(tcpsk.getIstcpworking())
        {
            tcpsk.setIstcpworking(true);
            tcpsk.endobject();
        }
        tcpsk.endsock();
        udps.setNowstop(false);
        ld.setVer_returnroot(false);
        gup.setLu_isambver(false);
        Intent tosc = new Intent(this, MainActivity.class);
        tosc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tosc);
    }

    /**
     * Loads the firmware image the device asked for into UpdateFilebuffer and returns its length.
     * The name picks the user1 or user2 image, and nuptype picks 1 for WeatherStation, 0 for the
     * default kind and anything else for AMB. On an exception it prints the trace and returns
     * whatever len held, 0 if opening failed.
     */
    private int readUpdateFile() {
        int len = 0;

        try {
            InputStream in;
            // Any name other than "user1.bin" loads a user2 image.
            if(UpdateFilename.equals("user1.bin"))
            {
                System.out.println("user1_upload");
                if(nuptype == 1)
                    in = getResources().openRawResource(R.raw.user1_ws_212);
                else {
                    if(nuptype == 0)
                        in = getResources().openRawResource(R.raw.user1_29_112 );
                    else//amb_upload
                        in = getResources().openRawResource(R.raw.user1_amb_300);
                }
            }
            else
            {
                System.out.println("user2_upload");
                if(nuptype == 1)
                    in = getResources().openRawResource(R.raw.user2_ws_212 );
                else {
                    if(nuptype == 0)
                        in = getResources().openRawResource(R.raw.user2_29_112 );
                    else//amb_upload
                        in = getResources().openRawResource(R.raw.user2_amb_300);
                }
            }

            // The size comes from available(), and one read call fills the buffer.
            len = in.available();
            UpdateFilebuffer = new byte[len];
            in.read(UpdateFilebuffer);
            in.close();

        } catch (Exception excep) {
            excep.printStackTrace();
        }

        return len;
    }

    /**
     * Closes the output, input, client and server socket in that order. Closing mServerSocket
     * makes CreateServer's blocked accept throw, which ends that thread.
     */
    private void CloseConn()
    {
        try {
            // Before a device connects there are no streams, but the server socket still closes.
            if (out != null) out.close();
            if (in != null) in.close();
            if (client != null) client.close();
            if (mServerSocket != null) mServerSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the first cmdlen bytes to the current client; a failure is printed and not passed on,
     * so callers cannot tell it happened.
     */
    public void Server_send(byte[] bytes,int cmdlen)
    {
        try {
            out.write(bytes, 0, cmdlen);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the 11-byte update request: two 0xff header bytes, the command code, a length of 9
     * (the packet minus the header), the phone's IPv4 address, two fixed bytes and a DataToString
     * checksum over the bytes before it.
     */
    public void writeCMD(){
        int cmd_len = 11;
        byte[] command = new byte[cmd_len];
        command[0] = (byte)0xff;
        command[1] = (byte)0xff;
        command[2] = DataToString.CMD_WRITE_UPDATE;
        command[3] = 0x09;
        command[4] = (byte)(ipAddress&0xff);//ip
        command[5] = (byte)((ipAddress >> 8)&0xff);//ip
        command[6] = (byte)((ipAddress >> 16)&0xff);//ip
        command[7] = (byte)((ipAddress >> 24)&0xff);//ip
        command[8] = 0x1b;
        command[9] = 0x58;
        command[10] = (byte) ds.checksum(command,cmd_len-1);
        tcpsk.tcp_send(command,cmd_len);

    }

    /**
     * Builds and sends the settings packet for the selected service, then copies the sent values
     * into Upload so the form shows them next time. Each packet is ff ff, command, length (packet
     * size minus 2), payload and a final checksum from checksum(). Callers run it on worker
     * threads.
     */
    public void writeServer() {
        String server = String.valueOf(spinner.getSelectedItem());
        int packetLength;
        int idLength = id.length();
        int passwordLength = password.length();
        int stationNumLength = stationNum.length();

        // Auto upload is always enabled
        int autoUpLoad = 0x01;

        // Maps spinner position to interval: position 5 ("No Upload") sends 0, and positions 0-4
        // send 1-5.
        int ambinterval_val = amb_spinner.getSelectedItemPosition();
        if(ambinterval_val == 5) {
            ambinterval_val = 0;
        } else {
            ambinterval_val += 1;
        }

        if (server.equals(WUNDERGROUND)) {

            // The fixed bytes are the header pair, command, length, two length prefixes, auto flag
            // and checksum, 8 in all. For id "AB" and password "xyz" the packet is 13 bytes:
            // length byte 11, id at 5-6, password length at 7, password at 8-10, auto flag at 11
            // and checksum at 12.
            packetLength = idLength + passwordLength + 6 + 2;
            byte[] command = new byte[packetLength];
            command[0] = (byte) 0xff;
            command[1] = (byte) 0xff;
            command[2] = 33;
            command[3] = (byte) (packetLength - 2);

            command[4] = (byte) idLength;
            System.arraycopy(id.getBytes(), 0, command, 5, idLength);

            command[5 + idLength] = (byte) passwordLength;
            System.arraycopy(password.getBytes(), 0, command, 6 + idLength, passwordLength);


            command[packetLength - 2] = (byte) autoUpLoad;


            command[packetLength - 1] = (byte) checksum(command, packetLength - 1);
            tcpsk.tcp_send(command,packetLength);
            // Upload is updated as soon as the send is requested, without any reply from the
            // device.
            gup.setLu_id1(id);
            gup.setLu_psw1(password);
            gup.setLu_auto1((byte) autoUpLoad);


        } else if (server.equals(WEATHERCLOUD)) {
            // Same layout as the WUNDERGROUND packet, with command 37, and the values are stored
            // as Upload's second service.
            packetLength = idLength + passwordLength + 6 + 2;
            byte[] command = new byte[packetLength];
            command[0] = (byte) 0xff;
            command[1] = (byte) 0xff;
            command[2] = 37;
            command[3] = (byte) (packetLength - 2);

            command[4] = (byte) idLength;
            System.arraycopy(id.getBytes(), 0, command, 5, idLength);

            command[5 + idLength] = (byte) passwordLength;
            System.arraycopy(password.getBytes(), 0, command, 6 + idLength, passwordLength);

            command[packetLength - 2] = (byte) autoUpLoad;

            command[packetLength - 1] = (byte) checksum(command, packetLength - 1);
            tcpsk.tcp_send(command,packetLength);
            gup.setLu_id2(id);
            gup.setLu_psw2(password);
            gup.setLu_auto2((byte) autoUpLoad);
        } else {
            // Carries only the interval: ff ff, command, length 4, interval, checksum.
            packetLength = 6;
            byte[] command = new byte[packetLength];
            command[0] = (byte) 0xff;
            command[1] = (byte) 0xff;
            command[2] = TCP_sock.CMD_WRITE_AMBWEATHER;
            command[3] = (byte) (packetLength - 2);

            command[4] = (byte) ambinterval_val;

            command[packetLength - 1] = (byte) checksum(command, packetLength - 1);
            tcpsk.tcp_send(command,packetLength);
            gup.setLu_ambinterval(ambinterval_val);
        }
    }

    /**
     * Adds bytes 2 to len-1, skipping the header pair, and keeps the low 8 bits: 0x80 + 0x90 +
     * 0x05 gives 0x115, stored as 0x15. The byte is sign-extended into the int result, and callers
     * cast it back to byte, so the same 8 bits are sent.
     */
    int checksum(byte[] data, int len)
    {
        byte nsum = 0;
        for (int i = 2;i<len;i++) {
            nsum = (byte) (nsum + (data[i] & 0xff));
        }

        return nsum;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        clearText();
        String server = String.valueOf(spinner.getSelectedItem());
        if (WEATHERCLOUD.equals(server)) {
            etId.setText(gup.getLu_id2());
            etPassword.setText(gup.getLu_psw2());
            etStationNum.setText("");
            checkAutoupload.setChecked(gup.getLu_auto2());
            stationNumView.setVisibility(View.GONE);
            up_muen.setVisibility(View.INVISIBLE);
            up_idpswview.setVisibility(View.VISIBLE);
            up_ambview.setVisibility(View.GONE);
            check_view.setVisibility(View.VISIBLE);
            liveDataButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        } else if (WUNDERGROUND.equals(server)) {
            // setFields runs after these Upload values, so a pending registration's id and
            // password take precedence.
            etId.setText(gup.getLu_id1());
            etPassword.setText(gup.getLu_psw1());
            // Set registration ID and PW to saved values (if any)
            setFields();

            etStationNum.setText("");
            checkAutoupload.setChecked(gup.getLu_auto1());
            stationNumView.setVisibility(View.GONE);
            up_muen.setVisibility(View.VISIBLE);
            up_idpswview.setVisibility(View.VISIBLE);
            up_ambview.setVisibility(View.GONE);
            check_view.setVisibility(View.VISIBLE);
            liveDataButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
        } else {
            // Reverses writeServer's mapping: 0 selects "No Upload", 1-5 select positions 0-4, and
            // an out-of-range value is shown as 5.
            int abinval = gup.getLu_ambinterval();
            if(abinval == 0) {
                amb_spinner.setSelection(5);
                checkAutoupload.setChecked(false);
            } else {
                if(abinval > 5 || abinval < 0) {
                    abinval = 5;
                }
                amb_spinner.setSelection(abinval - 1);
                checkAutoupload.setChecked(true);
            }
            stationNumView.setVisibility(View.GONE);
            up_idpswview.setVisibility(View.GONE);
            up_ambview.setVisibility(View.VISIBLE);
            check_view.setVisibility(View.INVISIBLE);
            liveDataButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Handles the popup menu. One item opens the station's WUNDERGROUND dashboard in a browser and
     * the other opens unit settings; it returns true only when it started an activity.
     */
    class pop_act implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean bret = false;
            switch (item.getItemId()) {
                case R.id.up_WuData: {
                    String strupweb = "https://www.wunderground.com/personal-weather-station/dashboard?ID=";
                    String stationId = etId.getText().toString();
                    // An empty id shows a toast and leaves bret false.
                    if (stationId.length() <= 0) {
                        Toast.makeText(UploadMKIIActivity.this, "Wunderground PWS ID is Empty.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Uri uri = Uri.parse(strupweb + stationId);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    bret = true;
                }
                break;
                case R.id.up_UnitSettings:
                    Intent intent = new Intent(UploadMKIIActivity.this, UnitSettingsActivity.class);
                    startActivity(intent);
                    bret = true;
                    break;
            }

            return bret;
        }
    }

    void clearText() {
        etId.setText("");
        etPassword.setText("");
        etStationNum.setText("");
    }

    @Override
    public void onBackPressed() {
        if(!strdev.contains("WH"))
        {
            tcpsk.endsock();
            udps.setNowstop(false);
        }
        gup.setLu_isambver(false);
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
    }

    /**
     * Opens UploadLiveActivity with the form's station id in upper case, so "kxyz12" is passed as
     * "KXYZ12"; an empty id shows a hint instead.
     */
    public void showLive(View v) {
        String stationID = etId.getText().toString();
        String id = stationID.toUpperCase();

        if (id.equals("")) {
            String errorMsg = "Please register this PWS with Wunderground. " +
                    "Then save the provided station ID and password to this PWS";
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, UploadLiveActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    /**
     * Saves the device with the id last written to Upload, not the text in the form, so an id that
     * was typed but not saved is not used. Unlike onResume, it does not first delete an earlier
     * row with the same name.
     */
    public void addToDevices(View v) {
        DBHandler dbHandler = new DBHandler(this, null, null, 1);
        String deviceName = up_dev.getText().toString();
        deviceInfo device = new deviceInfo(deviceName, gup.getLu_id1(), strip);

        String toastText = deviceName + " added";

        if (!gup.getLu_id1().equals("")) {  //implies that device is registered
            dbHandler.addDevice(device);
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }
        else {
            String errorMsg = "Please register this PWS with Wunderground. " +
                    "Then save the provided station ID and password to this PWS";
            Toast.makeText(this, errorMsg,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts RegActivity with the device name; onResume acts on the outcome when
     * globals.regSuccess is true.
     */
    public void registerDevice(View v) {
        Intent intent = new Intent(this, RegActivity.class);
        String deviceName = up_dev.getText().toString();
        intent.putExtra("deviceName", deviceName);
        startActivity(intent);
    }

    /**
     * "N/A" means no pending registration. onResume and the save button reset both globals to it
     * after writing, so the registered values fill the form only until they are saved.
     */
    public void setFields() {
        if (!globals.registrationID.equals("N/A")) {
            etId.setText(globals.registrationID);
            etPassword.setText(globals.registrationPW);
        }
    }


    /*
    判断文件的接收
     */
    public class Server_recv_mk2 implements Runnable {
        /**
         * Serves the firmware image over the connection CreateServer accepted. Each read is
         * decoded as text and checked for keywords in this order: "user" loads the user1 or user2
         * image and replies with its size, "start" sends the first 1024 bytes, "continue" sends
         * the next block or the remainder, "end" posts message 20 and stops, and a read of -1
         * closes the connection.
         */
        @Override
        public void run() {
            try
            {
                byte[] cmd = new byte[1024];
                int iaccum = 0;
                // nFilesize and the block offset iaccum start at 0 for each new connection.
                nFilesize = 0;
                while(true)
                {
                    int nLen = 0;
                    try {
                        nLen = in.read(content);
                        System.out.println("Server_recv...");
                    } catch (Exception except) {
                        System.out.println("Server_recv error...");
                        except.printStackTrace();
                        // A failed read ends the transfer like a closed connection.
                        nLen = -1;
                    }


                        // Every read, even one with no keyword, resets the watchdog.
                        nTimeout_mk2 = 0;
                        // nLen is -1 once the peer has closed the connection
                        String sstr = nLen > 0 ? new String(Arrays.copyOf(content, nLen)) : "";
                    System.out.println(sstr);
                        if (sstr.contains("user")) {
                            if (sstr.contains("user1"))
                                UpdateFilename = "user1.bin";
                            else
                                UpdateFilename = "user2.bin";
                            nFilesize = readUpdateFile();
                            // The size goes out as 4 bytes, low byte first: 2500 (0x09C4) is sent
                            // as C4 09 00 00.
                            cmd[0] = (byte) nFilesize;
                            cmd[1] = (byte) (nFilesize >> 8);
                            cmd[2] = (byte) (nFilesize >> 16);
                            cmd[3] = (byte) (nFilesize >> 24);
                            out.write(cmd, 0, 4);
                            progressDialog.setMax(nFilesize);
                        }

                        if (sstr.contains("start")) {
                            // If the image is shorter than 1024 bytes, copyOfRange pads this first
                            // block with zeros.
                            cmd = Arrays.copyOfRange(UpdateFilebuffer, iaccum, iaccum + 1024);
                            out.write(cmd, 0, 1024);
                            iaccum += 1024;
                            progressDialog.setProgress(iaccum);
                        }

                        if (sstr.contains("continue")) {

                            // Worked case for 2500 bytes: "start" sends 0-1023; the first
                            // "continue" sees 1476 left and sends 1024-2047; the next sees 452
                            // left and sends 2048-2499, leaving iaccum at 2500.
                            if ((nFilesize - iaccum) > 1024) {
                                cmd = Arrays.copyOfRange(UpdateFilebuffer, iaccum, iaccum + 1024);
                                out.write(cmd, 0, 1024);
                                iaccum += 1024;

                            } else {
                                System.out.println("send all.");
                                cmd = Arrays.copyOfRange(UpdateFilebuffer, iaccum, nFilesize);
                                Server_send(cmd, nFilesize - iaccum);
                                iaccum += nFilesize - iaccum;
                            }
                            progressDialog.setProgress(iaccum);
                        }
                        if (sstr.contains("end")) {
                            handler.sendEmptyMessage(20);
                            Thread.sleep(1500);
                            break;
                        }
                        if (nLen == -1) {
                            CloseConn();
                            break;
                        }
                }
                // Setting isoutTimeout stops the watchdog loop. CloseConn then also closes the
                // server socket, which ends CreateServer, before BackRoot returns to MainActivity.
                progressDialog.dismiss();
                isoutTimeout = true;
                CloseConn();
                BackRoot();
            System.out.println("Server_recv_mk2 end...");
            }catch (Exception ex) {
                System.out.println("Server_recv_mk2 end...");
                ex.printStackTrace();
            }
        }
    }


    /*
    开启SERVER读数据端口
     */
    public class CreateServer implements Runnable {

        /**
         * Listens on port 7000 and, for each accepted connection, replaces the shared client, in
         * and out fields and starts a new Server_recv_mk2 thread. The loop ends only when the
         * socket throws, for example when CloseConn closes mServerSocket during accept, which
         * clears isserverok.
         */
        @Override
        public void run() {
            try
            {
                mServerSocket = new ServerSocket(7000);
                System.out.println("CreateServer start...");
                isserverok = true;
                client = null;
                while (true) {
                    client = mServerSocket.accept();
                    out = new DataOutputStream(client.getOutputStream());
                    in = new DataInputStream(client.getInputStream());
                    System.out.println("mServerSocket.accept()...");
                    new Thread(new Server_recv_mk2()).start();
                }
            } catch (Exception ex) {
            isserverok = false;
            System.out.println("CreateServer end...");
                ex.printStackTrace();
            }
        }
    }
    /*
    判断UPDATE FIRMWARE超时的处理
     */
    public class ServerTimeout_mk2 implements Runnable {
        /**
         * Watchdog for an update. It counts half-second ticks, and once nTimeout_mk2 passes 240
         * (about 120 s with no read resetting it) it closes the connection and dismisses the
         * dialog. It exits without closing anything when isoutTimeout becomes true.
         */
        @Override
        public void run() {
            nTimeout_mk2 = 0;
            while (isoutTimeout==false) {
                if(nTimeout_mk2<=240) {

                    nTimeout_mk2++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    CloseConn();
                    progressDialog.dismiss();
                    System.out.println("isoutTimeout end...");
                    return;
                }
            }
            System.out.println("isoutTimeout end...");
        }
    }
}
