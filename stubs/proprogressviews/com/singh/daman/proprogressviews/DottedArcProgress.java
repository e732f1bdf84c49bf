// Stand-in for com.singh.daman.proprogressviews.DottedArcProgress (ProProgressViews; not on Maven
// Central): an endless busy sign, a ring of dots with a brighter arc that turns while shown.
package com.singh.daman.proprogressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DottedArcProgress extends View {

    private static final int DOTS = 12;
    private static final int ARC = 4;
    private static final long STEP_MS = 100;

    private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bright = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DottedArcProgress(Context context) {
        this(context, null);
    }

    public DottedArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(Color.LTGRAY);
        bright.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / 6f;
        int head = (int) ((SystemClock.uptimeMillis() / STEP_MS) % DOTS);
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            boolean inArc = (head - i + DOTS) % DOTS < ARC;
            canvas.drawCircle(cx + (float) Math.cos(angle) * (radius - dot),
                    cy + (float) Math.sin(angle) * (radius - dot), dot, inArc ? bright : dim);
        }
        if (isShown()) postInvalidateDelayed(STEP_MS);
    }
}
