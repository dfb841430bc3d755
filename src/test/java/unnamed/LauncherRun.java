package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import portal.StubPortal;

/**
 * Runs the launcher against the stub portal, prints the texts on its screen and writes
 * target/shot.png. Not a test (surefire's default run skips the name): mvn -q test -Dtest=LauncherRun
 * [-Dscreen=tv|movies|settings]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void run() throws Exception {
        // The host creates RadioService when the radio screen binds it, as a device would.
        System.setProperty("robolectric.bindRealServices", "true");
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setPortalUrl(context, StubPortal.start(0).url());
        Preferences.setLogin(context, "demo");
        Preferences.setPassword(context, System.getProperty("password", "demo123"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.main_message);
        String waiting = activity.getString(R.string.main_signing_in);
        // Until the portal refuses, or the radio list shows its channels.
        idle(() -> {
            ListView list = activity.findViewById(R.id.ptr_list);
            return !message.getText().toString().equals(waiting) || list != null && list.getCount() > 0;
        }, 15000);
        String screen = System.getProperty("screen");
        if (screen != null) {
            // -Dscreen=tv, movies or settings: picks that menu entry as a tap would, then lets it load.
            activity.findViewById(activity.getResources().getIdentifier("main_menu_" + screen, "id", activity.getPackageName())).performClick();
            idle(() -> false, 3000);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
        assertTrue(shot.length() > 0);
    }

    /** Runs the main looper, as the device would, until done or for at most millis, while background threads call the portal. */
    private static void idle(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown) && !shown.isEmpty()) {
                boolean checked = view instanceof Checkable && ((Checkable) view).isChecked();
                System.out.println((checked ? "* " : "  ") + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
