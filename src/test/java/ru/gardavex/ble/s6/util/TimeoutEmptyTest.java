/*
 * Checks the timeout transformer on a virtual clock: a source that emits and then completes passes
 * through untouched, while a source that never emits fails with TimeoutException once 15 virtual
 * seconds pass. Both subscriptions share one TestScheduler, so the second one starts at virtual
 * second 15 and its timeout falls due at second 30.
 */
package ru.gardavex.ble.s6.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class TimeoutEmptyTest {

    @Test
    public void itemsThenCompletionPassAndSilenceTimesOut() {
        TestScheduler scheduler = new TestScheduler();
        TestSubscriber<Integer> items = new TestSubscriber<>();
        Observable.just(1, 2).compose(TimeoutEmpty.<Integer>create(15, TimeUnit.SECONDS, scheduler)).subscribe(items);
        scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
        items.assertValues(1, 2);
        items.assertCompleted();

        TestSubscriber<Integer> silence = new TestSubscriber<>();
        Observable.<Integer>never().compose(TimeoutEmpty.<Integer>create(15, TimeUnit.SECONDS, scheduler)).subscribe(silence);
        scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
        silence.assertError(TimeoutException.class);
    }
}
