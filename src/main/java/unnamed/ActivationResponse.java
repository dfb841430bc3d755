package unnamed;

import android.content.Context;

/**
 * The activation service's answer: its HTTP status (0 for a failed call, -1 with no network) and
 * the code it gave, with a message to show when there is none.
 */
public class ActivationResponse<T> extends ApiResponse<T> {
    public ActivationResponse(Context context, int code, T data) {
        super(code);
        this.data = data;
        if (code == -1) {
            message = context.getString(R.string.activation_no_network);
        } else if (code != 200) {
            message = context.getString(R.string.activation_refused, code);
        }
    }
}
