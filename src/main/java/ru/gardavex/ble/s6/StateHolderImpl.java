/*
 * Keeps one current State in a BehaviorSubject seeded with StateIdle.INSTANCE, so each new
 * observer first receives the current state, idle at start. setState passes the comparison and
 * emit to RxAsync with the scheduler. A state equal to the current one is rejected, so an equal
 * state is not emitted again. One class serves both holder interfaces, with instances told apart
 * by tag.
 */
package ru.gardavex.ble.s6;

import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.core.rx.RxAsync;
import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;
import rx.subjects.BehaviorSubject;

public class StateHolderImpl implements StateHolderSupport, StateHolderHid {

    private final BehaviorSubject<State> stateObservable = BehaviorSubject.create(StateIdle.INSTANCE);
    private final String tag;
    private final Scheduler scheduler;

    public StateHolderImpl(String tag, Scheduler scheduler) {
        this.tag = tag;
        this.scheduler = scheduler;
    }

    @Override
    public void setState(State state) {
        RxAsync.with(scheduler).run(() -> {
            if (!state.equals(stateObservable.getValue())) {
                SLog.e(tag, "[setState] %s <= %s", state, stateObservable.getValue());
                stateObservable.onNext(state);
            } else {
                SLog.w(tag, "[setState] Rejected: already in %s state", state);
            }
        });
    }

    @Override
    public Observable<State> observeState() {
        return stateObservable
                .subscribeOn(scheduler);
    }
}
