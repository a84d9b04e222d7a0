/*
 * Presenter base that ties Rx subscriptions to the view lifecycle. attachView starts a fresh
 * CompositeSubscription and a map of request-keyed subscriptions, unsubscribing whatever the
 * previous attach left; detachView unsubscribes both. The add and remove methods throw
 * IllegalStateException until the first attachView, and a new subscription under an existing
 * request code cancels the earlier one.
 */
package ru.gardavex.core.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseMvpPresenter<V extends MvpView> extends MvpNullObjectBasePresenter<V> {

    private CompositeSubscription subscriptions;
    private HashMap<Integer, Subscription> ongoing;

    @Override
    public void attachView(V view) {
        super.attachView(view);
        if (subscriptions != null) {
            // Ends anything still held from an earlier attach before the composite is replaced.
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

        // The map is not emptied here, so its entries stay until the next attachView replaces it;
        // the unsubscribed composite also stays, and RxJava then unsubscribes anything added to it
        // at once.
        unsubscribeOngoing();
    }

    public void add(Subscription subscription) {
        if (subscriptions == null) {
            throw new IllegalStateException("Cannot add subscription. Invoke init first.");
        }
        subscriptions.add(subscription);
    }

    public void add(Subscription... subscription) {
        if (subscriptions == null) {
            throw new IllegalStateException("Cannot add subscriptions. Invoke init first.");
        }
        for (Subscription next : subscription) {
            subscriptions.add(next);
        }
    }

    public void remove(Subscription subscription) {
        if (subscriptions == null) {
            throw new IllegalStateException("Cannot remove subscription. Invoke init first.");
        }
        subscriptions.remove(subscription);
    }

    /**
     * Usage: Run and allow to cancel single request at same time
     * Can be used to trigger request twice w/o waiting for the previous to return
     * @param requestCode unique code of request
     * @param ongoingSubscription subscription
     */
    public void add(int requestCode, Subscription ongoingSubscription) {
        if (ongoing == null) {
            throw new IllegalStateException("Cannot add ongoing. Invoke init first.");
        }
        // Cancels the earlier subscription for the same code, e.g. add(1, a) then add(1, b)
        // unsubscribes a and keeps only b.
        remove(requestCode);

        ongoing.put(requestCode, ongoingSubscription);
    }

    public void remove(int requestCode) {
        if (ongoing == null) {
            throw new IllegalStateException("Cannot remove ongoing. Invoke init first.");
        }

        Subscription subscription = ongoing.remove(requestCode);
        if (subscription != null) {
            // Skips subscriptions that have already finished or been cancelled.
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    private void unsubscribeOngoing() {
        if (ongoing == null) {
            return;
        }

        for (Subscription searchSubscription : ongoing.values()) {
            searchSubscription.unsubscribe();
        }
    }

}
