/*
 * Backs the start screen's log tools. prepareLogs asks the log interactor for a file and hands it
 * to the view for sharing on the UI scheduler, while clearLogs forwards straight to the
 * interactor.
 */
package ru.gardavex.key;

import javax.inject.Inject;

import ru.gardavex.key.di.DIContext;
import ru.gardavex.log.SLog;
import ru.gardavex.log.interactor.LogInteractor;

import rx.Scheduler;

public class StartScreenPresenter extends BasePresenter<StartScreenView> {
    private static final String TAG = "StartScreenPresenter";

    private static final int ID_SEND_LOGS = 1;

    @Inject
    LogInteractor logInteractor;

    private final Scheduler uiScheduler;

    StartScreenPresenter(Scheduler uiScheduler) {
        this.uiScheduler = uiScheduler;
    }

    @Override
    public void attachView(StartScreenView view) {
        super.attachView(view);
        DIContext.instance().presenter().inject(this);
    }

    void prepareLogs() {
        add(ID_SEND_LOGS, logInteractor.prepareLogs()
                .observeOn(uiScheduler)
                .subscribe(file -> getView().share(file), e -> SLog.e(TAG, "[prepareLogs] error: %s", e)));
    }

    void clearLogs() {
        logInteractor.clear();
    }
}
