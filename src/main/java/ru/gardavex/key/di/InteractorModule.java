/*
 * Supplies the log interactor and the device interactor to the dependency graph as singletons.
 * Both run their background work on one scheduler, which wraps a single static background thread.
 * The Context passed to the constructor is used only to create the NTP time provider for the
 * device interactor.
 */
package ru.gardavex.key.di;

import android.content.Context;

import dagger.Provides;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.core.ThreadFactoryBuilder;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceInteractor;
import ru.gardavex.key.DeviceInteractorImpl;
import ru.gardavex.key.DeviceManagerAdapter;
import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.log.timber.TimberLogInteractor;
import ru.gardavex.sdk.time.TimeProviderNtp;

import rx.Scheduler;
import rx.schedulers.Schedulers;

@dagger.Module
public class InteractorModule {
    /**
     * Static, so every module instance and everything it provides share one single-threaded
     * executor. Work submitted through SCHEDULER therefore runs one task at a time, in order.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
        new ThreadFactoryBuilder().setAlias("bg").build());
    private static final Scheduler SCHEDULER = Schedulers.from(EXECUTOR);
    private Context context;

    public InteractorModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public LogInteractor provideLogInteractor() {
        // Uses the same scheduler as the device interactor, so logging work queues on that one
        // thread too.
        return new TimberLogInteractor(SCHEDULER);
    }

    @Provides
    @Singleton
    public DeviceInteractor provideDeviceInteractor(AppStore appStore,
                                                    DeviceStore deviceStore,
                                                    DeviceManagerAdapter deviceManager) {
        // The other three dependencies come from the graph. The time provider is created fresh
        // from the stored context on each call.
        return new DeviceInteractorImpl(appStore,
                                        deviceStore,
                                        deviceManager,
                                        new TimeProviderNtp(context),
                                        SCHEDULER);
    }

}
