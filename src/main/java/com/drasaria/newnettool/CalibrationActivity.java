package com.drasaria.newnettool;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Sock.ByteUtil;
import com.drasaria.newnettool.Sock.Calibration;
import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.TCP_sock;

import java.util.Arrays;

public class CalibrationActivity extends Activity {

    private DataToString ds = new DataToString();
    private Calibration cal = new Calibration();

    private Handler handler;

    private EditText c_1wm2;
    private EditText c_srg;
    private EditText c_uvg;
    private EditText c_wg;
    private EditText c_rg;
    private EditText c_intemp;
    private EditText c_inhumi;
    private EditText c_abs;
    private EditText c_rel;
    private EditText c_outemp;
    private EditText c_outhumi;
    private EditText c_dir;

    private TextView cu_intemp;
    private TextView cu_abs;
    private TextView cu_rel;
    private TextView cu_outemp;

    private TextView c_back;
    private Button cal_reset;
    private Button cal_save;

    /**
     * tempunit and pressunit are set only in getUnit, and checkval converts input using them.
     */
    private int tempunit;
    private int pressunit;

    /**
     * Index map, all scaled integers: 0 is 1 W/m2 in tenths, 1 to 4 are the solar, UV, wind and
     * rain gains in hundredths, 5 and 6 are the in and out temperatures in tenths of a degree C, 7
     * and 8 are the absolute and relative pressures in tenths of hPa, 9 and 10 are the in and out
     * humidity, and 11 is the wind direction.
     */
    int val [] = new int[12];
    /**
     * Scratch for the two temperatures, later reused for the two pressures before conversion.
     */
    double fval [] = new double[2];

    private TCP_sock tcpsk;

