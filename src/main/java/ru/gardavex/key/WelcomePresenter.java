/*
 * Chooses the first screen when the view attaches. After injection it checks BLE support, then
 * whether the privacy policy was shown, then whether the selected device has a key, and calls the
 * matching view navigation method.
 */
package ru.gardavex.key;

import javax.inject.Inject;

import ru.gardavex.core.mvp.BaseMvpPresenter;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.sdk.ble.BleManager;

import rx.Scheduler;

public class WelcomePresenter extends BaseMvpPresenter<WelcomeView> {

    @Inject
    DeviceInteractor deviceInteractor;
    @Inject
    BleManager bleManager;
    @Inject
    PrivacyStore privacyStore;

    private final Scheduler uiScheduler;

    public WelcomePresenter(Scheduler uiScheduler) {
        this.uiScheduler = uiScheduler;
    }

    @Override
    public void attachView(WelcomeView view) {
        super.attachView(view);
        DIContext.instance().presenter().inject(this);
        if (!bleManager.isBleSupported()) {
            getView().showBleNotSupportedError();
            return;
        }
        if (!privacyStore.isPrivacyPolicyShown()) {
            getView().openPrivacyScreen();
            return;
        }
        // Reached only when BLE is supported and the policy has already been shown. For each
        // emitted device, a null or empty key opens the start screen and any other key opens the
        // device screen.
        deviceInteractor.getSelected()
                .observeOn(uiScheduler)
                .subscribe(value -> {
                    if (value.getKey() == null || value.getKey().isEmpty()) {
                        getView().openStartScreen();
                    } else {
                        getView().openDevice();
                    }
                });
    }
}
