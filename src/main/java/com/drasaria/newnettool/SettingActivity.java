/*
 * Settings screen that loads a sensor type, radio frequency, time zone and a date and time from a
 * Setting object into three spinners and two text views, and lets the user change them through
 * pickers. Saving encodes the choices into a 12-byte frame and sends it through a TCP_sock on a
 * worker thread, then writes the sent values back into the same Setting. Timestamps are whole
 * seconds, and text is formatted and parsed in GMT, so the shown date and time are the timestamp's
 * UTC wall clock. onCreate must run first, because onClick and set_setting rely on the views, the
 * socket and the picker fields it sets up.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.Setting;
import com.drasaria.newnettool.Sock.TCP_sock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One onClick handles the back, save, date and time views, told apart by view id.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private List<String> unitList = new ArrayList<String>();
    private Spinner s_sen, s_fre, s_tz;
    private ArrayAdapter<String> adapter;
    private Setting sett = new Setting();
    private DataToString ds = new DataToString();
    private  TextView s_date,s_time,s_back;
    private TCP_sock tcpsk;
    private Handler  handler;
    private Button s_save;
    /**
     * year to minute hold the current picker values: onCreate seeds them from the stored
     * timestamp, the listeners overwrite them, and each new dialog opens at them.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Holds whichever list was built last in onCreate; each adapter keeps its own array.
     */
    String[] arr ;
    /**
     * Updates the shared fields so the next dialog reopens at the chosen time, and updates s_time,
     * the text set_setting later parses; minutes are not zero-padded, so 9 and 5 show as "9:5".
     */
    private TimePickerDialog.OnTimeSetListener Timelistener=new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SettingActivity.this.hour=hourOfDay;
            SettingActivity.this.minute=minute;
            updateTime();
        }
        private void updateTime(){
            s_time.setText(hour +":"+minute);
        }

    };
    /**
     * DatePicker months run from 0, and the field keeps that form because DatePickerDialog expects
     * it back; only the label adds 1, so March arrives as 2 and shows as 3.
     */
    private  DatePickerDialog.OnDateSetListener Datelistener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            SettingActivity.this.year = myyear;
            SettingActivity.this.month = monthOfYear;
            SettingActivity.this.day = dayOfMonth;
            updateDate();
        }
        private void updateDate(){
            s_date.setText(year+"-"+(month+1)+"-"+day);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        s_sen = findViewById(R.id.s_sen);
        s_fre = findViewById(R.id.s_fre);
        s_tz = findViewById(R.id.s_tz);
        s_back = findViewById(R.id.s_back);
        s_back.setOnClickListener(this);
        s_save = findViewById(R.id.s_save);
        s_save.setOnClickListener(this);

        //sensor type
        arr = new String[]{" WH24"," WH65"};
        // The spinner position, not the text, is what gets sent, so the order of these entries is
        // part of the frame format.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_sen.setAdapter(adapter);

        //wireless frequency
        arr = new String[]{" RFM433M"," RFM868M"," RFM915M"};
        // Positions here become frame byte 4, so reordering the entries changes what each choice
        // sends.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_fre.setAdapter(adapter);

        //GMT
        arr = new String[]{
                "(UTC-12:00)International Date Line West",    // (GMT-12:00)
                "(UTC-11:00)Samoa",    //            (GMT-11:00)
                "(UTC-11:00)Coordinated Universal Time-11",    //   (GMT-11:00)
                "(UTC-10:00)Aleutian Islands",    //     (GMT-10:00)
                "(UTC-10:00)Hawaii",    //           (GMT-10:00)
                "(UTC-09:30)Marquesas Islands",    //          (GMT-09:30)
                "(UTC-09:00)Alaska",    //          (GMT-09:00)
                "(UTC-09:00)Coordinated Universal Time-9",    //   (GMT-09:00)
                "(UTC-08:00)Pacific Time (US & Canada)",   //   (GMT-08:00)
                "(UTC-08:00)Baja California",//      (GMT-08:00)
                "(UTC-08:00)Coordinated Universal Time-8",    //   (GMT-08:00)
                "(UTC-07:00)Chihuahua,La Paz,Mazatlan",    //         (GMT-07:00)
                "(UTC-07:00)Mountain Time (US & Canada)",    //  (GMT-07:00)
                "(UTC-07:00)Arizona",    //            (GMT-07:00)
                "(UTC-06:00)Guadalajara,Mexico City,Monterrey", //       (GMT-06:00)
                "(UTC-06:00)Saskatchewan",    //             (GMT-06:00)
                "(UTC-06:00)Central Time (US & Canada)",    //    (GMT-06:00)
                "(UTC-06:00)Central America",    //(GMT-06:00)
                "(UTC-05:00)Bogota,Lima,Quito",    //         (GMT-05:00)
                "(UTC-05:00)Eastern Time (US & Canada)",    //    (GMT-05:00)
                "(UTC-05:00)Havana",    //            (GMT-05:00)
                "(UTC-05:00)Hayti",    //              (GMT-05:00)
                "(UTC-05:00)Chetumal",    //           (GMT-05:00)
                "(UTC-05:00)Indiana (East)",
                "(UTC-04:30)Caracas",
                "(UTC-04:00)Atlantic Time (Canada)",
                "(UTC-04:00)Cuiaba",
                "(UTC-04:00)Georgetown,La Paz,Manaus,San Juan",
                "(UTC-04:00)Santiago",
                "(UTC-04:00)Asuncion",//(GMT-04:00)
                "(UTC-03:30)Newfoundland",    //(GMT-03:30)
                "(UTC-03:00)Brasilia",//(GMT-03:00)
                "(UTC-03:00)Buenos Aires",    //(GMT-03:00)
                "(UTC-03:00)Greenland",    //(GMT-03:00)
                "(UTC-03:00)Cayenne,Fortaleza",    //(GMT-03:00)
                "(UTC-03:00)Montevideo",    //(GMT-03:00)
                "(UTC-02:00)Coordinated Universal Time-02",    //(GMT-02:00)
                "(UTC-01:00)Cape Verde Is.",    //(GMT-01:00)
                "(UTC-01:00)Azores",    //(GMT-01:00)
                "(UTC)Dublin,Edinburgh,Lisbon,London",    //(GMT)
                "(UTC)Casablanca",    //(GMT)
                "(UTC)Monrovia,Reykjavik",    //(GMT)
                "(UTC)Coordinated Universal Time",    // (GMT)
                "(UTC+01:00)Amsterdam,Berlin,Bern,Rome,Stockholm,Vienna",    //(GMT+01:00)
                "(UTC+01:00)Belgrade,Bratislava,Budapest,Ljubljana,Prague",    //(GMT+01:00)
                "(UTC+01:00)Brussels,Copenhagen,Madrid,Paris",    //(GMT+01:00)
                "(UTC+01:00)Sarajevo,Skopje,Warsaw,Zagreb",    //(GMT+01:00)
                "(UTC+01:00)Windhoek",    //(GMT+01:00)
                "(UTC+01:00)West Central Africa",    //(GMT+01:00)
                "(UTC+02:00)Amman",    //(GMT+02:00)
                "(UTC+02:00)Beirut",    //(GMT+02:00)
                "(UTC+02:00)Damascus",    //(GMT+02:00)
                "(UTC+02:00)Harare,Pretoria",    //(GMT+02:00)
                "(UTC+02:00)Helsinki,Kyiv,Riga,Sofia,Talinn,Vilnius",    //(GMT+02:00)
                "(UTC+02:00)Cairo",    //(GMT+02:00)
                "(UTC+02:00)Athens,Bucharest,Istanbul",    //(GMT+02:00)
                "(UTC+02:00)Jerusalem",    //(GMT+02:00)
                "(UTC+03:00)Baghdad",        //(GMT+03:00)
                "(UTC+03:00)Kuwait,Riyadh",        //(GMT+03:00)
                "(UTC+03:00)Minsk",    //(GMT+03:00)
                "(UTC+03:00)Moscow,St.Petersburg,Volgograd",    //(GMT+03:00)
                "(UTC+03:00)Nairobi",        //(GMT+03:00)
                "(UTC+03:30)Tehran",        //(GMT+03:30)
                "(UTC+04:00)Abu Dhabi,Muscat",        //(GMT+04:00)
                "(UTC+04:00)Yerevan",        //(GMT+04:00)
                "(UTC+04:00)Baku",        //(GMT+04:00)
                "(UTC+04:00)Tbilisi",        //(GMT+04:00)
                "(UTC+04:00)Port Louis",    //  (GMT+04:00)
                "(UTC+04:30)Kabul",        //(GMT+04:30)
                "(UTC+05:00)Tashkent",    //(GMT+05:00)
                "(UTC+05:00)Ekaterinburg",    //(GMT+05:00)
                "(UTC+05:00)Islamabad,Karachi",    //(GMT+05:00)
                "(UTC+05:30)Chennai,Kolkata,Mumbai,New Delhi",    //(GMT+05:30)
                "(UTC+05:30)Sri Jayawardenepura",    //(GMT+05:30)
                "(UTC+05:45)Kathmandu",        //(GMT+05:45)
                "(UTC+06:00)Astana",        //(GMT+06:00)
                "(UTC+06:00)Dhaka",        //(GMT+06:00)
                "(UTC+06:00)Novosibirsk",    //(GMT+06:00)
                "(UTC+06:30)Yangon (Rangoon)",    //(GMT+06:30)
                "(UTC+07:00)Kobdo",        //(GMT+07:00)
                "(UTC+07:00)Krasnoyarsk",    //(GMT+07:00)
                "(UTC+07:00)Bangkok,Hanoi,Jakarta",    //(GMT+07:00)
                "(UTC+08:00)Beijing,Chongqing,Hong Kong,Urumqi",    //(GMT+08:00)
                "(UTC+08:00)Kuala Lumpur,Singapore",    //(GMT+08:00)
                "(UTC+08:00)Perth",        //(GMT+08:00)
                "(UTC+08:00)Taipei",        //(GMT+08:00)
                "(UTC+08:00)Ulaanbaatar",        //(GMT+08:00)
                "(UTC+08:00)Irkutsk",        //(GMT+08:00)
                "(UTC+09:00)Pyongyang",        //(GMT+09:00)
                "(UTC+09:00)Osaka,Sapporo,Tokyo",        //(GMT+09:00)
                "(UTC+09:00)Seoul",        //(GMT+09:00)
                "(UTC+09:00)Yakutsk",        //(GMT+09:00)
                "(UTC+09:30)Adelaide",        //(GMT+09:30)
                "(UTC+09:30)Darwin",        //(GMT+09:30)
                "(UTC+10:00)Brisbane",        //(GMT+10:00)
                "(UTC+10:00)Vladivostok",    //(GMT+10:00)
                "(UTC+10:00)Guam,Port Moresby",    //(GMT+10:00)
                "(UTC+10:00)Hobart",        //(GMT+10:00)
                "(UTC+10:00)Canberra,Melbourne,Sydney",    //(GMT+10:00)
                "(UTC+10:30)Lord Howe Island",    //(GMT+10:30)
                "(UTC+11:00)Magadan",        //(GMT+11:00)
                "(UTC+11:00)Solomon Is.,New Caledonia",    //(GMT+11:00)
                "(UTC+12:00)Auckland,Wellington",    //(GMT+12:00)
                "(UTC+12:00)Fiji",        //(GMT+12:00)
                "(UTC+12:00)Coordinated Universal Time+12",    //       (GMT+12:00)
                "(UTC+12:45)Chatham Islands",    //(GMT+12:45)
                "(UTC+13:00)Nuku'alofa",     //(GMT+13:00)
                "(UTC+14:00)Christmas Island"//(GMT+14:00)
        };
        // The time zone is sent as its position in this list, not as an offset, so entries must
        // keep their order; the last index stays below 128 and fits in one byte.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_tz.setAdapter(adapter);

        //default spinner item
        s_date = findViewById(R.id.s_date);
        s_time =   findViewById(R.id.s_time);
        s_date.setOnClickListener(this);
        s_time.setOnClickListener(this);
        // The stored values are used directly as list positions, matching what set_setting writes
        // back.
        s_sen.setSelection(sett.getSe_ist());
        s_fre.setSelection(sett.getSe_wrf());
        s_tz.setSelection(sett.getSe_timezone());
        // The stored UTC timestamp in seconds becomes two GMT strings, for example 90 seconds
        // gives "00:01" for the time.
        String strdate = timeStamp2Date(String.valueOf(sett.getSe_utc()),"yyyy-MM-dd");
        String strtime = timeStamp2Date(String.valueOf(sett.getSe_utc()),"HH:mm");
        s_date.setText(strdate);
        s_time.setText(strtime);
        // Parsing the GMT text in the default zone makes the Calendar fields equal the GMT wall
        // clock, which is the form the pickers show and the text views hold.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date=sdf.parse(strdate+" "+strtime);
            Calendar cal=Calendar.getInstance();
            cal.setTime(date);
            year=cal.get(Calendar.YEAR);
            month=cal.get(Calendar.MONTH);
            day=cal.get(Calendar.DAY_OF_MONTH);
            hour=cal.get(Calendar.HOUR_OF_DAY);
            minute=cal.get(Calendar.MINUTE);

        } catch (ParseException e) {
            // If parsing fails, the five picker fields keep their initial value of 0.
            e.printStackTrace();
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                }
            }
        };//TCP
        // The socket gets the loopback host, port 45000 and the handler; set_setting sends every
        // frame through this one instance.
        tcpsk = new TCP_sock("127.0.0.1", 45000, handler);

    }

    //button
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.s_back:
                // Back just runs the default back behaviour; nothing is saved.
                SettingActivity.this.onBackPressed();
                break;
            case R.id.s_date:
                // Opens at the shared fields, so a reopened dialog starts at the last pick.
                DatePickerDialog dpd = new DatePickerDialog(this,Datelistener,year,month,day);
                dpd.show();
                break;
            case R.id.s_time:
                TimePickerDialog tpd = new TimePickerDialog(this,Timelistener,hour,minute,true);
                tpd.show();
                break;
            case R.id.s_save:
               // set_setting runs off the main thread because it sends over the socket; it reads
               // the spinners and text views from that thread.
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       set_setting();
                   }
               }).start();
               Toast.makeText(SettingActivity.this,"Success", Toast.LENGTH_SHORT).show();
                break;
                default:break;
        }
    }

    //读取RAW资源文件
    private void printInfoFile(){
        // Reads the raw resource info and prints it line by line to standard output.
        try {
            InputStream inputStream  = this.getResources().openRawResource(R.raw.info);
            BufferedReader bf =  new BufferedReader(new InputStreamReader(inputStream));
            int count = inputStream.available();
            byte[] arrayOfByte = new byte[count];
            inputStream.read(arrayOfByte);
            String inputline;
            while((inputline = bf.readLine())!= null){
                System.out.println(inputline);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
//TIME时间戳转换
    public static String formatGMTUnixTime(long gmtUnixTime, String format) {
        // Adds the default zone's raw offset, which leaves out daylight saving, to the given value
        // and formats it with a formatter in the default zone; format treats the number as
        // milliseconds, so for a UTC+8 zone 28800000 is added.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        TimeZone gmtZone = TimeZone.getDefault();
        //获取当前时区与0时区的offset
        int offset = gmtZone.getRawOffset();
        long time = gmtUnixTime + offset ;
        //格式化时间
        String result = dateFormat.format(time);
        return result;
    }

    /**
     * Turns a seconds timestamp into text by appending "000" to make milliseconds, so "86400"
     * becomes 86400000 ms, one day after the epoch. null, empty and the literal "null" (what
     * String.valueOf gives for a null object) return ""; an empty format falls back to full date
     * and time. Non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    public static String timeStamp2Date(String seconds,String format) {
        String res;
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // This zone ID resolves to GMT, so no device offset is applied.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
        res = sdf.format(new Date(Long.valueOf(seconds+"000")));
        return res;
    }

    /**
     * Reverses timeStamp2Date: parses in GMT and divides the milliseconds by 1000, dropping any
     * remainder. Any failure, including unparseable text or a null format, is printed and gives
     * "".
     */
    public static String date2TimeStamp(String date_str , String format){
        String res;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
            res = String.valueOf(sdf.parse(date_str).getTime() / 1000);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Current time in whole seconds since the epoch, as text.
     */
    public static String timeStamp(){
        String res = String.valueOf(System.currentTimeMillis()/1000);
        return res;
    }

    public void set_setting() {

        // Frame length; data.length below derives from it, so the checksum position moves with it.
        int cmd_le=12;
        // Builds one 12-byte settings frame: bytes 0-3 are the fixed header 0xFF 0xFF 0x31 0x0A,
        // byte 4 the frequency index, byte 5 the sensor index, bytes 6-9 the timestamp, byte 10
        // the time zone index and byte 11 the checksum. The checksum is computed from data.length
        // - 1 = 11 bytes after every other field is filled, so it must stay the last write before
        // sending.
        byte[] data=new byte[cmd_le];
            //head cmd
            data[0] = (byte) 0xFF;
            data[1] = (byte) 0xFF;
            data[2] = (byte) DataToString.CMD_WRITE_SSSS;
            data[3] = (byte) 0x0A;
            //date type
            data[4] = (byte) s_fre.getSelectedItemPosition();
            // Position casts are exact only while each list has fewer than 128 entries.
            data[5] = (byte) s_sen.getSelectedItemPosition();
            //time --用时间戳逆转转化
            String tsp = date2TimeStamp(s_date.getText()+" "+s_time.getText(),"yyyy-MM-dd HH:mm");

            // An empty tsp from a failed parse, or a value above 2147483647 seconds, makes
            // Integer.valueOf throw NumberFormatException on the worker thread before anything is
            // sent.
            int ntsp = Integer.valueOf(tsp);
            // Fills bytes 6 to 9 with the four bytes DatatoByte produces; their order is whatever
            // that method uses.
            System.arraycopy(ds.DatatoByte(ntsp, 4), 0, data, 6, 4);
            System.out.println(tsp);
            //TimeZone
            data[10] = (byte) s_tz.getSelectedItemPosition();
            //Check
            data[11] = (byte)ds.checksum(data, data.length - 1);
            //value send
            tcpsk.tcp_send(data,data.length);
            // Writes the sent values back only after tcp_send returns; the indices are below 128,
            // so the bytes keep their positive values.
            sett.setSe_ist( data[5]);
            sett.setSe_wrf( data[4]);
            sett.setSe_utc(ntsp);
            sett.setSe_timezone(data[10]);
            //测试用打印条
            for(int i=0;i<data.length;i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so 0xFF prints "ff" and not
                // a sign-extended value; one-digit results are padded, so 10 prints "0A" with int
                // 10.
                String k = Integer.toHexString(0xFF & data[i]);
                if(k.length()==1) k = "0" + k;
                System.out.println("testbyte[" + i + "]: " + k.toUpperCase() + "           int: "+ Integer.valueOf(k, 16));
            }
    }
    }
