/*
 * Hands screen orientation back to the user once the device is physically turned into an armed
 * angle window. armRotation stores the angle and sets a pending flag. onOrientationChanged then
 * waits for a reading from that angle up to 30 degrees past it, both bounds included: with 90
 * armed, readings 90 through 120 match and 121 does not. It clears the flag once it acts.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class AutoRotateListener extends OrientationEventListener
{
    private Context context;
    private int targetAngle;

    private boolean rotationPending = false;

    public AutoRotateListener(Context context, int rate)
    {
        super(context, rate);
        // Kept for onOrientationChanged, which casts it to Actions, so the context passed in must
        // be one.
        this.context = context;
    }

    public void armRotation(int angle)
    {
        targetAngle = angle;
        rotationPending = true;
    }

    public boolean isArmed()
    {
        return rotationPending;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // ORIENTATION_UNKNOWN is reported when the device lies flat.
        if (orientation == ORIENTATION_UNKNOWN || !rotationPending)
        {
            return;
        }

        // Hand orientation back to the user once the device reaches the target range
        if (orientation >= targetAngle && orientation <= targetAngle + 30)
        {
            ((Actions) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // Later readings now return early until armRotation is called again.
            rotationPending = false;
        }
    }
}
