package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mimetec.stalkertv.R;

/**
 * Spinner adapter of the display modes (settings_modes), each shown in the given item layout.
 * The position of a mode is the value the settings store.
 */
public class LayoutAdapter extends ArrayAdapter<String> {

    public LayoutAdapter(Context context, int layout) {
        super(context, layout, context.getResources().getStringArray(R.array.settings_modes));
        setDropDownViewResource(layout);
    }
}
