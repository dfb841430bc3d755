/*
 * Horizontal slider drawn by hand: a track split at the thumb into a filled part and a remainder,
 * an optional buffer segment, and a round thumb. The value stays within 0 to maxValue and the
 * thumb's x position is derived from it and the width, or the other way round when dragged. Touch
 * drags move the thumb directly; with keys, Enter or D-pad center toggles an adjust mode where
 * left and right step by 1 and Back leaves it. A PositionListener hears drag start, value changes
 * and drag stop, and the configuration is kept in the saved instance state.
 */
package com.mimetec.stalkertv.extensions.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mimetec.stalkertv.R;

public class Slider extends View {

    private int mainColor;
    private int thumbRadius;
    private int thumbNormalRadius;
    private int thumbFocusedRadius;
    private int maxValue;
    private int value;
    private int bufferValue;
    private int sliderWidth;
    private int secondaryColor;
    private int bufferColor;
    private int animationDuration;
    /**
     * Two state values merged into the drawable state while the adjust mode is on.
     */
    private int[] drawableStates = new int[]{2130969111, -2130969111};
    private Paint paint = new Paint();
    /**
     * Thumb center in pixels; it stays -1 until a size change or value change computes it.
     */
    private float thumbPosition = -1f;
    private PositionListener positionListener;
    private ValueAnimator animator;
    /**
     * Set only by key handling; touch drags leave it unchanged.
     */
    private boolean pressed;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();

            // On touch down the thumb grows to the focused radius and the parent is told not to
            // intercept, so a scrolling parent cannot take over the drag; the thumb jumps to the
            // touch point at once.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(thumbRadius, thumbFocusedRadius);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(this::onThumbPressUpdate);
                animator.start();

                getParent().requestDisallowInterceptTouchEvent(true);
                notifyDragStart();
                moveThumbTo(x);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                moveThumbTo(x);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Release and cancel are handled alike: shrink the thumb, let the parent intercept
                // again, place the thumb at the last x, then report drag stop.
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(thumbRadius, thumbNormalRadius);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(this::onThumbReleaseUpdate);
                animator.start();

