// Stand-in for the Android support library's preference PreferenceManager (served only as an
// AAR): the same default preferences file that the framework's preference screens write.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
