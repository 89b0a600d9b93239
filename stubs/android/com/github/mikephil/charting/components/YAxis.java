// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
