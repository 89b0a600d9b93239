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
import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.Livedata;
import com.drasaria.newnettool.Sock.TCP_sock;

import java.util.Arrays;

public class RainActivity extends Activity {
    private TextView r_back,r_unit1,r_unit2,r_unit3,r_unit4;
    private EditText r_rd,r_rw,r_rm,r_ry;
    private Button r_save,r_reset;
    /**
     * Output of checkval in tenths of a millimetre, in the order daily, weekly, monthly, yearly;
     * set_Rain reads it right after a successful check.
     */
    int[] val =new int[4];
    /**
     * Unit code from ds.getRainunit(), compared with DataToString.RAIN_UNIT_MM; any other value is
     * treated as inches.
     */
    int runit;
    private Livedata ld=new Livedata();
    private DataToString ds=new DataToString();
    private ByteUtil g_bu=new ByteUtil();
    private TCP_sock tcpsk;
    private Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rain);

        r_back = (TextView) findViewById(R.id.r_back);
        r_back.setOnClickListener(new back_act());

        r_unit1=(TextView)findViewById(R.id.r_unit1);
        r_unit2=(TextView)findViewById(R.id.r_unit2);
        r_unit3=(TextView)findViewById(R.id.r_unit3);
        r_unit4=(TextView)findViewById(R.id.r_unit4);
        r_rd=(EditText)findViewById(R.id.r_rd);
        r_rw=(EditText)findViewById(R.id.r_rw);
        r_rm=(EditText)findViewById(R.id.r_rm);
        r_ry=(EditText)findViewById(R.id.r_ry);

        r_save = (Button) findViewById(R.id.r_save);
        r_save.setOnClickListener(new r_save_act());

        r_reset = (Button) findViewById(R.id.r_reset);
        r_reset.setOnClickListener(new r_reset_act());

        // Fills the fields and sets runit, which checkval needs before the first save.
        showrain();

        // Every message falls to the default branch, so anything arriving through this handler is
        // ignored.
        handler=new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what){
                    default:
                        break;
                }
            }
        };
        tcpsk= new TCP_sock("127.0.0.1",45000,handler);
    }


    public void showrain(){
        // Each total is turned into text by ds.ToRain, with 1 as the second argument for all four
        // fields.
        r_rd.setText(ds.ToRain(ld.getRa_daily(),1));
        r_rw.setText(ds.ToRain(ld.getRa_weekly(),1));
        r_rm.setText(ds.ToRain(ld.getRa_month(),1));
        r_ry.setText(ds.ToRain(ld.getRa_year(),1));
        runit=ds.getRainunit();
        if (runit==DataToString.RAIN_UNIT_MM) {
            r_unit1.setText(" mm");
            r_unit2.setText(" mm");
            r_unit3.setText(" mm");
            r_unit4.setText(" mm");
        }
        else {
            r_unit1.setText(" inch");
            r_unit2.setText(" inch");
            r_unit3.setText(" inch");
            r_unit4.setText(" inch");
        }
    }

    /**
     * Only the text changes here; the stored totals change when set_Rain sends these zeros.
     */
    public void Resetrainval(){
        r_rd.setText("0");
        r_rw.setText("0");
        r_rm.setText("0");
        r_ry.setText("0");
    }

    public void set_Rain(){
        String hexstr;
        // Packet layout: bytes 0 and 1 hold 0xFF, byte 2 the write-rain command, byte 3 the fixed
        // 0x13, bytes 4 to 19 the four totals at four bytes each, and byte 20 a checksum.
        int cmd_len=21;
        byte []data=new byte[cmd_len];
        data[0]=(byte)0xFF;
        data[1]=(byte)0xFF;
        data[2]=(byte)DataToString.CMD_WRITE_RAINDATA;
        data[3]=(byte)0x13;
        // The header is filled even when the check fails, but then nothing is sent and Livedata
        // keeps its old totals.
        if (checkval()) {
            System.arraycopy(ds.DatatoByte(val[0], 4), 0, data, 4, 4);
            System.arraycopy(ds.DatatoByte(val[1], 4), 0, data, 8, 4);
            System.arraycopy(ds.DatatoByte(val[2], 4), 0, data, 12, 4);
            System.arraycopy(ds.DatatoByte(val[3], 4), 0, data, 16, 4);
            // The checksum is given the array and 20, so it is written only after bytes 0 to 19
            // are final.
            data[20] = (byte) ds.checksum(data, 20);
            // Logs each byte as two upper-case hex digits and its decimal value; for example 0x0A
            // is padded from "a" to 0A and printed with 10.
            for (int i = 0; i < cmd_len; i++) {
                hexstr = Integer.toHexString(data[i] & 0xFF);
                if (hexstr.length() == 1) {
                    hexstr = '0' + hexstr;
                }
                System.out.println("RAINDATA[" + i + "]: " + hexstr.toUpperCase() + "           int: "
                        + Integer.valueOf(hexstr, 16));
            }

            tcpsk.tcp_send(data,cmd_len);

            // Livedata is updated from the packet bytes just sent, read back through hex4toint, so
            // the stored totals are the truncated values; typing 1.25 mm stores 12, not 12.5.
            ld.setRa_daily(g_bu.hex4toint(Arrays.copyOfRange(data,4,8)));
            ld.setRa_weekly(g_bu.hex4toint(Arrays.copyOfRange(data,8,12)));
            ld.setRa_month(g_bu.hex4toint(Arrays.copyOfRange(data,12,16)));
            ld.setRa_year(g_bu.hex4toint(Arrays.copyOfRange(data,16,20)));
        }
    }
    /**
     * Converts the four fields to tenths of a millimetre, whatever unit is shown. For example,
     * 12.3 mm becomes 123, and 1.5 inch becomes 1.5*25.4*10 = 381. The cast truncates toward zero.
     * Text that is not a number shows "Input Error." and returns false.
     */
    public boolean checkval(){
        try {
            if (runit==DataToString.RAIN_UNIT_MM) {
                val[0] = (int) (Double.parseDouble(r_rd.getText().toString()) * 10);
                val[1] = (int) (Double.parseDouble(r_rw.getText().toString()) * 10);
                val[2] = (int) (Double.parseDouble(r_rm.getText().toString()) * 10);
                val[3] = (int) (Double.parseDouble(r_ry.getText().toString()) * 10);
            }
            else {
                val[0]=(int) (Double.parseDouble(r_rd.getText().toString())*25.4*10);
                val[1]=(int) (Double.parseDouble(r_rw.getText().toString())*25.4*10);
                val[2]=(int) (Double.parseDouble(r_rm.getText().toString())*25.4*10);
                val[3]=(int) (Double.parseDouble(r_ry.getText().toString())*25.4*10);
            }
        } catch (NumberFormatException e) {
            new AlertDialog.Builder(this).setTitle("Error").setMessage("Input Error.").setPositiveButton("OK", null).show();
            return false;
        }
        // The accepted range is 0 to 99999 tenths of a millimetre, so 9999.9 mm passes; an inch
        // value of 400 becomes 101600 and is rejected.
        if (val[0]< 0 || val[0]> 99999 || val[1]< 0 || val[1]> 99999 || val[2]< 0 || val[2]> 99999
                || val[3]< 0 || val[3]> 99999) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Rain\n Range: 0 mm/0 inch to 9999.9 mm/393.66\n inch\n")
                    .setPositiveButton("OK", null).show();
            return false;
        }
        return true;
    }

    public class back_act implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            onBackPressed();
        }
    }

    public class r_save_act implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // set_Rain() sends over the socket, so the save runs on its own thread. The fields are
            // checked here first, so that an error dialog is shown from the main thread, and no
            // success is shown for fields that fail.
            Thread tcpthred=new Thread(new Runnable() {
                @Override
                public void run() {
                    set_Rain();
                }
            });
            if (checkval()) {
                tcpthred.start();

                Toast.makeText(RainActivity.this, "Success", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public class r_reset_act implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The fields are set to 0 first, so the set_Rain call that follows checks and sends
            // four zero totals.
            Resetrainval();
            set_Rain();
            Toast.makeText(RainActivity.this, "Success", Toast.LENGTH_SHORT).show();
        }
    }
}
