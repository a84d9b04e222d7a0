/*
 * Writes LaunchReceiver's package-private appStore field. injectMembers asks the provider for an
 * AppStore on each call and passes it to injectAppStore, which assigns it straight to the field.
 */
package ru.gardavex.key.background;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.key.AppStore;

public final class LaunchReceiver_MembersInjector implements MembersInjector<LaunchReceiver> {
    private final Provider<AppStore> appStoreProvider;

    public LaunchReceiver_MembersInjector(Provider<AppStore> appStoreProvider) {
        this.appStoreProvider = appStoreProvider;
    }

    public static MembersInjector<LaunchReceiver> create(Provider<AppStore> appStoreProvider) {
        return new LaunchReceiver_MembersInjector(appStoreProvider);
    }

    @Override
    public void injectMembers(LaunchReceiver instance) {
        injectAppStore(instance, appStoreProvider.get());
    }

    /**
     * Static, so a caller that already holds an AppStore can set the field without a Provider.
     */
    public static void injectAppStore(LaunchReceiver instance, AppStore appStore) {
        instance.appStore = appStore;
    }
}
