/*
 * Declares the application-wide object graph assembled from three modules and exposes the stores,
 * the BLE client, scanner, bond and device managers, recovery and vibration managers and the log
 * interactor. Components that depend on it can reach these objects only through these accessor
 * methods, never through the modules themselves.
 */
package ru.gardavex.key.di;

import com.polidea.rxandroidble.RxBleClient;

import dagger.Component;

import javax.inject.Singleton;

import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.ble.s6.VibroManager;
import ru.gardavex.ble.s6.di.S6BleModule;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceInteractor;
import ru.gardavex.key.DeviceManagerAdapter;
import ru.gardavex.key.PrivacyStore;
import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;

/**
 * Singleton ties every scoped binding to one component instance, so each accessor returns the same
 * object for as long as that component lives.
 */
@Singleton
@Component(modules = {
        AppModule.class,
        S6BleModule.class,
        InteractorModule.class
})
public interface AppComponent {
    AppStore appStore();
    PrivacyStore privacyStore();

    RxBleClient getRxBleClient();
    DeviceInteractor getDeviceInteractor();
    BleScanner getBleScanner();
    BleManager getBleManager();
    BondManager getBondManager();
    DeviceManagerSupport getDeviceManagerSupport();
    DeviceManagerHid getDeviceManagerHid();
    DeviceManagerAdapter getDeviceManagerSelector();
    ConnectionRecoveryManager getConnectionRecoveryManager();
    VibroManager getVibroManager();

    LogInteractor logInteractor();
}
