package ru.gardavex.key;

import android.app.Application;
import android.content.Intent;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.internal.RxBleLog;

import javax.inject.Inject;

import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.core.rx.RxBus;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.key.event.LoginEvent;
import ru.gardavex.key.event.LogoutEvent;
import ru.gardavex.key.logger.RxBleLogger;
import ru.gardavex.key.reporter.KeyReporter;
import ru.gardavex.log.SLog;
import ru.gardavex.log.timber.AndroidTree;
import ru.gardavex.log.timber.FileTree;
import ru.gardavex.log.timber.TimberLogAdapter;
import ru.gardavex.sdk.ble.BondManager;

/**
 * Joins the logs and builds the DI graph when the process starts, and keeps connection recovery
 * running for the selected HID key while the user has it enabled.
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
        initLogs();
        // The components must exist before anything, activities and services included, asks
        // DIContext for them.
        DIContext.instance().init(this);
        DIContext.instance().bg().inject(this);
        appStore.setOnConnectionRecoveryListener(this::updateConnectionRecovery);
        updateConnectionRecovery(appStore.isConnectionRecoveryEnabled());
        // A key selected on the search screen opens the key screen, which starts it. A logout
        // stops the key and forgets it; the key screen goes back to the search itself.
        RxBus.getDefault().observe(LoginEvent.class).subscribe(event -> {
            updateConnectionRecovery(appStore.isConnectionRecoveryEnabled());
            startActivity(new Intent(this, DeviceActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        RxBus.getDefault().observe(LogoutEvent.class).subscribe(event -> {
            connectionRecoveryManager.stop();
            deviceInteractor.stop();
            deviceInteractor.clear();
        });
    }

    /**
     * SLog goes through Timber to logcat and to the log file that the screens share; RxAndroidBle
     * logs through SLog as well.
     */
    private void initLogs() {
        // One FileTree per process, also when onCreate runs again in the same process (tests).
        TimberLogAdapter.uprootAll();
        TimberLogAdapter.plant(new AndroidTree(), new FileTree(this));
        SLog.setLog(new TimberLogAdapter());
        SLog.setReporter(new KeyReporter());
        RxBleLog.setLogger(new RxBleLogger());
        RxBleClient.setLogLevel(RxBleLog.DEBUG);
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
