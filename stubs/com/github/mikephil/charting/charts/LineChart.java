// Stand-in for the MPAndroidChart chart library (not served by the registry): it keeps what the app
// gives it and draws only a plain placeholder.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {
    private final AxisBase xAxis = new AxisBase();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateX(int durationMillis) {
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }
}
