/*
 * A Dagger MembersInjector for SettingsPresenter. It holds one Provider per injected field, and on
 * injectMembers it asks each provider for a value and writes it into the presenter's
 * package-private fields, deviceInteractor first and then appStore.
 */
package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
    private final Provider<DeviceInteractor> deviceInteractorProvider;
    private final Provider<AppStore> appStoreProvider;

    public SettingsPresenter_MembersInjector(
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<AppStore> appStoreProvider
    ) {
        this.deviceInteractorProvider = deviceInteractorProvider;
        this.appStoreProvider = appStoreProvider;
    }

    public static MembersInjector<SettingsPresenter> create(
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<AppStore> appStoreProvider
    ) {
        return new SettingsPresenter_MembersInjector(deviceInteractorProvider, appStoreProvider);
    }

    @Override
    public void injectMembers(SettingsPresenter instance) {
        // get() is called on every injection, so whether a shared or a fresh instance arrives
        // depends on how the provider is bound.
        injectDeviceInteractor(instance, deviceInteractorProvider.get());
        injectAppStore(instance, appStoreProvider.get());
    }

    /**
     * These static writers let a single field be set without an injector instance.
     */
    public static void injectDeviceInteractor(SettingsPresenter instance,
                                              DeviceInteractor deviceInteractor) {
        instance.deviceInteractor = deviceInteractor;
    }

    public static void injectAppStore(SettingsPresenter instance, AppStore appStore) {
        instance.appStore = appStore;
    }
}
