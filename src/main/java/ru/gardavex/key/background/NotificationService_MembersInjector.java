/*
 * Writes NotificationService's two package-private injected fields from two Providers.
 * injectMembers asks each provider for an instance on every call and sets deviceInteractor before
 * appStore. The static inject methods let a caller that already holds the instances set a field
 * directly, without a provider.
 */
package ru.gardavex.key.background;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceInteractor;

public final class NotificationService_MembersInjector implements MembersInjector<NotificationService> {
    private final Provider<DeviceInteractor> deviceInteractorProvider;

    private final Provider<AppStore> appStoreProvider;

    public NotificationService_MembersInjector(Provider<DeviceInteractor> deviceInteractorProvider,
                                               Provider<AppStore> appStoreProvider) {
        this.deviceInteractorProvider = deviceInteractorProvider;
        this.appStoreProvider = appStoreProvider;
    }

    public static MembersInjector<NotificationService> create(
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<AppStore> appStoreProvider) {
        return new NotificationService_MembersInjector(deviceInteractorProvider, appStoreProvider);
    }

    @Override
    public void injectMembers(NotificationService instance) {
        // Both fields must be set before onCreate goes on, because its failure paths and
        // subscriptions use them.
        injectDeviceInteractor(instance, deviceInteractorProvider.get());
        injectAppStore(instance, appStoreProvider.get());
    }

    /**
     * Assigns the given instance to the field directly, with no check.
     */
    public static void injectDeviceInteractor(NotificationService instance,
                                              DeviceInteractor deviceInteractor) {
        instance.deviceInteractor = deviceInteractor;
    }

    public static void injectAppStore(NotificationService instance, AppStore appStore) {
        instance.appStore = appStore;
    }
}
