/*
 * Builds the app's injectors by hand. Builder insists on an Application, and inject then turns
 * maps from class to factory provider into three DispatchingAndroidInjector objects stored on the
 * App. MainActivity and RadioActivity share one activity factory. Each injection calls
 * SubtitleControllerFactory.ofProvider with a Provider that always yields the application. Nothing
 * is cached between calls to inject; calling it again replaces all three injectors.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.RadioActivity;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.services.RadioService;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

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
            // Failing here keeps a null application out of inject, where the context provider
            // would otherwise hand null to every subtitle factory.
            if (application == null) {
                throw new IllegalStateException("application must be set");
            }
            return new AppComponent(application);
        }
    }

    public void inject(App app) {
        // Yields the application rather than the activity being injected, so every subtitle
        // factory is given the same application context.
        Provider<Context> context = () -> application;
        // The factory ignores the instance it is created for; the injector it returns only sets
        // the activity's subtitleControllerFactory field.
        AndroidInjector.Factory<Actions> launcher = instance -> activity ->
                activity.subtitleControllerFactory = SubtitleControllerFactory.ofProvider(context);
        // Each RadioService injection gets its own new AudioPlayer, so a service created again
        // never shares a player with an earlier one.
        AndroidInjector.Factory<RadioService> radioService = instance -> service -> service.player = new AudioPlayer();
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> activities = new HashMap<>();
        activities.put(MainActivity.class, () -> launcher);
        activities.put(RadioActivity.class, () -> launcher);
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> services = new HashMap<>();
        services.put(RadioService.class, () -> radioService);
        // The second, empty map adds no injectors keyed by class name; lookups go by the class map
        // alone.
        app.activityInjector = DispatchingAndroidInjector_Factory.newInstance(activities, new HashMap<>());
        app.serviceInjector = DispatchingAndroidInjector_Factory.newInstance(services, new HashMap<>());
        // With both maps empty, this injector has a factory for no broadcast receiver at all.
        app.broadcastReceiverInjector = DispatchingAndroidInjector_Factory.newInstance(new HashMap<>(), new HashMap<>());
    }
}
