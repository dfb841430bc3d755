/*
 * Backs a category picker with Category entries, drawing each one, closed or in the dropdown, as a
 * single TextView in the user's accent color with a tinted leading icon. The constructor reads the
 * user's theme and fills the list once, from either the full category set or the default set.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import androidx.core.content.ContextCompat;

public class PresetAdapter extends ArrayAdapter<Category> {

    /**
     * Set only in the constructor, so every row uses the theme the user had when the adapter was
     * built.
     */
    private Theme colors;

    public PresetAdapter(Context context, User user) {
        this(context, false, user);
    }

    public PresetAdapter(Context context, boolean withHidden, User user) {
        // Resource 0 is passed because getView and getDropDownView inflate their own layout, so
        // ArrayAdapter never builds rows from it.
        super(context, 0);

        colors = user.getTheme();
        loadPresets(context, withHidden, NetworkUtils.isAdmin(user));
    }

    private void loadPresets(Context context, boolean withHidden, boolean isAdmin) {
        // With withHidden, the full category list is loaded and the admin flag is passed along;
        // otherwise only the defaults are loaded. The two-argument constructor always takes the
        // default branch.
        if (withHidden) {
            addAll(NetworkUtils.loadCategories(context, isAdmin));
        } else {
            addAll(NetworkUtils.loadDefaultCategories(context));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category item = getItem(position);

        // A null item returns the recycled view unchanged, which may itself be null.
        if (item == null) {
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_icon, parent, false);
        }

        // The cast relies on the root of list_item_icon being a TextView.
        TextView title = (TextView) convertView;
        title.setText(item.getName());

        int color = colors.getAccentColor();
        title.setTextColor(color);

        Drawable icon = iconFor(item.getIcon());
        if (icon != null) {
            // SRC_ATOP keeps the icon's shape and alpha but paints its pixels in the accent color.
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // Passing a null icon clears any drawable left on a recycled row.
        title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        return convertView;
    }

    /**
     * Icon codes 0 through 6 each select one drawable resource.
     */
    private Drawable iconFor(int iconCode) {
        int res = 0;

        switch (iconCode) {
            case 0:
                res = R.drawable.ic_action_movies;
                break;
            case 1:
                res = R.drawable.ic_action_serial;
                break;
            case 2:
                res = R.drawable.ic_action_cartoon;
                break;
            case 3:
                res = R.drawable.ic_action_child;
                break;
            case 4:
                res = R.drawable.ic_action_childnet;
                break;
            case 5:
                res = R.drawable.ic_action_framed;
                break;
            case 6:
                res = R.drawable.ic_action_manhwa;
                break;
        }

        return ContextCompat.getDrawable(getContext(), res);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse the same view and styling as the closed picker.
        return getView(position, convertView, parent);
    }
}
