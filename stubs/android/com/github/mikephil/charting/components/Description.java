// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public void setText(String text) { this.text = text; }
}
