package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.sdk.ble.BondManager;

/**
 * Fills KeyApplication's four injected fields from providers, one get() per provider per injection.
 */
public final class KeyApplication_MembersInjector implements MembersInjector<KeyApplication> {
    private final Provider<AppStore> appStoreProvider;
    private final Provider<BondManager> bondManagerProvider;
    private final Provider<DeviceInteractor> deviceInteractorProvider;
    private final Provider<ConnectionRecoveryManager> connectionRecoveryManagerProvider;

    public KeyApplication_MembersInjector(
            Provider<AppStore> appStoreProvider,
            Provider<BondManager> bondManagerProvider,
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<ConnectionRecoveryManager> connectionRecoveryManagerProvider
    ) {
        this.appStoreProvider = appStoreProvider;
        this.bondManagerProvider = bondManagerProvider;
        this.deviceInteractorProvider = deviceInteractorProvider;
        this.connectionRecoveryManagerProvider = connectionRecoveryManagerProvider;
    }

    public static MembersInjector<KeyApplication> create(
            Provider<AppStore> appStoreProvider,
            Provider<BondManager> bondManagerProvider,
            Provider<DeviceInteractor> deviceInteractorProvider,
            Provider<ConnectionRecoveryManager> connectionRecoveryManagerProvider
    ) {
        return new KeyApplication_MembersInjector(
                appStoreProvider,
                bondManagerProvider,
                deviceInteractorProvider,
                connectionRecoveryManagerProvider
        );
    }

    @Override
    public void injectMembers(KeyApplication instance) {
        injectAppStore(instance, appStoreProvider.get());
        injectBondManager(instance, bondManagerProvider.get());
        injectDeviceInteractor(instance, deviceInteractorProvider.get());
        injectConnectionRecoveryManager(instance, connectionRecoveryManagerProvider.get());
    }

    public static void injectAppStore(KeyApplication instance, AppStore appStore) {
        instance.appStore = appStore;
    }

    public static void injectBondManager(KeyApplication instance, BondManager bondManager) {
        instance.bondManager = bondManager;
    }

    public static void injectDeviceInteractor(KeyApplication instance,
                                              DeviceInteractor deviceInteractor) {
        instance.deviceInteractor = deviceInteractor;
    }

    public static void injectConnectionRecoveryManager(KeyApplication instance,
                                                       ConnectionRecoveryManager connectionRecoveryManager) {
        instance.connectionRecoveryManager = connectionRecoveryManager;
    }
}
