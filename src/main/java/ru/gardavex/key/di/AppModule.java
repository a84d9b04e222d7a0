/*
 * Dagger module holding the Application it is built with. The two stores are made from it, and the
 * adapter gets the Support and HID managers from elsewhere in the graph. Every binding is
 * @Singleton, so the component creates each once.
 */
package ru.gardavex.key.di;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.AppStoreImpl;
import ru.gardavex.key.DeviceManagerAdapter;
import ru.gardavex.key.PrivacyStore;
import ru.gardavex.key.PrivacyStoreImpl;

/**
 * App-wide bindings built from the Application: the stores and the adapter that switches between
 * the Support and HID device managers.
 */
@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application providesApplication() {
        return application;
    }

    @Provides
    @Singleton
    public AppStore providesAppStore(Application application) {
        return new AppStoreImpl(application);
    }

    @Provides
    @Singleton
    public PrivacyStore providesPrivacyStore(Application application) {
        return new PrivacyStoreImpl(application);
    }

    @Provides
    @Singleton
    public DeviceManagerAdapter provideDeviceSelector(DeviceManagerSupport deviceManagerSupport,
                                                      DeviceManagerHid deviceManagerHid) {
        return new DeviceManagerAdapter(deviceManagerSupport, deviceManagerHid);
    }
}
