/*
 * Implements LogInteractor by finding FileTree instances among Timber's planted trees and
 * delegating log-file preparation and clearing to them on the scheduler given at construction.
 */
package ru.gardavex.log.timber;

import java.io.File;

import ru.gardavex.core.rx.RxAsync;
import ru.gardavex.log.interactor.LogInteractor;

import rx.Observable;
import rx.Scheduler;

import timber.log.Timber;

public class TimberLogInteractor implements LogInteractor {

    private final Scheduler scheduler;

    public TimberLogInteractor(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Observable<File> prepareLogs() {
        // defer scans the forest at subscription time, not when prepareLogs is called; only the
        // first FileTree is used, and with none the stream completes empty.
        return Observable.defer(() -> {
            for (Timber.Tree tree : Timber.forest()) {
                if (tree instanceof FileTree) {
                    return ((FileTree) tree).prepareLogFile();
                }
            }
            return Observable.empty();
        }).subscribeOn(scheduler);
    }

    @Override
    public void clear() {
        RxAsync.with(scheduler).run(() -> {
            for (Timber.Tree tree : Timber.forest()) {
                if (tree instanceof FileTree) {
                    ((FileTree) tree).clearLog();
                }
            }
        });
    }

}