    private ByteUtil g_bu = new ByteUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);

        c_1wm2 = (EditText) findViewById(R.id.c_1wm2);
        c_1wm2.clearFocus();
        c_srg  = (EditText) findViewById(R.id.c_srg);
        c_uvg  = (EditText) findViewById(R.id.c_uvg);
        c_wg   = (EditText) findViewById(R.id.c_wg);
        c_rg   = (EditText) findViewById(R.id.c_rg);
        c_intemp  = (EditText) findViewById(R.id.c_intemp);
        c_inhumi  = (EditText) findViewById(R.id.c_inhumi);
        c_abs     = (EditText) findViewById(R.id.c_abs);
        c_rel     = (EditText) findViewById(R.id.c_rel);
        c_outemp  = (EditText) findViewById(R.id.c_outemp);
        c_outhumi = (EditText) findViewById(R.id.c_outhumi);
        c_dir     = (EditText) findViewById(R.id.c_dir);

        cu_intemp = (TextView) findViewById(R.id.cu_intemp);
        cu_abs = (TextView) findViewById(R.id.cu_abs);
        cu_rel = (TextView) findViewById(R.id.cu_rel);
        cu_outemp = (TextView) findViewById(R.id.cu_outemp);

        c_back = (TextView) findViewById(R.id.c_back);
        c_back.setOnClickListener(new back_act());
        cal_save = (Button) findViewById(R.id.cal_save);
        cal_save.setOnClickListener(new cal_save_act());
        cal_reset = (Button) findViewById(R.id.cal_reset);
        cal_reset.setOnClickListener(new cal_reset_act());

        showcalbra();

        getUnit();

        // No message is handled; the handler exists only to be passed to TCP_sock.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                }

                return;
            }

        };

        tcpsk = new TCP_sock("127.0.0.1", 45000, handler);


    }

    public class back_act implements View.OnClickListener {
        public void onClick(View view) {
            onBackPressed();
        }
    }
    /**
     * The values written here match the defaults named in checkval's error dialogs, and all lie
     * inside its ranges, so a reset always passes validation.
     */
    public void Resetcalval(){
        c_1wm2.setText("126.7");
        c_srg.setText("1.00");
        c_uvg.setText("1.00");
        c_wg.setText("1.00");
        c_rg.setText("1.00");
        c_intemp.setText("0");
        c_inhumi.setText("0");
        c_abs.setText("0");
        c_rel.setText("0");
        c_outemp.setText("0");
        c_outhumi.setText("0");
        c_dir.setText("0");
    }
    public void showcalbra(){
        c_1wm2.setText(ds.Cal1wm2(cal.getCr_1wm2_val()));
        c_srg.setText(ds.Calgain(cal.getCr_solar_gain()));
        c_uvg.setText(ds.Calgain(cal.getCr_uv_gain()));
        c_wg.setText(ds.Calgain(cal.getCr_wind_gain()));
        c_rg.setText(ds.Calgain(cal.getCr_rain_gain()));
        c_intemp.setText(ds.ToTemp(cal.getCr_intemp_val(),2));
        c_inhumi.setText(ds.ToInt(cal.getCr_inhumi_val(), 3));
        c_abs.setText(ds.ToPressure(cal.getCr_abs_val(), 1));
        c_rel.setText(ds.ToPressure(cal.getCr_rel_val(), 1));
        c_outemp.setText(ds.ToTemp(cal.getCr_outtemp_val(), 2));
        c_outhumi.setText(ds.ToInt(cal.getCr_outhumi_val(),3));
        c_dir.setText(ds.ToInt(cal.getCr_windir_val(), 3));
    }
    public class cal_reset_act implements View.OnClickListener {
        /**
         * Unlike save, this calls set_calibration directly on the main thread after writing the
         * defaults.
         */
        public void onClick(View view) {
            Resetcalval();
            set_calibration();
            Toast.makeText(CalibrationActivity.this, "Success", Toast.LENGTH_SHORT).show();
        }
    }

    public class cal_save_act implements View.OnClickListener {
        public void onClick(View v) {
            // set_calibration runs on a worker thread here. The toast is shown at once and does
            // not wait for the send. The fields are checked here first, so that an error dialog
            // is shown from the main thread, and no success is shown for fields that fail.
            if (checkval()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        set_calibration();
                    }
                }).start();
                Toast.makeText(CalibrationActivity.this, "Success", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * In both packets the byte after the command equals the total size minus 2: 21 bytes gives
     * 0x13 and 15 bytes gives 0x0D. The last byte is a checksum over the bytes before it.
     */
    public void set_calibration(){

        byte [] cal = new byte[21];
        cal[0] = (byte)0xFF;
        cal[1] = (byte)0xFF;
        cal[2] = (byte)DataToString.CMD_WRITE_CALIBRATION;
        cal[3] = (byte)0x13;

        if (checkval()){
            // Calibration payload: in temp in 4-5, in humidity in 6, absolute pressure in 7-10,
            // relative pressure in 11-14, out temp in 15-16, out humidity in 17, wind direction in
            // 18-19. This order differs from the val indexes.
            System.arraycopy(ds.DatatoByte(val[5], 2), 0, cal, 4, 2);
            // The byte cast keeps the low 8 bits, so a humidity of -10 is stored as 0xF6.
            cal[6] = (byte)val[9];
            System.arraycopy(ds.DatatoByte(val[7], 4), 0, cal, 7, 4);
            System.arraycopy(ds.DatatoByte(val[8], 4), 0, cal, 11, 4);
            System.arraycopy(ds.DatatoByte(val[6], 2), 0, cal, 15, 2);
            cal[17] = (byte)val[10];
            System.arraycopy(ds.DatatoByte(val[11], 2), 0, cal, 18, 2);
            // The checksum is given the 20 bytes before its own slot, so it does not cover itself.
            cal[20] = (byte)ds.checksum(cal, 20);



            // Debug dump only. The & 0xff turns a signed byte into 0 to 255, so 0xF6 prints as F6
            // with int 246 rather than -10.
            for(int i=0; i<21; i++){
                int hex = cal[i] & 0xff;
                String ah = Integer.toHexString(hex);
                if (ah.length() == 1) {
                    ah = '0'+ ah;
                }
                System.out.println("CALIBRATION["+i+"]: "+ ah.toUpperCase()+ "           int: "+ Integer.valueOf(ah, 16));
            }
            tcpsk.tcp_send(cal, cal.length);

            // The stored values are decoded from the bytes just packed, so Calibration holds what
            // was sent after any truncation by the byte casts.
            Calibration.setCr_intemp_val(g_bu.hex2toshort(Arrays.copyOfRange(cal, 4, 6)));
            Calibration.setCr_inhumi_val(cal[6]);
            Calibration.setCr_abs_val(g_bu.hex2toshort(Arrays.copyOfRange(cal, 7, 11)));
            Calibration.setCr_rel_val(g_bu.hex2toshort(Arrays.copyOfRange(cal, 11, 15)));
            Calibration.setCr_outtemp_val(g_bu.hex2toshort(Arrays.copyOfRange(cal, 15, 17)));
            Calibration.setCr_outhumi_val(cal[17]);
            Calibration.setCr_windir_val(g_bu.hex2toshort(Arrays.copyOfRange(cal, 18, 20)));

            // The variable is reused for the gain packet; the calibration packet was already
            // handed to tcp_send.
            cal = new byte[15];
            cal[0] = (byte)0xFF;
            cal[1] = (byte)0xFF;
            cal[2] = (byte)DataToString.CMD_WRITE_GAIN;
            cal[3] = (byte)0x0D;

            // Gain payload order is 1 W/m2, then UV (val[2]), then solar (val[1]), then wind and
            // rain. The decode below mirrors this same order.
            System.arraycopy(ds.DatatoByte(val[0], 2), 0, cal, 4, 2);
            System.arraycopy(ds.DatatoByte(val[2], 2), 0, cal, 6, 2);
            System.arraycopy(ds.DatatoByte(val[1], 2), 0, cal, 8, 2);
            System.arraycopy(ds.DatatoByte(val[3], 2), 0, cal, 10, 2);
            System.arraycopy(ds.DatatoByte(val[4], 2), 0, cal, 12, 2);
            cal[14] = (byte)ds.checksum(cal, 14);

            for(int i=0; i<15; i++){
                int hex = cal[i] & 0xff;
                String ah = Integer.toHexString(hex);
                if (ah.length() == 1) {
                    ah = '0'+ ah;
                }
                System.out.println("GAIN["+i+"]: "+ ah.toUpperCase()+ "           int: "+ Integer.valueOf(ah, 16));
            }

            tcpsk.tcp_send(cal, cal.length);

            Calibration.setCr_1wm2_val(g_bu.hex2toshort(Arrays.copyOfRange(cal, 4, 6)));
            Calibration.setCr_uv_gain(g_bu.hex2toshort(Arrays.copyOfRange(cal, 6, 8)));
            Calibration.setCr_solar_gain(g_bu.hex2toshort(Arrays.copyOfRange(cal, 8, 10)));
            Calibration.setCr_wind_gain(g_bu.hex2toshort(Arrays.copyOfRange(cal, 10, 12)));
            Calibration.setCr_rain_gain(g_bu.hex2toshort(Arrays.copyOfRange(cal, 12, 14)));


        }


    }

    /**
     * Returns true only when every field parses and falls within its range. Groups are checked in
     * order, and only the first failing group's dialog is shown.
     */
    public boolean checkval(){

        boolean flag = false;

        try {

            // The (int) cast truncates toward zero, e.g. a gain of 1.234 becomes 123.4 and is
            // stored as 123.
            val[0] = (int)(Double.parseDouble(c_1wm2.getText().toString())*10);
            val[1] = (int)(Double.parseDouble(c_srg.getText().toString())*100);
            val[2] = (int)(Double.parseDouble(c_uvg.getText().toString())*100);
            val[3] = (int)(Double.parseDouble(c_wg.getText().toString())*100);
            val[4] = (int)(Double.parseDouble(c_rg.getText().toString())*100);

            fval[0] = Double.parseDouble(c_intemp.getText().toString());
            fval[1] = Double.parseDouble(c_outemp.getText().toString());
            // Temperatures are kept in tenths of a degree C. Fahrenheit input is an offset, so it
            // is divided by 1.8 with no 32 shift and rounded, e.g. 18 -> 100 and -1 -> -6.
            if(tempunit == DataToString.TEMP_UNIT_C){
                // The Celsius branch truncates instead of rounding, e.g. 2.35 gives 23.
                val[5] = (int)(fval[0]*10);
                val[6] = (int)(fval[1]*10);
            }else{
                val[5] = (int)Math.round(fval[0]/1.8*10);
                val[6] = (int)Math.round(fval[1]/1.8*10);
            }

            fval[0] = Double.parseDouble(c_abs.getText().toString());
            fval[1] = Double.parseDouble(c_rel.getText().toString());
            // Pressure is kept in tenths of hPa. inHg is multiplied by 33.86388 (23.62 -> 7999),
            // and any pressunit other than 0 or 1 is treated as mmHg and multiplied by 1.33322
            // (7.5 -> 100), both rounded.
            if(pressunit == DataToString.BARO_UNIT_HPA){
                // hPa input is truncated the same way, e.g. 12.34 gives 123.
                val[7] = (int)(fval[0]*10);
                val[8] = (int)(fval[1]*10);
            }else if(pressunit == DataToString.BARO_UNIT_INHG){
                val[7] = (int)Math.round(fval[0]*33.86388*10);
                val[8] = (int)Math.round(fval[1]*33.86388*10);
            }else{
                val[7] = (int)Math.round(fval[0]*1.33322*10);
                val[8] = (int)Math.round(fval[1]*1.33322*10);
            }

            // These fields accept whole numbers only; "1.5" throws here and ends in the Input
            // Error dialog.
            val[9] = Integer.parseInt(c_inhumi.getText().toString());
            val[10] = Integer.parseInt(c_outhumi.getText().toString());
            val[11] = Integer.parseInt(c_dir.getText().toString());

            // 10 to 10000 tenths is 1.0 to 1000.0 W/m2, and the gain bound of 10 to 500 hundredths
            // is 0.10 to 5.00.
            if (val[0] < 10 || val[0] > 10000) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("1w/m2 \n Range: 1.0 to 1000.0 \n Default: 126.7").setPositiveButton("OK", null).show();
                flag = false;
            }
            else if (val[1] < 10 || val[1] > 500 || val[2] < 10 || val[2] > 500 ||
                    val[3] < 10 || val[3] > 500 || val[4] < 10 || val[4] > 500 ) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("Gain \n Range: 0.10 to 5.00 \n Default: 1.00").setPositiveButton("OK", null).show();
                flag = false;
            }else if (val[5] < -100 || val[5] > 100 || val[6] < -100 || val[6] > 100) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("Temperature\n Range: -10\u00B0C/-18\u00B0F to 10\u00B0C/18\u00B0F\n Default: 0.0").setPositiveButton("OK", null).show();
                flag = false;
            }else if (val[7] < -8000 || val[7] > 8000 || val[8] < -8000 || val[8] > 8000) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("Pressure\n Range: -800hpa/-23.62inhg/-601.50mmhg to 800hpa/23.62inhg/601.50mmhg\n Default: 0.00").setPositiveButton("OK", null).show();
                flag = false;
            }else if (val[9] < -10 || val[9] > 10 || val[10] < -10 || val[10] > 10) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("Humidity\n Range: -10% to 10%\n Default: 0").setPositiveButton("OK", null).show();
                flag = false;
            }else if (val[11] < -180 || val[11] > 180) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("WindDir \n Range: -180 to 180 \n Default: 0").setPositiveButton("OK", null).show();
                flag = false;
            }else{
                flag = true;
            }

        }catch(Exception e){
            // Any exception, including an empty field or text that is not a number, lands here and
            // reports a generic input error.
            e.printStackTrace();

            new AlertDialog.Builder(this).setTitle("Error").setMessage("Input Error.").setPositiveButton("OK", null).show();

            flag = false;
        }

        return flag;
    }

    /**
     * Every temperature unit other than Celsius is labelled °F. The pressure branches mirror
     * checkval, so a pressunit other than hPa or inHg shows mmhg and is converted as mmHg.
     */
    public void getUnit(){

        tempunit = ds.getTempunit();
        pressunit = ds.getPressureunit();

        if(tempunit == DataToString.TEMP_UNIT_C){
            cu_intemp.setText(" \u00B0C");
            cu_outemp.setText(" \u00B0C");
        }else{
            cu_intemp.setText(" \u00B0F");
            cu_outemp.setText(" \u00B0F");
        }
        if(pressunit == DataToString.BARO_UNIT_HPA){
            cu_abs.setText(" hpa");
            cu_rel.setText(" hpa");
        }else if(pressunit == DataToString.BARO_UNIT_INHG){
            cu_abs.setText(" inhg");
            cu_rel.setText(" inhg");
        }else{
            cu_abs.setText(" mmhg");
            cu_rel.setText(" mmhg");
        }

    }
}
