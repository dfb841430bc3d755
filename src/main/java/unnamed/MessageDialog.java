/*
 * Builds a themed alert dialog around one inflated layout that holds a header with title and close
 * button, a message, a custom-view container, a check box and two buttons. The setters change
 * those views' text and visibility directly, so they can be called in any order before show().
 * Each show() wraps the same content view in a new AlertDialog made by one shared builder. Button
 * clicks go to DialogClickListener callbacks that receive this wrapper. The close button and
 * cancel() go through the dialog's cancel path, which, when a cancel listener was set before
 * show(), hides the soft keyboard and then calls it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;

public class MessageDialog {
    private Context context;
    private ViewGroup contentView;

    private Button positiveButton;
    private Button negativeButton;
    private AlertDialog.Builder builder;
    private DialogClickListener positiveListener;
    private DialogClickListener negativeListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    private TextView messageView;
    private TextView titleView;
    private View buttonBar;
    private ViewGroup customContainer;
    private CheckBox checkBox;

    private View topDivider;
    private View bottomDivider;

    private ImageView iconView;
    private View titleBar;
    private View headerBar;
    private View closeButton;
    /**
     * View id that show() tries to focus once the dialog is up. It defaults to the positive button
     * and is skipped if that view is missing, not focusable or not visible.
     */
    private int focusId = R.id.positive_button;

    /**
     * Set by each show() call and null until the first one, so dismiss() and cancel() before then
     * fail inside their try blocks and do nothing.
     */
    private AlertDialog dialog;

    public MessageDialog(Context context) {
        this.context = context;

        builder = new AlertDialog.Builder(context);
        // Inflated with no parent and handed to the builder below, so every lookup in this class
        // reads from this one tree whichever dialog currently shows it.
        contentView = (ViewGroup) View.inflate(context, R.layout.dialog, null);
        checkBox = contentView.findViewById(R.id.check_box);

        positiveButton = contentView.findViewById(R.id.positive_button);
        negativeButton = contentView.findViewById(R.id.negative_button);

        messageView = contentView.findViewById(R.id.message_view);
        titleView = contentView.findViewById(R.id.title_view);
        customContainer = contentView.findViewById(R.id.container);

        buttonBar = contentView.findViewById(R.id.button_bar);

        iconView = contentView.findViewById(R.id.icon_view);
        titleBar = contentView.findViewById(R.id.title_bar);
        headerBar = contentView.findViewById(R.id.header_bar);
        topDivider = contentView.findViewById(R.id.views_divider);
        bottomDivider = contentView.findViewById(R.id.view_divider_bottom);
        closeButton = contentView.findViewById(R.id.close_button);

        builder.setView(contentView);

        // Goes through cancel() rather than dismiss(), so the close button also fires the cancel
        // wrapper installed by show().
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        cancel();
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    /**
     * Set the positive button resource and it's listener
     */
    public void setPositiveButton(int textId, DialogClickListener listener) {
        // Ids of 0 or below become null text instead of a resource lookup; the other int overloads
        // (title, message, negative button) follow the same rule.
        setPositiveButton(textId > 0 ? context.getString(textId) : null, listener);
    }

    /**
     * Set the positive button text and it's listener
     */
    public void setPositiveButton(String title, DialogClickListener listener) {
        // Both dividers show as soon as either button is set. The button bar is made visible only
        // here and in setNegativeButton, each time only if the other button is already visible, so
        // setting just one button never shows the bar from this class.
        topDivider.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        if (negativeButton.getVisibility() == View.VISIBLE) {
            buttonBar.setVisibility(View.VISIBLE);
        }

        positiveListener = listener;
        positiveButton.setText(title);
        // The listener is read from the field at click time, so a second call swaps the callback;
        // a null listener leaves the button visible but inert.
        positiveButton.setOnClickListener(this::onPositiveClicked);
        positiveButton.setVisibility(View.VISIBLE);
    }

    private void onPositiveClicked(View view) {
        if (positiveListener != null) {
            positiveListener.onClick(this);
        }
    }

    /**
     * Set the negative button resource and it's listener
     */
    public void setNegativeButton(int textId, DialogClickListener listener) {
        setNegativeButton(textId > 0 ? context.getString(textId) : null, listener);
    }

    /**
     * Set the negative button text and it's listener
     */
    public void setNegativeButton(String title, DialogClickListener listener) {
        // Mirrors setPositiveButton: the bar shows only if the positive button is already visible.
        topDivider.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        if (positiveButton.getVisibility() == View.VISIBLE) {
            buttonBar.setVisibility(View.VISIBLE);
        }

        negativeListener = listener;
        negativeButton.setText(title);
        negativeButton.setOnClickListener(this::onNegativeClicked);
        negativeButton.setVisibility(View.VISIBLE);
    }

    private void onNegativeClicked(View view) {
        if (negativeListener != null) {
            negativeListener.onClick(this);
        }
    }

    /**
     * Set the title using the given resource id.
     */
    public void setTitle(int resourceId) {
        setTitle(resourceId > 0 ? context.getString(resourceId) : null);
    }

    /**
     * Set the title to display.
     *
     * @param title The text to display in the title.
     */
    public void setTitle(String title) {
        // The bars are hidden only when the title is null or empty and the close button is hidden.
        // setCloseVisible applies the same test from the other side, so whichever of the two runs
        // last decides, using both states. With an empty title and a visible close button the bars
        // stay up with blank text.
        if (TextUtils.isEmpty(title) && closeButton.getVisibility() != View.VISIBLE) {
            headerBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            headerBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the message using a reseource id.
     */
    public void setMessage(int messageId) {
        setMessage(messageId > 0 ? context.getString(messageId) : null);
    }

    /**
     * Sets the message text to display.
     *
     * @param message The text to display in the body of the dialog.
     */
    public void setMessage(String message) {
        // Null or empty text hides the view. LinkMovementMethod lets link spans in the shown text
        // take clicks and lets long text scroll.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only read by show(), so a change takes effect at the next show().
     */
    public void setFocusId(int focusId) {
        this.focusId = focusId;
    }

    public void show() {
        // A view shown before still sits in the earlier dialog, and a view has one parent only.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // A fresh AlertDialog comes from the same builder on every call, so the content view and
        // cancelable flag carry over, and the dialog field then points at the newest dialog.
        dialog = builder.create();

        if (dismissListener != null) {
            // The wrappers are installed only if a listener exists at this moment; a cancel
            // listener set after show() is not called until the next show().
            dialog.setOnDismissListener(this::onDismiss);
        }

        if (cancelListener != null) {
            dialog.setOnCancelListener(this::onCancel);
        }

        // No key is consumed here: the D-pad keys go on to the dialog's views, so focus moves
        // between the buttons and the center key clicks the focused one.
        dialog.setOnKeyListener((dialog, keyCode, event) -> false);

        // Focus is requested only after show(), once the views sit in the dialog's window. Any
        // exception from showing or focusing is swallowed, so the caller gets no error.
        try {
            dialog.show();

            View view = contentView.findViewById(focusId);
            if (view != null) {
                if (view.isFocusable() && view.getVisibility() == View.VISIBLE) {
                    view.requestFocus();
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private void onDismiss(DialogInterface dialogInterface) {
        // Hides the soft keyboard for the content view's window before forwarding, so a keyboard
        // opened from the dialog's views does not stay up after it closes.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    private void onCancel(DialogInterface dialogInterface) {
        // Same keyboard hiding as onDismiss, then the cancel listener.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    public void setCustomLayout(int layoutId) {
        // Inflating with the container as parent but attachToRoot false gives the view the
        // container's layout params, and setCustomView then adds it. An id of 0 or below just
        // empties the container.
        setCustomView(layoutId > 0 ? LayoutInflater.from(context).inflate(layoutId, customContainer, false) : null);
    }

    public void setCustomView(View view) {
        // Replaces any earlier custom view; null only clears the container.
        customContainer.removeAllViews();
        if (view != null) customContainer.addView(view);
    }

    public void setCloseVisible(boolean visible) {
        // Hides the bars only when the title text is empty and the close button is being hidden,
        // the mirror of setTitle's test.
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(titleView.getText()) && !visible) {
            headerBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
        } else {
            headerBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void applyTheme(Context context, int color, int accentColor) {
        // The integer comes from the context passed in, not the one given to the constructor.
        int alpha = context.getResources().getInteger(R.integer.button_pressed_alpha);
        // The accent colour and the button_pressed_alpha integer go through
        // ColorUtils.setAlphaComponent. The result colours the button bar, the top divider and the
        // title bar. The bottom divider keeps its own colour.
        int shadowColor = ColorUtils.setAlphaComponent(accentColor, alpha);
        contentView.setBackgroundColor(color);
        NetworkUtils.setButtonColor(positiveButton, color);
        NetworkUtils.setButtonColor(negativeButton, color);
        buttonBar.setBackgroundColor(shadowColor);
        topDivider.setBackgroundColor(shadowColor);
        titleBar.setBackgroundColor(shadowColor);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void dismiss() {
        try {
            // Any throwable is ignored, including the one raised when show() has not yet created a
            // dialog.
            dialog.dismiss();
        } catch (Throwable tr) {
            // ignore
        }
    }

    public void cancel()  {
        try {
            // Dialog.cancel() also dismisses the dialog and triggers the cancel wrapper set in
            // show(). Errors, such as a null dialog before show(), are ignored.
            dialog.cancel();
        } catch (Throwable tr) {
            // ignore
        }
    }

    public View findViewById(int id) {
        // Searches the whole content tree, so ids inside a view added with setCustomView are found
        // too.
        return contentView.findViewById(id);
    }

    /**
     * Click callback for the two buttons; it receives this wrapper, so a handler can dismiss the
     * dialog or read its views without holding its own reference.
     */
    public interface DialogClickListener {
        void onClick(MessageDialog dialog);
    }
}
