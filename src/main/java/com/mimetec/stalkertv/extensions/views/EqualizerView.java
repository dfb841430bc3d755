package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The playing row's mark: three bars of different heights in one colour.
 */
public class EqualizerView extends View {
    private static final float[] HEIGHTS = {0.6f, 1f, 0.4f};
    private final Paint paint = new Paint();

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEqualizerColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (HEIGHTS.length * 2f - 1);
        for (int i = 0; i < HEIGHTS.length; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - HEIGHTS[i]), left + barWidth, getHeight(), paint);
        }
    }
}
