/*
 * Extends the Mosby null-object presenter with RxJava subscription bookkeeping tied to the view
 * lifecycle. Untagged subscriptions go into a composite that is rebuilt on each attach and
 * unsubscribed on detach. Tagged ones live in a map keyed by an int id, so adding under an id
 * first unsubscribes the previous one. Subscriptions must be added while a view is attached.
 */
package ru.gardavex.key;

import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasePresenter<V extends MvpView> extends MvpNullObjectBasePresenter<V> {

    private CompositeSubscription subscriptions;
    private HashMap<Integer, Subscription> ongoing;

    @Override
    public void attachView(V view) {
        super.attachView(view);
        // A CompositeSubscription cannot be reused once it is unsubscribed, so any old one is
        // released and a fresh one is created.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        subscriptions = new CompositeSubscription();
        unsubscribeOngoing();
        ongoing = new HashMap<>();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        unsubscribeOngoing();
    }

    public void add(Subscription subscription) {
        if (subscriptions != null) {
            subscriptions.add(subscription);
        } else {
            throw new IllegalStateException("Cannot add subscription. Presenter has no attached View.");
        }
    }

    public void add(Subscription... subscription) {
        if (subscriptions != null) {
            for (Subscription s : subscription) {
                subscriptions.add(s);
            }
        } else {
            throw new IllegalStateException("Cannot add subscription. Presenter has no attached View.");
        }
    }

    public void remove(Subscription subscription) {
        if (subscriptions != null) {
            subscriptions.remove(subscription);
        } else {
            throw new IllegalStateException("Cannot add subscription. Presenter has no attached View.");
        }
    }

    /**
     * Needs a prior attachView, because the map is created there; remove(id) unsubscribes any
     * still-active entry before put replaces it.
     */
    public void add(int id, Subscription subscription) {
        remove(id);
        ongoing.put(id, subscription);

    }

    /**
     * Unsubscribes the entry but leaves it in the map, where the next add with the same id
     * overwrites it.
     */
    public void remove(int id) {
        Subscription sub = ongoing.get(id);
        if (sub != null && !sub.isUnsubscribed()) {
            sub.unsubscribe();
        }
    }

    private void unsubscribeOngoing() {
        if (ongoing == null) {
            return;
        }

        for (Subscription sub : ongoing.values()) {
            sub.unsubscribe();
        }
    }
}
