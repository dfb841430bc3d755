/*
 * Rewinds in 10-second steps: each press or tap inside the ripple area adds 10 seconds, shows an
 * animated icon and a label with the running total, and reports the total in milliseconds to a
 * RewindListener. RippleView, stretched over the whole button, keeps this state and draws the
 * ripple, while the outer class sizes the button and forwards presses, drags, clicks and cancels
 * to it. Three seconds after the last step the total is committed and everything resets. The
 * reversed flag anchors the ripple at the left edge instead of the right.
 */
package com.mimetec.stalkertv.extensions.views;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mimetec.stalkertv.R;
import unnamed.BaseView;
import unnamed.ScreenUtils;

public class RewindButton extends ConstraintLayout {
    private ImageView icon;
    private RippleView ripple;
    private RewindListener rewindListener;
    private boolean reversed;
    private TextView label;

    public RewindButton(Context context) {
        this(context, null);
    }

    public RewindButton(Context context, AttributeSet attrs) {
        // default style attribute
        this(context, attrs, 2130969048);
    }

    public RewindButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(attrs);
    }

    /**
     * Attributes are read first, then the icon and label layout is inflated, and the ripple is
     * added last so it sits on top and covers the whole button; without an icon attribute
     * iconResId stays -1.
     */
    private void initViews(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RewindButton);
        // The reversed flag and the icon resource are copied to locals before recycle.
        reversed = array.getBoolean(R.styleable.RewindButton_reversed, false);
        int iconResId = array.getResourceId(R.styleable.RewindButton_icon, -1);
        array.recycle();

        inflate(getContext(), R.layout.view_rewind_button, this);

        ripple = new RewindButton.RippleView(getContext());
        ripple.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        ripple.setLayoutParams(params);
        addView(ripple);

        label = findViewById(R.id.label);
        icon = findViewById(R.id.icon);
        icon.setImageResource(iconResId);
    }

    /**
     * Non-reversed buttons pad the left side and reversed ones the right; only the icon gets
     * bottom padding, because the label's bottom takes padTop, which is 0.
     */
    private void applyPadding() {
        int padLeft = !reversed ? (int) getResources().getDimension(R.dimen.rewind_padding_left) : 0;
        int padRight = reversed ? (int) getResources().getDimension(R.dimen.rewind_padding_right) : 0;
        int padTop = 0;
        int padBottom = (int) getResources().getDimension(R.dimen.rewind_padding_bottom);
        icon.setPadding(padLeft, padTop, padRight, padBottom);
        label.setPadding(padLeft, padTop, padRight, padTop);
    }

    /**
     * Clicks go to the ripple because it covers the whole button and lies on top of the icon and
     * label.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        ripple.setOnClickListener(listener);
    }

    public void setOnRewindButtonListener(RewindListener listener) {
        this.rewindListener = listener;
    }

    /**
     * Example: width 1000 and height 600 on a screen 1080 high give a 400-wide button moved down
     * by (1080 - 600) / 2 = 240, which centers it vertically; the padding is applied here, before
     * the next layout.
     */
    public void setupSize(int width, int height) {
        applyPadding();
        getLayoutParams().width = Math.round(width * 0.4f);
        getLayoutParams().height = height;
        setTranslationY((ScreenUtils.getScreenSize().y - height) * 1.f / 2);
        requestLayout();
    }

    public void cancelRewind() {
        ripple.cancelRewind();
    }

    public void onPress(int x, int y) {
        ripple.onPressAt(x, y);
    }

    public void onDrag(int x, int y) {
        ripple.onDragAt(x, y);
    }

    public boolean isRewindVisible() {
        return icon.getVisibility() == View.VISIBLE;
    }

    /**
     * Returning false keeps normal touch dispatch from reaching the ripple or the children;
     * presses and drags come in through onPress and onDrag with screen coordinates instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public interface RewindListener {
        void onRewindProgress(long time);

        void onRewindCommit(long time);
    }

    /**
     * rippling marks an active rewind sequence, rewindSeconds holds its running total, and the
     * animated circle fields feed onDraw.
     */
    class RippleView extends BaseView {

        private AnimationDrawable iconAnimation;
        private ValueAnimator rippleAnimator;
        private Paint paint = new Paint();
        private int alpha = 0;
        private long rewindSeconds = 0;
        private float rippleRadius = 0;
        private float maxRadius = 0;
        private float centerX = 0;
        private float centerY = 0;
        private float circleX = 0;
        private float circleY = 0;
        private boolean rippling;
        private GestureDetector gestureDetector;
        private Handler handler;
        private OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        /**
         * Posted 3 seconds after each step; since every step removes and posts it again, the
         * commit happens 3 seconds after the last step.
         */
        private Runnable hideRunnable = this::commitRewind;

        public RippleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initRipple();
        }

        public RippleView(Context context) {
            this(context, null);
        }

        private void initRipple() {
            if (isInEditMode()) return;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
            handler = new Handler();
            setOnTouchListener(touchListener);
        }

        /**
         * Draws a faint fixed disc of radius maxRadius around the anchor at alpha 40, then the
         * moving ripple circle with its animated alpha.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (rippling) {
                paint.setAlpha(40);
                canvas.drawCircle(centerX, centerY, maxRadius, paint);
                paint.setAlpha(alpha);
                canvas.drawCircle(circleX, circleY, rippleRadius, paint);
            }
        }

        /**
         * A new size moves the anchor, so the center is recomputed and any running ripple is
         * stopped and cleared.
         */
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            updateCenter();
            cancelRippleAnimator();
        }

        /**
         * The anchor is the vertical middle of the left edge when reversed and of the right edge
         * otherwise; the reach is the full width.
         */
        private void updateCenter() {
            centerX = reversed ? 0 : getWidth();
            centerY = getHeight() / 2;
            maxRadius = getWidth();
        }

        private void cancelRippleAnimator() {
            if (rippleAnimator == null) return;
            rippleAnimator.end();
            rippleRadius = 0;
            invalidate();
        }

        /**
         * Over 700 ms the circle grows from radius 100 to maxRadius, fades from alpha 90 to 40 and
         * glides from the touch point to the anchor. A previous animator is ended first so only
         * one animator writes the circle fields.
         */
        private void animateRipple(float x, float y) {
            PropertyValuesHolder holderRadius = PropertyValuesHolder.ofFloat("radius", 100f, maxRadius);
            PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofInt("paintAlpha", 90, 40);
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("circleX", x, centerX);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("circleY", y, centerY);

            if (rippleAnimator != null) {
                rippleAnimator.end();
            }

            rippleAnimator = new ValueAnimator();
            rippleAnimator.setValues(holderRadius, holderAlpha, holderX, holderY);
            rippleAnimator.setDuration(700);
            rippleAnimator.addUpdateListener(animation -> {
                onRippleUpdate(animation);
            });
            rippleAnimator.start();
        }

        private void onRippleUpdate(ValueAnimator animation) {
            rippleRadius = (float) animation.getAnimatedValue("radius");
            alpha = (int) animation.getAnimatedValue("paintAlpha");
            circleX = (float) animation.getAnimatedValue("circleX");
            circleY = (float) animation.getAnimatedValue("circleY");
            invalidate();
        }

        /**
         * The icon's drawable must be an AnimationDrawable, since it is cast to one here.
         */
        private void startIconAnimation() {
            iconAnimation = (AnimationDrawable) icon.getDrawable();
            iconAnimation.start();
        }

        /**
         * Reports the total in milliseconds, so 30 seconds become 30000, then hides everything; a
         * listener must be set before any rewind starts, as it is called without a check.
         */
        private void commitRewind() {
            rewindListener.onRewindCommit(rewindSeconds * 1000);
            resetRipple();
        }

        private void resetRipple() {
            if (iconAnimation != null) {
                iconAnimation.stop();
            }
            icon.setVisibility(GONE);
            label.setVisibility(GONE);
            rippling = false;
            rewindSeconds = 0;
            invalidate();
        }

        /**
         * Each step adds 10 seconds: a second step makes rewindSeconds 20, shows 20 followed by
         * the rewind_seconds string and reports 20000 ms.
         */
        private void startRewind(float x, float y) {
            animateRipple(x, y);
            rewindSeconds = rewindSeconds + 10;
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            label.setText(rewindSeconds + getContext().getString(R.string.rewind_seconds));
            handler.removeCallbacks(hideRunnable);
            rewindListener.onRewindProgress(rewindSeconds * 1000);
            handler.postDelayed(hideRunnable, 3000);
        }

        /**
         * Inside means closer to the anchor than maxRadius minus 100. Example: width 400 and
         * height 600 put a non-reversed anchor at (400, 300), so (150, 300) lies 250 away and
         * counts, while (100, 300) lies exactly 300 away and does not.
         */
        private boolean isInsideRipple(float x, float y) {
            float dist = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
            return dist < maxRadius - 100f;
        }

        /**
         * Dropping the pending commit means nothing is reported to the listener for this sequence.
         */
        void cancelRewind() {
            handler.removeCallbacks(hideRunnable);
            resetRipple();
        }

        /**
         * Reversed buttons keep the screen x as is, others subtract the button's x; y always
         * subtracts the button's y, which includes the translation set in setupSize.
         */
        private Point toLocalPoint(int screenX, int screenY) {
            int localX = reversed ? screenX : screenX - (int) RewindButton.this.getX();
            int localY = screenY - (int) RewindButton.this.getY();
            return new Point(localX, localY);
        }

        /**
         * A press inside the area starts a sequence or adds a step to one, and restarts the icon
         * animation.
         */
        void onPressAt(int screenX, int screenY) {
            Point point = toLocalPoint(screenX, screenY);
            int x = point.x;
            int y = point.y;
            if (isInsideRipple(x, y)) {
                rippling = true;
                startRewind(x, y);
                startIconAnimation();
            }
        }

        /**
         * Drags only add steps while a sequence is active, so a drag alone never starts one.
         */
        void onDragAt(int screenX, int screenY) {
            Point point = toLocalPoint(screenX, screenY);
            int x = point.x;
            int y = point.y;
            if (rippling && isInsideRipple(x, y)) {
                startRewind(x, y);
            }
        }

        /**
         * Single taps only extend an active sequence; starting one takes a double tap, like a
         * press does.
         */
        class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            private TapGestureListener() {}

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (rippling && isInsideRipple(event.getX(), event.getY())) {
                    startRewind(event.getX(), event.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (isInsideRipple(event.getX(), event.getY())) {
                    rippling = true;
                    startRewind(event.getX(), event.getY());
                    startIconAnimation();
                    return true;
                }
                return false;
            }
        }
    }
}
