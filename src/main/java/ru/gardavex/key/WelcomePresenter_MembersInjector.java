/*
 * A Dagger MembersInjector for WelcomePresenter. It keeps three providers, and on injectMembers it
 * pulls one value from each and writes it into the presenter's package-private fields through the
 * static helpers below. The constructor and create take providers in the order BleManager,
 * DeviceInteractor, PrivacyStore. That order differs from the field order in WelcomePresenter, so
 * callers must pass the providers in this order.
 */
package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.sdk.ble.BleManager;

public final class WelcomePresenter_MembersInjector implements MembersInjector<WelcomePresenter> {
    private final Provider<BleManager> bleManagerProvider;
    private final Provider<DeviceInteractor> deviceInteractorProvider;
    private final Provider<PrivacyStore> privacyStoreProvider;

    public WelcomePresenter_MembersInjector(
            Provider<BleManager> bleManagerProvider,
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<PrivacyStore> privacyStoreProvider
    ) {
        this.bleManagerProvider = bleManagerProvider;
        this.deviceInteractorProvider = deviceInteractorProvider;
        this.privacyStoreProvider = privacyStoreProvider;
    }

    public static MembersInjector<WelcomePresenter> create(
            Provider<BleManager> bleManagerProvider,
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<PrivacyStore> privacyStoreProvider
    ) {
        return new WelcomePresenter_MembersInjector(
                bleManagerProvider,
                deviceInteractorProvider,
                privacyStoreProvider
        );
    }

    @Override
    public void injectMembers(WelcomePresenter instance) {
        // Each call fetches values from the providers again. The three writes are independent, so
        // their order has no effect on the presenter.
        injectBleManager(instance, bleManagerProvider.get());
        injectDeviceInteractor(instance, deviceInteractorProvider.get());
        injectPrivacyStore(instance, privacyStoreProvider.get());
    }

    /**
     * These public static writers let one field be set on its own, without an injector instance.
     */
    public static void injectBleManager(WelcomePresenter instance, BleManager bleManager) {
        instance.bleManager = bleManager;
    }

    public static void injectDeviceInteractor(WelcomePresenter instance,
                                              DeviceInteractor deviceInteractor) {
        instance.deviceInteractor = deviceInteractor;
    }

    public static void injectPrivacyStore(WelcomePresenter instance,
                                          PrivacyStore privacyStore) {
        instance.privacyStore = privacyStore;
    }
}
