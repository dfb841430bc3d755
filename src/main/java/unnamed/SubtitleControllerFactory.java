package unnamed;

import android.content.Context;

/**
 * Each get() builds a new SubtitleController from the Context the provider gives at that moment.
 */
public final class SubtitleControllerFactory implements clp {

    private final cpt<Context> contextProvider;

    /**
     * Delegates to get(), so both entry points give a fresh instance.
     */
    @Override
    public Object b() {
        return get();
    }

    public SubtitleControllerFactory(cpt<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public SubtitleController get() {
        return createController(contextProvider);
    }

    public static SubtitleController createController(cpt<Context> contextProvider) {
        return new SubtitleController(contextProvider.b());
    }

    public static SubtitleControllerFactory ofProvider(cpt<Context> contextProvider) {
        return new SubtitleControllerFactory(contextProvider);
    }
}
