package unnamed;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
        TestSupport.serveRadioService();
        SessionManager.getInstance().getUsers().a_(new ArrayList<>());
        TestSupport.pointPreferences(System.getProperty("password", "demo123"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.main_message);
        String waiting = activity.getString(R.string.main_signing_in);
        StartTest.await(() -> !message.getText().toString().equals(waiting)
                || StartTest.radioList(activity) != null && StartTest.radioList(activity).getCount() > 0);
        String screen = System.getProperty("screen");
        if (screen != null) {
            // -Dscreen=tv, movies or settings: picks that menu entry as a tap would, then lets it load.
            activity.findViewById(activity.getResources().getIdentifier("main_menu_" + screen, "id", activity.getPackageName())).performClick();
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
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
