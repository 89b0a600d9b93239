/*
 * Shows the touched point's y value with one decimal, so 12.34 appears as "12.3". The layout
 * passed in must contain a TextView with id tvContent, which is looked up once when the view is
 * built.
 */
package com.drasaria.newnettool.util;

import android.content.Context;
import android.widget.TextView;

import com.drasaria.newnettool.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 显示图表上被触摸的点的值
 */
public class YourMarkerView extends MarkerView {

    private final TextView tvContent;

    public YourMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(String.format("%.1f", e.getY()));
    }
}
