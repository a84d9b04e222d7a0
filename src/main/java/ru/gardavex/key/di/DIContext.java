/*
 * Holds one process-wide set of components. Init builds the app component from three modules and
 * then builds the background and presenter components on top of it. Callers must run init before
 * presenter, bg or app, because until then those methods return null.
 */
package ru.gardavex.key.di;

import android.app.Application;

import ru.gardavex.ble.s6.di.S6BleModule;
import ru.gardavex.core.TimeProviderAndroid;

public class DIContext {
    private static final DIContext INSTANCE = new DIContext();
    private AppComponent appComponent;
    private BackgroundComponent bgComponent;
    private PresenterComponent presenterComponent;

    public static DIContext instance() {
        return INSTANCE;
    }

    public void init(Application application) {
        final AppModule appModule = new AppModule(application);
        final S6BleModule s6BleModule = new S6BleModule(application, new TimeProviderAndroid());
        final InteractorModule interactorModule = new InteractorModule(application);

        // The app component is built first because both dependent components receive it as their
        // dependency. Calling init again replaces all three components, along with every singleton
        // they hold.
        appComponent = DaggerAppComponent.builder()
                .appModule(appModule)
                .s6BleModule(s6BleModule)
                .interactorModule(interactorModule)
                .build();

        bgComponent = DaggerBackgroundComponent.builder()
                .appComponent(appComponent).build();

        presenterComponent = DaggerPresenterComponent.builder()
                .appComponent(appComponent).build();
    }

    public PresenterComponent presenter() {
        return presenterComponent;
    }

    public BackgroundComponent bg() {
        return bgComponent;
    }

    public AppComponent app() {
        return appComponent;
    }
}
