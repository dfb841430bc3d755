/*
 * Dagger factory for SubtitleController: each get() builds a new controller from whatever context
 * the provider supplies at that moment, and the static methods do the same without an instance.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubtitleControllerFactory implements Factory<SubtitleController> {

    private final Provider<Context> contextProvider;

    public SubtitleControllerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public SubtitleController get() {
        return createController(contextProvider);
    }

    public static SubtitleController createController(Provider<Context> contextProvider) {
        return new SubtitleController(contextProvider.get());
    }

    public static SubtitleControllerFactory ofProvider(Provider<Context> contextProvider) {
        return new SubtitleControllerFactory(contextProvider);
    }
}
