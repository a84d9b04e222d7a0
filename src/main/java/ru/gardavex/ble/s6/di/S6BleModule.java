/*
 * Builds the object graph of the S6 Bluetooth LE layer for Dagger. The constructor keeps the
 * Android context and time provider, and wraps one static single-thread executor in an Rx
 * scheduler. Every component except RxBleClient, VibroManager and DeviceStore receives that same
 * scheduler, so work scheduled through it runs one task at a time on a single thread. Components
 * reach each other only through provider parameters: BleManager feeds HidManager, BondManager and
 * BleScanner, and those, with DeviceStore and the observers, feed RegManager, LoginManager and
 * AuthManagerSupport. AuthManagerSupport in turn feeds DeviceManagerSupport, and @Singleton keeps
 * one instance of each per component.
 */
package ru.gardavex.ble.s6.di;

import android.content.Context;

import com.polidea.rxandroidble.RxBleClient;

import dagger.Provides;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;

import ru.gardavex.ble.s6.AuthManagerSupport;
import ru.gardavex.ble.s6.AuthManagerSupportImpl;
import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.ble.s6.BleScannerImpl;
import ru.gardavex.ble.s6.ConnectionManagerHid;
import ru.gardavex.ble.s6.ConnectionManagerHidImpl;
import ru.gardavex.ble.s6.ConnectionManagerSupport;
import ru.gardavex.ble.s6.ConnectionManagerSupportImpl;
import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.ble.s6.ConnectionRecoveryManagerHid;
import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceManagerHidImpl;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.ble.s6.DeviceManagerSupportImpl;
import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.DeviceStoreImpl;
import ru.gardavex.ble.s6.LoginManager;
import ru.gardavex.ble.s6.LoginManagerImpl;
import ru.gardavex.ble.s6.RegManager;
import ru.gardavex.ble.s6.RegManagerImpl;
import ru.gardavex.ble.s6.ServiceDataObserver;
import ru.gardavex.ble.s6.ServiceDataObserverImpl;
import ru.gardavex.ble.s6.StateHolderHid;
import ru.gardavex.ble.s6.StateHolderImpl;
import ru.gardavex.ble.s6.StateHolderSupport;
import ru.gardavex.ble.s6.StatusObserver;
import ru.gardavex.ble.s6.StatusObserverImpl;
import ru.gardavex.ble.s6.VibroManager;
import ru.gardavex.ble.s6.VibroManagerImpl;
import ru.gardavex.core.TimeProvider;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BleManagerImpl;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.BondManagerImpl;
import ru.gardavex.sdk.ble.HidManager;
import ru.gardavex.sdk.ble.HidManagerImpl;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Модуль зависимостей BLE-подсистемы S6.<br>
 * Все компоненты работают на общем однопоточном планировщике.
 */
@dagger.Module
public class S6BleModule
{
    /**
     * Static, so every S6BleModule instance, and every scheduler built from it, shares this one
     * worker thread. The thread comes from DefaultThreadFactory, which makes it a non-daemon
     * thread with normal priority. It is held only as an Executor because Schedulers.from needs
     * nothing more.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadScheduledExecutor(new DefaultThreadFactory());

    /**
     * Passed to RxBleClient, BleManager, VibroManager, DeviceStore, BondManager and BleScanner.
     */
    private final Context      context;
    /**
     * Built once per module instance so that every provider hands out the very same Scheduler
     * object, all backed by EXECUTOR.
     */
    private final Scheduler    scheduler;
    /**
     * Used only by provideConnectionRecoveryManager, and read from this field rather than
     * injected, so it is fixed when the module is constructed.
     */
    private final TimeProvider timeProvider;

    public S6BleModule(final Context context,
                       final TimeProvider timeProvider)
    {
        this.context      = context;
        this.timeProvider = timeProvider;
        // Schedulers.from adapts the plain Executor into an Rx Scheduler. Doing this after both
        // fields are set keeps the constructor's assignments independent of each other.
        scheduler         = Schedulers.from(EXECUTOR);
    }

    @Provides
    @Singleton
    public RxBleClient providesBleClient()
    {
        // One RxAndroidBle client per component; DeviceManagerSupport, DeviceManagerHid and
        // ConnectionRecoveryManager all receive this same instance.
        return RxBleClient.create(context);
    }

    @Provides
    @Singleton
    public BleManager providesBleManager()
    {
        return new BleManagerImpl(context, scheduler);
    }

    @Provides
    @Singleton
    VibroManager provideVibroManager()
    {
        return new VibroManagerImpl(context);
    }

    @Provides
    @Singleton
    DeviceStore provideDeviceStore()
    {
        return new DeviceStoreImpl(context);
    }

    @Provides
    @Singleton
    public StateHolderSupport provideStateHolderSupport()
    {
        // StateHolderSupport and StateHolderHid are two separate StateHolderImpl objects, told
        // apart by the name string, so the Support and HID paths do not share one holder.
        return new StateHolderImpl("StateHolderSupport", scheduler);
    }

    @Provides
    @Singleton
    public StateHolderHid provideStateHolderHid()
    {
        return new StateHolderImpl("StateHolderHid", scheduler);
    }

    @Provides
    @Singleton
    public HidManager provideHidDetector(final BleManager bleManager)
    {
        // Dagger binds by return type, not by method name, so this HidManager is the instance
        // injected into ConnectionManagerHid, AuthManagerSupport and ConnectionRecoveryManager.
        return new HidManagerImpl(bleManager, scheduler);
    }

    @Provides
    @Singleton
    public ConnectionManagerSupport provideConnectionManagerSupport()
    {
        return new ConnectionManagerSupportImpl(scheduler);
    }

