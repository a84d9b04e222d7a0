/*
 * Base service that reports its creation and destruction to LifecycleApplication and adds nothing
 * when the app uses another Application class.
 */
package ru.gardavex.core.android;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Расширение для Service возволяющее реагировать на старт и остановку компонентов.
 */
public abstract class LifecycleService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        // The instanceof check lets the service run under any Application; dispatch happens only
        // after super.onCreate.
        if (app instanceof LifecycleApplication) {
            ((LifecycleApplication) app).dispatchServiceCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application app = getApplication();
        if (app instanceof LifecycleApplication) {
            ((LifecycleApplication) app).dispatchServiceDestroyed(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind unless a subclass overrides this.
        return null;
    }
}
