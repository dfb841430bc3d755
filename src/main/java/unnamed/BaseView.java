package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The base of the app's drawn views.
 */
public class BaseView extends View {

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
