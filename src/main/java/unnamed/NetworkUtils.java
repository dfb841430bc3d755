/*
 * Static helpers with no fields, so every method works only on its arguments and on Android
 * services reached through a Context or Activity. Some wrap Android APIs for connectivity,
 * broadcasts, window flags, the keyboard, notifications and tints. Others read the sort presets
 * from two string arrays, build channel comparators, and format times and file extensions. One
 * downloads subtitle files into the cache directory as an rx Observable that does nothing until
 * subscribed.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;
import android.view.WindowManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import rx.Emitter;
import rx.Observable;

/**
 * Small helpers the screens and controllers share: connectivity, equality, sort presets,
 * formatting and a few view chores.
 */
public class NetworkUtils {

    /**
     * Null-aware: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * The broadcasts of the given actions: a receiver is registered on subscribe and unregistered
     * on unsubscribe.
     */
    public static Observable<Intent> observeBroadcasts(Context context, List<String> actions) {
        // Nothing is registered until someone subscribes, and each subscription registers its own
        // receiver. With LATEST backpressure, a slow consumer gets only the newest pending intent.
        return Observable.create(emitter -> {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // registerReceiver is given no Handler, so intents arrive on the main thread
                    // and downstream work starts there unless the stream moves it.
                    emitter.onNext(intent);
                }
            };
            context.registerReceiver(receiver, filter);
            // Unsubscribing unregisters this receiver; without it the context would keep the
            // receiver and its emitter registered.
            emitter.setCancellation(() -> context.unregisterReceiver(receiver));
        }, Emitter.BackpressureMode.LATEST);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Null when the resource can't be loaded.
     */
    public static Drawable getDrawable(Context context, int resId) {
        try {
            // A bad resource id fails with a RuntimeException such as Resources.NotFoundException,
            // which is caught here.
            return context.getDrawable(resId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void hideSystemUi(Activity activity) {
        // These flags replace any visibility flags set earlier; with IMMERSIVE_STICKY a swipe
        // shows the bars only briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without HIDE_IMPLICIT_ONLY in the flags, the keyboard is hidden even when the user
        // opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setCheckBoxTint(int color, CheckBox checkBox) {
        checkBox.setButtonTintList(ColorStateList.valueOf(color));
    }

    /**
     * Tints the button's background, keeping its pressed and focused look.
     */
    public static void setButtonColor(Button button, int color) {
        button.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public static void cancelNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Both present and equal.
     */
    public static boolean isSameTrack(Object track, Object other) {
        // Unlike areEqual, a null track is never the same as anything, not even another null.
        return track != null && track.equals(other);
    }

    /**
     * "name" sorts by name, "favorite" puts favourites first, anything else keeps the portal's
     * numbering.
     */
    public static Comparator<Channel> getComparator(String type) {
        // Ascending numbers, so channel 1 comes before channel 2; this is also the tie-breaker for
        // favourites.
        Comparator<Channel> byNumber = Comparator.comparingInt(Channel::getNumber);
        // A null type throws NullPointerException from the string switch.
        switch (type) {
            case "name":
                // Lowercasing with Locale.ROOT makes "abc" and "ABC" compare equal; the comparison
                // then goes by char value, so an accented first letter sorts after z.
                return Comparator.comparing(channel -> channel.getName().toLowerCase(Locale.ROOT));
            case "favorite":
                // false sorts before true, so negating isFavorite puts favourites first; within
                // each group numbers ascend, so favourites 7 and 3 come out as 3, 7.
                return Comparator.comparing((Channel channel) -> !channel.isFavorite()).thenComparing(byNumber);
            default:
                return byNumber;
        }
    }

    public static List getRadioSortOptions(Context context) {
        return loadDefaultCategories(context);
    }

    /**
     * The presets of sort_names and sort_types, each with its position as icon code; the last
     * one is shown only with the hidden ones.
     */
    public static List<Category> loadCategories(Context context, boolean withHidden) {
        String[] names = context.getResources().getStringArray(R.array.sort_names);
        String[] types = context.getResources().getStringArray(R.array.sort_types);
        // Without the hidden presets the last entry is dropped, so five names give four
        // categories; sort_types is read by the same index and needs at least that many entries.
        int count = withHidden ? names.length : names.length - 1;
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The icon code is the array position, so reordering the arrays changes each preset's
            // code.
            categories.add(new Category(names[i], i, types[i]));
        }
        return categories;
    }

    public static List<Category> loadDefaultCategories(Context context) {
        return loadCategories(context, false);
    }

    public static boolean isAdmin(User user) {
        return user != null && user.isAdmin();
    }

    public static int getSortOptionsType(User user) {
        // Admins get type 1, which getSortOptions turns into the full list that includes the
        // hidden preset.
        return isAdmin(user) ? 1 : 0;
    }

    /**
     * Type 1 adds the hidden presets.
     */
    public static List<Category> getSortOptions(Context context, int type) {
        return loadCategories(context, type == 1);
    }

    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, lowercased: "Movie.MKV" gives "mkv" and
        // "archive.tar.gz" gives "gz".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * H:MM:SS from an hour on, else MM:SS.
     */
    public static String formatTime(long millis) {
        // Integer division drops the milliseconds: 3,725,000 ms is 3725 s, which gives 1 hour,
        // 3725 / 60 % 60 = 2 minutes and 5 seconds, shown as 1:02:05.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Under an hour the minutes are not wrapped, so 125,000 ms gives 02:05.
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Downloads each subtitle file into the cache dir, one at a time when subscribed, and emits
     * the saved file's path with the file's languages. A failed download ends the stream with its
     * error.
     */
    public static Observable<Pair<String, List<String>>> downloadSubtitles(Context context, List<MovieFile> files) {
        // map runs each download synchronously on the subscribing thread, in list order, so the
        // subscriber picks the scheduler.
        return Observable.from(files).map(file -> downloadSubtitle(context, file));
    }

    private static Pair<String, List<String>> downloadSubtitle(Context context, MovieFile file) {
        try {
            // createTempFile makes a new unique name on each call, so two downloads never write to
            // the same file.
            File saved = File.createTempFile("subtitle", ".srt", context.getCacheDir());
            // try-with-resources closes both streams even when the copy throws.
            try (InputStream in = new URL(file.getUrl()).openStream(); OutputStream out = new FileOutputStream(saved)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new Pair<>(saved.getPath(), file.getLanguages());
        } catch (IOException e) {
            // map cannot throw a checked exception, so the IOException is wrapped, and rx delivers
            // it to onError.
            throw new RuntimeException(e);
        }
    }

    /**
     * A timeshift keeps the screen on (VideoPlayerView.onTimeshiftStarted); this lets it sleep
     * again.
     */
    public static void resetTimeshiftState(Activity activity) {
        // Clearing a flag that is not set changes nothing, so this can be called when no timeshift
        // ran.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void showErrorDialog(Activity activity, Theme theme, String title, String message) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.applyTheme(activity, theme.getBackgroundColor(), theme.getAccentColor());
        dialog.setTitle(title);
        dialog.setMessage(message);
        // OK only closes the dialog, and no result reaches the caller.
        dialog.setPositiveButton(R.string.ok, MessageDialog::dismiss);
        dialog.show();
    }
}
