/*
 * Draws a grey full ring, then a blue arc from the top covering value times 3.6 degrees, then the
 * percentage centred in the view. setValue clamps the number and asks for a redraw through
 * postInvalidate, which may be called off the UI thread.
 */
package com.prirelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring filled to value percent (0..100), with the number in its middle.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        // Clamps so the arc never exceeds a full circle: setValue(150) stores 100 and setValue(-5)
        // stores 0.
        this.value = Math.max(0, Math.min(100, value));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side but at least 3 px, and the oval is inset by
        // one stroke inside the centred square; a 200x100 view gives size 100, stroke 10 and an
        // oval from (60,10) to (140,90).
        float stroke = Math.max(3, size / 10f);
        float left = (getWidth() - size) / 2 + stroke, top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFCCCCCC);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF1E6FD9);
        // -90 starts at twelve o'clock; value 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, value * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4);
        // The baseline is moved down by size/12 so the text sits near the vertical middle rather
        // than above it.
        canvas.drawText(value + "%", getWidth() / 2f, getHeight() / 2f + size / 12, paint);
    }
}
