/*
 * Supplies DeviceManagerHid to Dagger. Providers for the BLE client, BleManager, the HID
 * connection manager and BondManager are stored at construction and resolved only inside get().
 * get() passes the resolved objects to the static provideDeviceManagerHid, which calls the
 * module's builder-based method and refuses a null. Resolving the connection manager in turn
 * resolves HidManager, and resolving BondManager needs BleManager, so one get() can build several
 * other components.
 */
package ru.gardavex.ble.s6.di;

import com.polidea.rxandroidble.RxBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.ConnectionManagerHid;
import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;

public final class S6BleModule_ProvideDeviceManagerHidFactory implements Factory<DeviceManagerHid>
{
    private final S6BleModule module;

    private final Provider<RxBleClient>         rxBleClientProvider;
    private final Provider<BleManager>          bleManagerProvider;
    /**
     * Typed by ConnectionManagerHid, the HID-side connection manager, distinct from the
     * Support-side one used by DeviceManagerSupport.
     */
    private final Provider<ConnectionManagerHid> connectionManagerProvider;
    private final Provider<BondManager>         bondManagerProvider;

    public S6BleModule_ProvideDeviceManagerHidFactory(S6BleModule module,
                                                      Provider<RxBleClient> rxBleClientProvider,
                                                      Provider<BleManager> bleManagerProvider,
                                                      Provider<ConnectionManagerHid> connectionManagerProvider,
                                                      Provider<BondManager> bondManagerProvider)
    {
        this.module = module;
        this.rxBleClientProvider       = rxBleClientProvider;
        this.bleManagerProvider        = bleManagerProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.bondManagerProvider       = bondManagerProvider;
    }

    @Override
    public DeviceManagerHid get()
    {
        // Resolution follows argument order: client, BleManager, connection manager, then
        // BondManager. With @Singleton caching around the providers, BleManager is built once even
        // though both it and BondManager need it.
        return provideDeviceManagerHid(module,
                rxBleClientProvider.get(),
                bleManagerProvider.get(),
                connectionManagerProvider.get(),
                bondManagerProvider.get());
    }

    public static S6BleModule_ProvideDeviceManagerHidFactory create(S6BleModule module,
                                                                    Provider<RxBleClient> rxBleClientProvider,
                                                                    Provider<BleManager> bleManagerProvider,
                                                                    Provider<ConnectionManagerHid> connectionManagerProvider,
                                                                    Provider<BondManager> bondManagerProvider)
    {
        // Identical to the public constructor; both keep the providers unresolved.
        return new S6BleModule_ProvideDeviceManagerHidFactory(module, rxBleClientProvider, bleManagerProvider, connectionManagerProvider, bondManagerProvider);
    }

    public static DeviceManagerHid provideDeviceManagerHid(S6BleModule instance,
                                                           RxBleClient rxBleClient,
                                                           BleManager bleManager,
                                                           ConnectionManagerHid connectionManagerHid,
                                                           BondManager bondManager)
    {
        // Throws NullPointerException if the module returns null, so callers never receive a null
        // DeviceManagerHid.
        return Preconditions.checkNotNullFromProvides(instance.provideDeviceManagerHid(rxBleClient, bleManager, connectionManagerHid, bondManager));
    }
}