                getParent().requestDisallowInterceptTouchEvent(false);
                moveThumbTo(x);
                notifyDragStop();
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }

        private void onThumbPressUpdate(ValueAnimator animation) {
            thumbRadius = (int) animation.getAnimatedValue();
            invalidate();
        }

        private void onThumbReleaseUpdate(ValueAnimator animation) {
            thumbRadius = (int) animation.getAnimatedValue();
            invalidate();
        }
    };

    public Slider(Context context) {
        super(context);
        readAttributes(null);
    }

    public Slider(Context context, AttributeSet attrs) {
        // default style attribute
        super(context, attrs, 2130969089);
        readAttributes(attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Defaults are set first and attributes then override them. Without attributes the buffer
     * keeps its plain defaults, while with attributes a missing bufferValue or bufferColor falls
     * back to value and secondaryColor instead.
     */
    private void readAttributes(AttributeSet attrs) {
        mainColor = Color.WHITE;
        // dp are converted to pixels, so 8 dp on a density of 2 become 16 px.
        thumbNormalRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        thumbFocusedRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        maxValue = 100;
        sliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        secondaryColor = 0x4cffffff;
        bufferColor = 0x4c000000;
        animationDuration = 150;

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Slider);
            mainColor = array.getColor(R.styleable.Slider_mainColor, mainColor);
            thumbNormalRadius = array.getDimensionPixelSize(R.styleable.Slider_thumbNormalRadius, thumbNormalRadius);
            thumbFocusedRadius = array.getDimensionPixelSize(R.styleable.Slider_thumbFocusedRadius, thumbFocusedRadius);
            maxValue = array.getInteger(R.styleable.Slider_maxValue, maxValue);
            value = array.getInteger(R.styleable.Slider_value, value);
            sliderWidth = array.getDimensionPixelSize(R.styleable.Slider_sliderWidth, sliderWidth);
            secondaryColor = array.getColor(R.styleable.Slider_secondaryColor, secondaryColor);
            animationDuration = array.getInteger(R.styleable.Slider_animationDuration, animationDuration);
            bufferValue = array.getInteger(R.styleable.Slider_bufferValue, value);
            bufferColor = array.getColor(R.styleable.Slider_bufferColor, secondaryColor);
            array.recycle();
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thumbRadius = thumbNormalRadius;

        setOnTouchListener(touchListener);
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int color) {
        this.mainColor = color;
        invalidate();
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public void setThumbRadius(int radius) {
        this.thumbRadius = radius;
        invalidate();
    }

    public int getThumbFocusedRadius() {
        return thumbFocusedRadius;
    }

    /**
     * The focused radius insets both track ends; a value below the normal radius is rejected with
     * an exception.
     */
    public void setThumbFocusedRadius(int radius) {
        if (radius < thumbNormalRadius) {
            throw new IllegalArgumentException("thumbFocusedRadius can not be less than thumbNormalRadius");
        }
        this.thumbFocusedRadius = radius;
        // The track is inset by this radius, so the thumb is placed again.
        updateThumbPosition();
        invalidate();
    }

    /**
     * A radius of 0 hides the thumb; any later press or release animation sets the radius again.
     */
    public void setThumbVisibility(boolean visible) {
        thumbRadius = visible ? thumbNormalRadius : 0;
        invalidate();
    }

    /**
     * A null listener stops touch input only; key handling is unaffected.
     */
    public void setSliderTouchable(boolean touchable) {
        setOnTouchListener(touchable ? touchListener : null);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int max) {
        this.maxValue = max;
        // Re-applies the value through the clamp against the new maximum, notifying the listener
        // if it changes. The thumb is placed again even when the value stays, since its position
        // is the value's share of the maximum.
        setValue(value);
        updateThumbPosition();
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        applyValue(newValue, true);
    }

    /**
     * Clamps to 0..maxValue, so -5 becomes 0 and 150 with a maximum of 100 becomes 100. An
     * unchanged value returns early without notifying, moving the thumb or redrawing.
     */
    public void applyValue(int newValue, boolean notifyListener) {
        int newVal = Math.min(Math.max(newValue, 0), maxValue);
        if (newVal == value) {
            return;
        }
        value = newVal;
        if (notifyListener) {
            notifyValueChanged();
        }
        updateThumbPosition();
        invalidate();
    }

    /**
     * Same clamp as applyValue, but it never notifies the listener and only redraws.
     */
    public void setBufferValue(int newValue) {
        int newVal = Math.min(Math.max(newValue, 0), maxValue);
        if (newVal == bufferValue) {
            return;
        }
        bufferValue = newVal;
        invalidate();
    }

    public int getBufferValue() {
        return bufferValue;
    }

    public int getSliderWidth() {
        return sliderWidth;
    }

    public void setSliderWidth(int width) {
        this.sliderWidth = width;
        invalidate();
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int color) {
        this.secondaryColor = color;
        invalidate();
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Only animators created after the change use it; a running one keeps its duration.
     */
    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    public void setOnPositionChangeListener(PositionListener listener) {
        this.positionListener = listener;
    }

    /**
     * Maps the value linearly onto the track between the insets. Example: width 200, no padding,
     * focused radius 12, maximum 100 and value 50 give 0.5 × (200 − 24) + 12 = 100.
     */
    private void updateThumbPosition() {
        thumbPosition = ((value * 1.f / maxValue)) * (getWidth() - thumbFocusedRadius * 2 - getPaddingLeft() - getPaddingRight()) + thumbFocusedRadius + getPaddingLeft();
    }

    /**
     * Inverse of updateThumbPosition: the x is clamped to the track ends, then turned back into a
     * rounded value. With the same numbers, x 100 gives round(88 / 176 × 100) = 50, and x 5 clamps
     * to 12, giving 0. The value is written directly and the listener hears only real changes.
     */
    private void moveThumbTo(float pointX) {
        thumbPosition = Math.max(pointX, thumbFocusedRadius + getPaddingLeft());
        thumbPosition = Math.min(thumbPosition, getWidth() - thumbFocusedRadius - getPaddingRight());
        int newValue = Math.round(((thumbPosition * 1.f - thumbFocusedRadius - getPaddingLeft()) / (getWidth() - thumbFocusedRadius * 2 - getPaddingLeft() - getPaddingRight())) * maxValue);
        if (value != newValue) {
            value = newValue;
            notifyValueChanged();
        }
        invalidate();
    }

    private void notifyDragStop() {
        if (positionListener != null) {
            positionListener.onDragStop(this);
        }
    }

    private void notifyDragStart() {
        if (positionListener != null) {
            positionListener.onDragStart(this);
        }
    }

    private void notifyValueChanged() {
        if (positionListener != null) {
            positionListener.onValueChanged(this, value);
        }
    }

    /**
     * In adjust mode two extra slots are reserved and the drawableStates entries merged in;
     * refreshDrawableState in onKeyDown triggers this.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (pressed) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
            mergeDrawableStates(drawableState, drawableStates);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    /**
     * Heights: AT_MOST takes the larger of the focused thumb radius and the track width plus
     * vertical padding, capped at the offered size, and UNSPECIFIED takes the same without cap.
     * Widths ask for three focused radii plus horizontal padding. With defaults at density 1 and
     * no padding that is 12 px high and 36 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredH = 0;
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                final int absoluteMin = thumbFocusedRadius + getPaddingTop() + getPaddingBottom();
                desiredH = Math.min(Math.max(absoluteMin, sliderWidth + getPaddingTop() + getPaddingBottom()), heightSize);
                break;
            case MeasureSpec.EXACTLY:
                desiredH = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                desiredH = Math.max(thumbFocusedRadius + getPaddingTop() + getPaddingBottom(),
                        sliderWidth + getPaddingTop() + getPaddingBottom());
                break;
        }

        int desiredW = 0;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                desiredW = Math.min(getPaddingLeft() + getPaddingRight() + 3 * thumbFocusedRadius, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                desiredW = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                desiredW = getPaddingLeft() + getPaddingRight() + 3 * thumbFocusedRadius;
                break;
        }
        setMeasuredDimension(desiredW, desiredH);
    }

    /**
     * The thumb position depends on the width, so every size change places it again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbPosition();
    }

    /**
     * Enter or D-pad center toggles adjust mode: entering grows the thumb, refreshes the drawable
     * state and reports drag start, leaving shrinks it, refreshes and reports drag stop; the key
     * is consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (!pressed) {
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(thumbRadius, thumbFocusedRadius);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(this::onThumbFocusUpdate);
                animator.start();

                pressed = true;
                refreshDrawableState();
                notifyDragStart();
            } else {
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(thumbRadius, thumbNormalRadius);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(this::onThumbRadiusUpdate);
                animator.start();

                pressed = false;
                refreshDrawableState();
                notifyDragStop();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && pressed) {
            setValue(value - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && pressed) {
            setValue(value + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && pressed) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(thumbRadius, thumbNormalRadius);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(this::onThumbReleaseUpdate);
            animator.start();

            pressed = false;
            refreshDrawableState();
            notifyDragStop();
            return true;
        }
        return false;
    }

    private void onThumbFocusUpdate(ValueAnimator animation) {
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void onThumbRadiusUpdate(ValueAnimator animation) {
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void onThumbReleaseUpdate(ValueAnimator animation) {
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Drawn after the view's own content, in layers: the buffer from the thumb to bufferRight, the
     * filled part from fgLeft to the thumb, the remainder from the thumb to baseRight, then the
     * thumb. The remainder covers the buffer, so the buffer shows only as far as secondaryColor is
     * translucent.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final int thumbX = Math.round(thumbPosition);
        // Middle of the height, moved by the difference between top and bottom padding.
        final int cy = Math.round(getHeight() * 1f / 2 + getPaddingTop() - getPaddingBottom());

        final int top = cy - Math.round(sliderWidth * 1f / 2);
        final int bottom = cy + Math.round(sliderWidth * 1f / 2);
        // The track ends reach thumbNormalRadius beyond the thumb's travel range. Example: focused
        // radius 12, normal radius 8 and no padding start the track at 4, while the thumb center
        // stops at 12, so a normal-sized thumb just meets the track end.
        final int fgLeft = getPaddingLeft() + thumbFocusedRadius - thumbNormalRadius;
        final int baseRight = getWidth() - getPaddingRight() - thumbFocusedRadius + thumbNormalRadius;
        // A share of the width less right padding and the radius difference: buffer 50 of 100 on
        // width 200 with radii 12 and 8 gives 0.5 × 196 = 98.
        final float bufferRight = bufferValue * 1.f / maxValue * (getWidth()
                - getPaddingRight() - thumbFocusedRadius + thumbNormalRadius);

        paint.setColor(bufferColor);
        // Skipped once the thumb is at or past the buffered part.
        if (thumbPosition < bufferRight)
            canvas.drawRect(thumbPosition, top, bufferRight, bottom, paint);

        paint.setColor(mainColor);
        canvas.drawRect(fgLeft, top, thumbPosition, bottom, paint);

        paint.setColor(secondaryColor);
        canvas.drawRect(thumbPosition, top, baseRight, bottom, paint);

        paint.setColor(mainColor);
        canvas.drawCircle(thumbX, cy, thumbRadius, paint);
    }

    /**
     * Eight fields are kept, value included; bufferValue and bufferColor are not part of the saved
     * state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SliderSavedState state = new SliderSavedState(superState);
        state.mainColor = mainColor;
        state.thumbNormalRadius = thumbNormalRadius;
        state.thumbFocusedRadius = thumbFocusedRadius;
        state.maxValue = maxValue;
        state.value = value;
        state.sliderWidth = sliderWidth;
        state.secondaryColor = secondaryColor;
        state.animationDuration = animationDuration;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States not made by this class go straight to the superclass.
        if (!(state instanceof SliderSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SliderSavedState ss = (SliderSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mainColor = ss.mainColor;
        thumbNormalRadius = ss.thumbNormalRadius;
        thumbFocusedRadius = ss.thumbFocusedRadius;
        maxValue = ss.maxValue;
        value = ss.value;
        sliderWidth = ss.sliderWidth;
        secondaryColor = ss.secondaryColor;
        animationDuration = ss.animationDuration;
    }

    static class SliderSavedState extends BaseSavedState {
        private int mainColor;
        private int thumbNormalRadius;
        private int thumbFocusedRadius;
        private int maxValue;
        private int value;
        private int sliderWidth;
        private int secondaryColor;
        private int animationDuration;

        /**
         * Reads in exactly the order writeToParcel writes, so a new field has to be added to both
         * in the same place.
         */
        public SliderSavedState(Parcel source) {
            super(source);
            mainColor = source.readInt();
            thumbNormalRadius = source.readInt();
            thumbFocusedRadius = source.readInt();
            maxValue = source.readInt();
            value = source.readInt();
            sliderWidth = source.readInt();
            secondaryColor = source.readInt();
            animationDuration = source.readInt();
        }

        public SliderSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mainColor);
            out.writeInt(thumbNormalRadius);
            out.writeInt(thumbFocusedRadius);
            out.writeInt(maxValue);
            out.writeInt(value);
            out.writeInt(sliderWidth);
            out.writeInt(secondaryColor);
            out.writeInt(animationDuration);
        }

        /**
         * Android rebuilds the saved state through this creator, which uses the Parcel
         * constructor.
         */
        @SuppressWarnings({"UnusedDeclaration"})
        public static final Parcelable.Creator<SliderSavedState> CREATOR =
                new Parcelable.Creator<SliderSavedState>() {
                    @Override
                    public SliderSavedState createFromParcel(Parcel in) {
                        return new SliderSavedState(in);
                    }

                    @Override
                    public SliderSavedState[] newArray(int size) {
                        return new SliderSavedState[size];
                    }
                };
    }

    /**
     * onValueChanged fires for drags, key steps, setValue and setMaxValue, but not for applyValue
     * with notifyListener false.
     */
    public interface PositionListener {
        void onDragStart(Slider slider);

        void onValueChanged(Slider slider, int value);

        void onDragStop(Slider slider);
    }
}
