/*
 * Declares producing log files as an Observable and clearing stored logs.
 */
package ru.gardavex.log.interactor;

import java.io.File;

import rx.Observable;

public interface LogInteractor {

    Observable<File> prepareLogs();

    void clear();

}
