/*
 * Turns Android broadcasts matching an IntentFilter into an Observable of Intents. Each
 * subscription registers its own receiver and unregisters it when unsubscribed; the stream never
 * completes on its own.
 */
package ru.gardavex.core.rx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import rx.Observable;

public class RxBroadcast {

    public static Observable<Intent> observe(final Context context, final IntentFilter intentFilter) {
        return Observable.unsafeCreate(subscriber -> {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Drops intents that arrive after unsubscription but before the receiver is
                    // removed.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(intent);
                    }
                }
            };

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                // On these versions the receiver is registered as not exported, so other apps
                // cannot send to it.
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }

            subscriber.add(rx.subscriptions.Subscriptions.create(() -> context.unregisterReceiver(receiver)));
        });
    }
}
