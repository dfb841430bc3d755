package unnamed;

import android.app.Application;
import android.content.Context;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.RadioActivity;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.services.RadioService;

import dagger.android.DispatchingAndroidInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's component, written by hand: inject fills App's injectors. RadioService gets a new
 * AudioPlayer; the launcher activities get the factory of subtitle controllers for their playback
 * screen. No broadcast receiver takes injections.
 */
public final class AppComponent {
    private final Application application;

    private AppComponent(Application application) {
        this.application = application;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Application application;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public AppComponent build() {
            if (application == null) {
                throw new IllegalStateException("application must be set");
            }
            return new AppComponent(application);
        }
    }

    public void inject(App app) {
        cpt<Context> context = () -> application;
        clg<Actions> launcher = activity ->
                activity.subtitleControllerFactory = SubtitleControllerFactory.ofProvider(context);
        Map<Class<?>, clg<?>> activities = new HashMap<>();
        activities.put(MainActivity.class, launcher);
        activities.put(RadioActivity.class, launcher);
        Map<Class<?>, clg<?>> services = new HashMap<>();
        services.put(RadioService.class, (clg<RadioService>) service -> service.player = new AudioPlayer());
        app.activityInjector = new DispatchingAndroidInjector<>(activities);
        app.serviceInjector = new DispatchingAndroidInjector<>(services);
        app.broadcastReceiverInjector = new DispatchingAndroidInjector<>(new HashMap<>());
    }
}
