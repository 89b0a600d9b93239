// Stand-in for the Android support library's AppCompatActivity (served only as an AAR): a plain
// framework Activity, which is all the activities here use of it.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
