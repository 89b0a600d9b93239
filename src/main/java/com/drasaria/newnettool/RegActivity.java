/*
 * Runs a station sign-up form: it checks the entered details, builds a GET query to a sign-up web
 * service and shows the reply. The request runs on an Httpconn thread, which reads strregdata, so
 * Checkallval must fill that string first. parseJsonMulti parses the reply into the string fields
 * and then posts code 1 (accepted), 2 (refused) or 3 (failed) to mHandler, so the views change on
 * the main thread. A separate button fills latitude and longitude from the device's last known
 * location.
 */
package com.drasaria.newnettool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Data.globals;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener{

    private EditText reg_email,reg_psw,reg_npsw,reg_sn,reg_la,reg_lo;
    private LinearLayout regLayout;
    private TextView reg_back,reg_tos,reg_req1,reg_req2,reg_req3,reg_req4;
    private CheckBox reg_agree;
    private Button btn_getlalo,btn_regpws;
    private ProgressBar reg_progressBar;
    /**
     * reg_view holds the form, reg_view2 shows an accepted reply and reg_view3 a refused one;
     * mHandler switches between them.
     */
    View reg_view,reg_view2,reg_view3;
    private ScrollView reg_scrollview;
    /**
     * Written off the main thread by parseJsonMulti (strregdata by Checkallval) and read by
     * mHandler once a message arrives.
     */
    private String strgetid, strgetpsw,strjson,strregdata,strres,strrequ;
    private InputMethodManager imm;
    private String strgetreq;
    private LocationManager locationManager;
    private String provider;
    /**
     * Both location permissions, requested together with request code 1 when the location button
     * is tapped without them.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                                           Manifest.permission.ACCESS_COARSE_LOCATION};

    // 检查定位权限
    private boolean checkLocationPermission(){
        int ret = 0;
        // Below API 23 permissions are granted at install, so true is returned at once; otherwise
        // true needs both fine and coarse location granted, and either one missing gives false.
        if(Build.VERSION.SDK_INT < 23){   //判断安卓的版本是否兼容动态申请，如果不兼容默认拥有权限
            return true;
        }else{                            //获取当前权限
            ret = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if(ret==PackageManager.PERMISSION_GRANTED) {     //拥有ACCESS_FINE_LOCATION权限
                ret = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if(ret==PackageManager.PERMISSION_GRANTED){    //拥有ACCESS_COARSE_LOCATION权限
                    return true;
                }else {                                        //失败返回false
                    return false;
                }

            }else {
                return false;
            }

        }
    }
    LocationListener onLocationChange = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Runs on the main thread, so the worker posts only a code; the values the handler shows are
     * in the string fields, which are set before the message is sent.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Code 1 shows the status text together with the new station id and password.
                    reg_req1.setText(strrequ);
                    reg_req2.setText("Station id :"+strgetid);
                    reg_req3.setText("Station password :"+strgetpsw);
                    reg_progressBar.setVisibility(View.GONE);
                    reg_view2.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    // Code 2 means the service answered but refused; its status text goes to
                    // reg_req4.
                    reg_req4.setText(strrequ);
                    reg_progressBar.setVisibility(View.GONE);
                    reg_view3.setVisibility(View.VISIBLE);

                    break;
                case 3:
                    // Code 3 means there was no usable reply; the form is shown again so the user
                    // can retry.
                    Toast.makeText(RegActivity.this, "Request failed.", Toast.LENGTH_LONG).show();
                    reg_progressBar.setVisibility(View.GONE);//隐藏ProgressBar状态条
                    reg_view.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        reg_scrollview = (ScrollView) findViewById(R.id.reg_scrollview);
        reg_email = (EditText) findViewById(R.id.reg_email);
        reg_email.clearFocus();
        reg_psw = (EditText) findViewById(R.id.reg_psw);
        reg_npsw = (EditText) findViewById(R.id.reg_npsw);
        reg_sn = (EditText) findViewById(R.id.reg_sn);
        reg_la = (EditText) findViewById(R.id.reg_la);
        reg_lo = (EditText) findViewById(R.id.reg_lo);
        reg_back = (TextView) findViewById(R.id.reg_back);
        reg_progressBar = (ProgressBar) findViewById(R.id.reg_progressBar);
        reg_view=findViewById(R.id.reg_view);
        reg_view2=findViewById(R.id.reg_view2);
        reg_view3=findViewById(R.id.reg_view3);
        reg_agree = (CheckBox) findViewById(R.id.reg_agree);
        reg_tos = (TextView) findViewById(R.id.reg_tos);
        reg_req1 = (TextView) findViewById(R.id.reg_req1);
        reg_req2 = (TextView) findViewById(R.id.reg_req2);
        reg_req3 = (TextView) findViewById(R.id.reg_req3);
        reg_req4 = (TextView) findViewById(R.id.reg_req4);

        btn_getlalo = (Button) findViewById(R.id.btn_getlalo);
        btn_regpws=(Button) findViewById(R.id.btn_regpws);
        reg_back.setOnClickListener(this);
        btn_getlalo.setOnClickListener(this);
        btn_regpws.setOnClickListener(this);

        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("deviceName");
        // The station name is prefilled from the deviceName extra of the starting intent.
        reg_sn.setText(deviceName);
        regLayout=(LinearLayout)findViewById(R.id.reg_layout);
        regLayout.setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Cleared each time the screen is created, so only a sign-up accepted here sets it true.
        globals.regSuccess=false;

        //设置超文本
        String ss="<a href=\"https://www.wunderground.com/member/registration\">Terms of Service</a>";
        // Html.fromHtml turns the anchor into a link, and LinkMovementMethod makes it open on tap.
        reg_tos.setText(Html.fromHtml(ss));
        reg_tos.setMovementMethod(LinkMovementMethod.getInstance());
        reg_tos.setOnClickListener(this);

        // Both result panels stay hidden until mHandler shows one.
        reg_view2.setVisibility(View.GONE);
        reg_view3.setVisibility(View.GONE);
    }


    public boolean isValidEmail(String email ) {
        // Regex to check a valid e-mail address.
        return email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /**
     * Matches only one or more ASCII letters and digits: Station1 passes, while My Station and an
     * empty name fail.
     */
    public boolean isStationname(String name){
        Pattern p = Pattern.compile("^[A-Za-z0-9]+$");  //只能输入数字和字母
        Matcher m = p.matcher(name);
        return m.matches();
    }

    /**
     * Reads the whole stream in 1024-byte chunks until read returns -1, closes it and decodes the
     * bytes as GBK, so the caller need not close the stream.
     */
    public static String readStream(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return new String(baos.toByteArray(),"gbk");
    }

    /**
     * Expects a top-level PWS_Signup object with four string keys; a missing key or malformed text
     * throws, which is caught, reported as code 3, and makes the method return false.
     */
    private boolean parseJsonMulti(String strResult) {

        boolean result = true;
        try {
            JSONObject jsonObjs = new JSONObject(strResult);

            JSONObject jsonObj = jsonObjs.getJSONObject("PWS_Signup");
            strgetid = jsonObj.getString("Station id");
            strgetpsw = jsonObj.getString("Station password");
            strres = jsonObj.getString("ResponseCode");
            strrequ=jsonObj.getString("Station signup status");
            System.out.println(strgetid);
            // Success is judged by ResponseCode containing 200 as a substring, not by equality.
            if (strres.contains("200")){
                mHandler.sendEmptyMessage(1);
                // The accepted id and password are kept in globals, and regSuccess is set true.
                globals.registrationID=strgetid;
                globals.registrationPW=strgetpsw;
                globals.regSuccess=true;

            }else{
                mHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(3);
            System.out.println("Jsons parse error !");
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    /**
     * Sends the GET built in strregdata and hands a 200 body to parseJsonMulti; a non-200 status
     * or a thrown exception posts code 3, so each of these paths hides the progress bar again.
     */
    public class Httpconn implements Runnable{
        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(strregdata);
                conn = (HttpURLConnection) url.openConnection();
                // 使用GET方法，获取服务器数据
                conn.setRequestMethod("GET");
                // 设置连接超时为5秒
                conn.setConnectTimeout(5000);
                // 不使用缓存
                conn.setUseCaches(false);
                // getResponseCode sends the request and waits for the status; only 200 leads to
                // reading the body.
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    InputStream is = new BufferedInputStream(conn
                            .getInputStream());

                    strjson = readStream(is);
                    parseJsonMulti(strjson);
                }else{
                    mHandler.sendEmptyMessage(3);
                    System.out.println("请求失败！");
                }

            } catch (Exception e) {
                // No answer (no network, refused, timed out): the form comes back with the failure.
                mHandler.sendEmptyMessage(3);
                e.printStackTrace();
            } finally {
                // conn stays null if the URL or openConnection throws, hence the check.
                if (conn != null) {
                    conn.disconnect(); // 断开连接
                }
            }


        }

    }
    /**
     * Returns false, with nothing built, unless the terms box is checked, all six fields are
     * non-empty, the e-mail passes isValidEmail and both passwords are equal; on success
     * strregdata holds the full query for Httpconn.
     */
    private boolean Checkallval(){
        String []strcheck=new String[7];
        strcheck[0]=reg_email.getText().toString();
        strcheck[1]=reg_psw.getText().toString();
        strcheck[2]=reg_npsw.getText().toString();
        strcheck[3]=reg_sn.getText().toString();
        strcheck[4]=reg_la.getText().toString();
        strcheck[5]=reg_lo.getText().toString();

        if (reg_agree.isChecked()) {
            if (!isValidEmail(strcheck[0])||strcheck[0].length()==0||strcheck[1].length()==0||strcheck[2].length()==0
                    ||strcheck[3].length()==0||strcheck[4].length()==0||strcheck[5].length()==0){
                return false;
            }
            if (!strcheck[1].contentEquals(strcheck[2])) {
                return false;

            }
            // e-mail and password may contain characters that are reserved in a query string
            String email, password;
            try {
                email = URLEncoder.encode(reg_email.getText().toString(), "UTF-8");
                password = URLEncoder.encode(reg_psw.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // The system property newnettool.signup.url points a run at another sign-up service.
            strregdata=System.getProperty("newnettool.signup.url", "https://api.wunderground.com/api/YOUR_API_KEY/pwssignup/view.json") + "?lat="
                    + reg_la.getText().toString()
                    + "&lon="
                    + reg_lo.getText().toString()
                    + "&neighborhood="
                    + replaceSpaces(reg_sn.getText().toString())
                    + "&stationtype=other&email="
                    + email
                    + "&password="
                    + password
                    + "&allownews=1";
        }else{
            return false;
        }
        return true;

    }
    /**
     * Replaces each whitespace character on its own, so "My  Stn" becomes My%20%20Stn, and a tab
     * also becomes %20.
     */
    public static String replaceSpaces(String str){
        return str.replaceAll("\\s","%20");
    }

    @Override
    public void onClick(View v) {
        // One listener serves the background layout, the back text, the location button and the
        // register button, told apart by view id.
        switch (v.getId()){
            case R.id.reg_layout:
                // Tapping the background hides the soft keyboard.
                imm.hideSoftInputFromWindow(regLayout.getWindowToken(),0);
                break;
            case R.id.reg_back:
                onBackPressed();
                break;
            case R.id.btn_getlalo:
                // Both location permissions must be granted; otherwise they are requested and this
                // tap does nothing more.
                if( (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)){   //该权限已拥有
                    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                    boolean networkProvider,gpsProvider;
                    networkProvider=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    gpsProvider=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    // If neither network nor GPS location is switched on, the user is sent to the
                    // system location settings instead.
                    if(networkProvider||gpsProvider) {
                        Toast.makeText(RegActivity.this, "Start targeting", Toast.LENGTH_SHORT).show();
                        //获取当前经纬度
                        List<String> providerList = locationManager.getProviders(true);
                        Location location = null;
                        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
                            //如果是GPS
                            provider = LocationManager.GPS_PROVIDER;
                            location = locationManager.getLastKnownLocation(provider);
                            if (location != null) {
                                String s2 = "第一次请求的信息";
                                double latitude = location.getLatitude(); // 纬度
                                double longitude = location.getLongitude(); // 经度
                                reg_la.setText(Double.toString(latitude));
                                reg_lo.setText(Double.toString(longitude));
                                System.out.println(s2);
                                System.out.println(latitude);
                                System.out.println(longitude);

                            }
                        }
                        // Reached with location still null when GPS is not enabled or had no last
                        // fix.
                        if ((location == null) && (providerList.contains(LocationManager.NETWORK_PROVIDER))) {
                            provider = LocationManager.NETWORK_PROVIDER;
                            location = locationManager.getLastKnownLocation(provider);
                            if (location != null) {
                                String s2 = "第2次请求的信息";
                                double latitude = location.getLatitude(); // 纬度
                                double longitude = location.getLongitude(); // 经度
                                reg_la.setText(Double.toString(latitude));
                                reg_lo.setText(Double.toString(longitude));
                                System.out.println(s2);
                                System.out.println(latitude);
                                System.out.println(longitude);
                            }else {
                                String s3 = "Unable to get the current position.";
                                Toast.makeText(this, s3, Toast.LENGTH_LONG).show();
                                System.out.println(s3);
                            }
                        }else if (location == null) {
                            Toast.makeText(RegActivity.this, "Unable to get the current position!", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(this, "Unable to locate. Please turn on Location Services", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }else{    //如果没有该权限
                    Toast.makeText(this, "Unable to locate. Please turn on Location Services", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 1);
                }
                break;
            case R.id.btn_regpws:
                imm.hideSoftInputFromWindow(regLayout.getWindowToken(),0);

                // Checkallval builds strregdata, so it must pass before the thread starts; the
                // form stays hidden until mHandler gets a reply code.
                if (Checkallval()){
                    reg_progressBar.setVisibility(View.VISIBLE);//显示ProgressBar状态条
                    reg_view.setVisibility(View.GONE);
                    Thread t = new Thread(new Httpconn());
                    t.start();      //开启网络线程
                }else{
                    // The same message covers an unchecked terms box, empty fields, a bad e-mail
                    // and unequal passwords.
                    Toast.makeText(this, "Please enter the correct information.", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


}
