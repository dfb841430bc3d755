package unnamed;

import com.mimetec.stalkertv.R;

/**
 * The attribute arrays that the custom views read with obtainStyledAttributes. They come from
 * the declare-styleable entries in res/values/controls.xml, whose attributes are in the order the
 * views index them.
 */
public class AppResources {
    public static class Styleable {
        /**
         * 0 animationDuration, 1 bufferColor, 2 bufferValue, 3 mainColor, 4 maxValue,
         * 5 secondaryColor, 6 sliderWidth, 7 thumbFocusedRadius, 8 thumbNormalRadius, 9 value.
         */
        public static final int[] Slider = R.styleable.Slider;
        /**
         * 0 icon, 1 reversed.
         */
        public static final int[] RewindButton = R.styleable.RewindButton;
    }
}
