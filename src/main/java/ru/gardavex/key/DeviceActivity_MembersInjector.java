/*
 * Dagger member injector for DeviceActivity: each injectMembers call takes an AppStore from the
 * provider and assigns it to the activity's appStore field, so that field must be visible within
 * this package.
 */
package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceActivity_MembersInjector implements MembersInjector<DeviceActivity> {
    private final Provider<AppStore> appStoreProvider;

    public DeviceActivity_MembersInjector(Provider<AppStore> appStoreProvider) {
        this.appStoreProvider = appStoreProvider;
    }

    public static MembersInjector<DeviceActivity> create(Provider<AppStore> appStoreProvider) {
        return new DeviceActivity_MembersInjector(appStoreProvider);
    }

    @Override
    public void injectMembers(DeviceActivity instance) {
        injectAppStore(instance, appStoreProvider.get());
    }

    public static void injectAppStore(DeviceActivity instance, AppStore appStore) {
        instance.appStore = appStore;
    }
}
