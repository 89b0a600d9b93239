// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { this.position = position; }
}
