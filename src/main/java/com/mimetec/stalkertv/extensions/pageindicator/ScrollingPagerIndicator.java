package com.mimetec.stalkertv.extensions.pageindicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import unnamed.PagerIndicatorBinder;

/**
 * A row of dots, one per page, with the current page's dot lit. While the pager scrolls the
 * light moves from the current dot to the next by the scroll offset.
 */
public class ScrollingPagerIndicator extends View {
    private static final int DOT_COLOR = 0x80ffffff;
    private static final int SELECTED_DOT_COLOR = 0xffffffff;

    private final int dotSize;
    private final int spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int dotCount;
    private int currentPosition;
    private float offset;
    private ViewPager pager;
    private PagerIndicatorBinder binder;

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    /**
     * Follows the pager's adapter and pages until detachFromPager(). The pager must have its
     * adapter already.
     */
    public void attachToPager(ViewPager pager) {
        detachFromPager();
        binder = new PagerIndicatorBinder();
        binder.attachToPager(this, pager);
        this.pager = pager;
    }

    public void detachFromPager() {
        if (binder != null) {
            binder.detachFromPager();
            binder = null;
        }
    }

    /**
     * Attaches again to the same pager, so the dots are read anew from its adapter.
     */
    public void reattach() {
        if (binder != null) {
            attachToPager(pager);
        }
    }

    public void setDotCount(int count) {
        dotCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        offset = 0;
        invalidate();
    }

    /**
     * The pager shows page plus offset (0 to 1) of the next one.
     */
    public void onPageScrolled(int page, float offset) {
        currentPosition = page;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, dotCount * (dotSize + spacing) - spacing);
        int height = getPaddingTop() + getPaddingBottom() + dotSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2f;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < dotCount; i++) {
            float light = i == currentPosition ? 1 - offset : i == currentPosition + 1 ? offset : 0;
            paint.setColor((Integer) evaluator.evaluate(light, DOT_COLOR, SELECTED_DOT_COLOR));
            canvas.drawCircle(getPaddingLeft() + i * (dotSize + spacing) + radius, cy, radius, paint);
        }
    }

    /**
     * Binds an indicator to a pager of type T.
     */
    public interface PagerAttacher<T> {
        void attachToPager(ScrollingPagerIndicator indicator, T pager);

        void detachFromPager();
    }
}
