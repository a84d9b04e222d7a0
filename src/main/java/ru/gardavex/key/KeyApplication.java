package ru.gardavex.key;

import android.app.Application;

import javax.inject.Inject;

import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.BondManager;

/**
 * Builds the DI graph when the process starts and keeps connection recovery running for the
 * selected HID key while the user has it enabled.
 */
public class KeyApplication extends Application {
    private static final String TAG = "KeyApplication";

    @Inject
    AppStore appStore;
    @Inject
    BondManager bondManager;
    @Inject
    DeviceInteractor deviceInteractor;
    @Inject
    ConnectionRecoveryManager connectionRecoveryManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The components must exist before anything, activities and services included, asks
        // DIContext for them.
        DIContext.instance().init(this);
        DIContext.instance().bg().inject(this);
        appStore.setOnConnectionRecoveryListener(this::updateConnectionRecovery);
        updateConnectionRecovery(appStore.isConnectionRecoveryEnabled());
    }

    /**
     * Recovery reconnects a bonded HID key, so it runs only when one is selected.
     */
    private void updateConnectionRecovery(boolean enabled) {
        SLog.v(TAG, "[updateConnectionRecovery] enabled: %s", enabled);
        if (enabled && appStore.hasSelected() && appStore.isHID()) {
            connectionRecoveryManager.start(appStore.getSelected());
        } else {
            connectionRecoveryManager.stop();
        }
    }
}
