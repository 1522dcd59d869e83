/*
 * Draws a 270-degree arc whose start angle moves 10 degrees per frame and schedules the next frame
 * about 16 ms later while started. stop() clears the flag, so the next onDraw returns without
 * scheduling and the loop ends.
 */
package com.prirelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading ring: start() shows a turning arc, stop() hides the view.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF1E6FD9);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(GONE);
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // The stroke is a tenth of the shorter side but at least 4 px, and the oval is inset by
        // one stroke on every side so the thick line is not clipped.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, angle, 270, false, paint);
        // Wraps at 360, so after 36 frames the angle is back to 0.
        angle = (angle + 10) % 360;
        // The self-scheduled redraw keeps the animation going only while started, because onDraw
        // returns early otherwise.
        postInvalidateDelayed(16);
    }
}
