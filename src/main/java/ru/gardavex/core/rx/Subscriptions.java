/*
 * Owns Rx subscriptions for a caller-managed lifecycle: init starts a fresh CompositeSubscription
 * and a map of request-keyed subscriptions, and release unsubscribes both. The add, remove and has
 * methods throw IllegalStateException before the first init. Adding under an existing request code
 * cancels the earlier subscription, so at most one is kept per code.
 */
package ru.gardavex.core.rx;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class Subscriptions {
    private CompositeSubscription subscriptions;
    private HashMap<Integer, Subscription> ongoing;

    public void init() {
        if (subscriptions != null) {
            // A repeated init cancels everything from the previous cycle before the new composite
            // replaces it.
            subscriptions.unsubscribe();
        }

        subscriptions = new CompositeSubscription();
        unsubscribeOngoing();
        ongoing = new HashMap<>();
    }

    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        // After release the ongoing map is empty but kept, so add(int, ...) and has still work;
        // the composite stays unsubscribed, and RxJava then unsubscribes anything added to it at
        // once.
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
        // Example: add(7, a) then add(7, b) unsubscribes a and leaves only b under 7.
        remove(requestCode);

        ongoing.put(requestCode, ongoingSubscription);
    }

    public void remove(int requestCode) {
        if (ongoing == null) {
            throw new IllegalStateException("Cannot remove ongoing. Invoke init first.");
        }

        Subscription subscription = ongoing.remove(requestCode);
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * True while a code is stored, even after its subscription has completed, until remove, init
     * or release drops it.
     */
    public boolean has(int requestCode) {
        if (ongoing == null) {
            throw new IllegalStateException("Cannot check ongoing. Invoke init first.");
        }

        return ongoing.containsKey(requestCode);
    }

    private void unsubscribeOngoing() {
        if (ongoing == null) {
            return;
        }

        for (Subscription searchSubscription : ongoing.values()) {
            searchSubscription.unsubscribe();
        }
        ongoing.clear();
    }

    public int size() {
        // Counts ongoing entries only; before init ongoing is null and this throws
        // NullPointerException.
        return ongoing.size();
    }
}