    @Provides
    @Singleton
    public ConnectionManagerHid provideConnectionManagerHid(final HidManager hidDetector)
    {
        return new ConnectionManagerHidImpl(hidDetector, scheduler);
    }

    @Provides
    @Singleton
    public StatusObserver provideStatusObserver()
    {
        return new StatusObserverImpl(scheduler);
    }

    @Provides
    @Singleton
    public ServiceDataObserver provideServiceDataObserver()
    {
        return new ServiceDataObserverImpl(scheduler);
    }

    @Provides
    @Singleton
    public BondManager provideBondManager(final BleManager bleManager)
    {
        return new BondManagerImpl(context, bleManager, scheduler);
    }

    @Provides
    @Singleton
    public RegManager provideRegManager(final ConnectionManagerSupport connectionManagerSupport,
                                        final BondManager bondManager,
                                        final DeviceStore deviceStore,
                                        final ServiceDataObserver serviceDataObserver)
    {
        // Needs ConnectionManagerSupport, BondManager, DeviceStore and ServiceDataObserver already
        // built, so asking for RegManager first creates those, and BleManager through BondManager.
        return new RegManagerImpl(connectionManagerSupport, bondManager, deviceStore, serviceDataObserver, scheduler);
    }

    @Provides
    @Singleton
    public BleScanner provideBleScanner(final BleManager bleManager)
    {
        return new BleScannerImpl(context, bleManager, scheduler);
    }

    @Provides
    @Singleton
    public LoginManager provideLoginManager(final DeviceStore deviceStore,
                                            final ServiceDataObserver serviceDataObserver)
    {
        return new LoginManagerImpl(deviceStore, serviceDataObserver, scheduler);
    }

    @Provides
    @Singleton
    public AuthManagerSupport provideAuthManagerSupport(final StateHolderSupport stateHolder,
                                                        final HidManager hidManager,
                                                        final ConnectionManagerSupport connectionManager,
                                                        final RegManager regManager,
                                                        final BleScanner bleScanner,
                                                        final LoginManager loginManager,
                                                        final DeviceStore deviceStore)
    {
        // The scheduler is not a parameter; it comes from the module field, like in every other
        // provider here.
        return new AuthManagerSupportImpl.Builder().
                setStateHolder(stateHolder).
                setHidManager(hidManager).
                setConnectionManager(connectionManager).
                setRegManager(regManager).
                setBleScanner(bleScanner).
                setLoginManager(loginManager).
                setDeviceStore(deviceStore).
                setScheduler(scheduler).
                build();
    }

    @Provides
    @Singleton
    public DeviceManagerSupport provideDeviceManagerSupport(final RxBleClient rxBleClient,
                                                            final BleManager bleManager,
                                                            final AuthManagerSupport authManager,
                                                            final StateHolderSupport stateHolder,
                                                            final BondManager bondManager,
                                                            final DeviceStore deviceStore)
    {
        // Depends on AuthManagerSupport, so the first request for DeviceManagerSupport builds the
        // whole auth chain: RegManager, LoginManager, BleScanner, the connection manager and the
        // state holder.
        return new DeviceManagerSupportImpl.Builder().
                setRxBleClient(rxBleClient).
                setBleManager(bleManager).
                setAuthManager(authManager).
                setStateHolder(stateHolder).
                setBondManager(bondManager).
                setDeviceStore(deviceStore).
                setScheduler(scheduler).
                build();
    }

    @Provides
    @Singleton
    public DeviceManagerHid provideDeviceManagerHid(final RxBleClient rxBleClient,
                                                    final BleManager bleManager,
                                                    final ConnectionManagerHid connectionManagerHid,
                                                    final BondManager bondManager)
    {
        // Uses ConnectionManagerHid, not ConnectionManagerSupport, and has no AuthManagerSupport
        // or state holder, so the HID device path stays apart from the Support auth chain.
        return new DeviceManagerHidImpl.Builder().
                setRxBleClient(rxBleClient).
                setBleManager(bleManager).
                setConnectionManager(connectionManagerHid).
                setBondManager(bondManager).
                setScheduler(scheduler).
                build();
    }

    @Provides
    @Singleton
    public ConnectionRecoveryManager provideConnectionRecoveryManager(final RxBleClient rxBleClient,
                                                                      final HidManager hidManager,
                                                                      final BondManager bondManager)
    {
        // A ConnectionRecoveryManagerHid is what every ConnectionRecoveryManager request receives.
        return new ConnectionRecoveryManagerHid(rxBleClient, hidManager, bondManager, timeProvider, scheduler);
    }

    /**
     * Names threads "Key-<pool>-<thread>". The pool counter is static and the thread counter is
     * per factory. Only the static EXECUTOR initializer creates a factory, so its first thread is
     * "Key-1-1".
     */
    private static class DefaultThreadFactory implements ThreadFactory
    {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        DefaultThreadFactory()
        {
            final SecurityManager securityManager = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread that built the factory.
            group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();

            // getAndIncrement returns the old value, so the first factory takes pool 1 and the
            // counter moves to 2.
            namePrefix = "Key-" + poolNumber.getAndIncrement() + '-';
        }

        @Override
        public Thread newThread(final Runnable runnable)
        {
            final Thread t;
            // A stack size of 0 asks for no particular size, leaving it to the platform default.
            t = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new Thread inherits daemon status from the thread creating it, so this is reset to
            // keep the worker non-daemon whatever thread first submits a task.
            if (t.isDaemon())
            {
                t.setDaemon(false);
            }
            // Priority is also inherited from the creating thread; it is reset to NORM_PRIORITY,
            // though setPriority still caps it at the group's maximum.
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
