/*
 * Supplies DeviceManagerSupport to Dagger, the widest binding in this module. The factory stores
 * six Providers, and get() resolves them in parameter order before delegating to the static
 * provideDeviceManagerSupport, which calls the module and rejects a null. Among them is the
 * AuthManagerSupport provider, whose resolution pulls in the state holder, HidManager,
 * ConnectionManagerSupport, RegManager, BleScanner, LoginManager and DeviceStore. The first get()
 * can therefore build most of the Support-side graph. The static method may also be called
 * directly with objects the caller has already built.
 */
package ru.gardavex.ble.s6.di;

import com.polidea.rxandroidble.RxBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.AuthManagerSupport;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.StateHolderSupport;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;

public final class S6BleModule_ProvideDeviceManagerSupportFactory implements Factory<DeviceManagerSupport>
{
    private final S6BleModule module;

    private final Provider<RxBleClient>          rxBleClientProvider;
    private final Provider<BleManager>           bleManagerProvider;
    /**
     * Resolving this provider builds the auth chain, so it is the costliest of the six.
     */
    private final Provider<AuthManagerSupport>   authManagerProvider;
    /**
     * The same StateHolderSupport that AuthManagerSupport receives, when both come from
     * singleton-scoped providers, so the two share state through it.
     */
    private final Provider<StateHolderSupport>   stateHolderProvider;
    private final Provider<BondManager>          bondManagerProvider;
    private final Provider<DeviceStore>          deviceStoreProvider;

    public S6BleModule_ProvideDeviceManagerSupportFactory(S6BleModule module,
                                                          Provider<RxBleClient> rxBleClientProvider,
                                                          Provider<BleManager> bleManagerProvider,
                                                          Provider<AuthManagerSupport> authManagerProvider,
                                                          Provider<StateHolderSupport> stateHolderProvider,
                                                          Provider<BondManager> bondManagerProvider,
                                                          Provider<DeviceStore> deviceStoreProvider)
    {
        this.module = module;
        this.rxBleClientProvider = rxBleClientProvider;
        this.bleManagerProvider  = bleManagerProvider;
        this.authManagerProvider = authManagerProvider;
        this.stateHolderProvider = stateHolderProvider;
        this.bondManagerProvider = bondManagerProvider;
        this.deviceStoreProvider = deviceStoreProvider;
    }

    @Override
    public DeviceManagerSupport get()
    {
        // Arguments are evaluated left to right, so RxBleClient and BleManager exist before the
        // auth chain is built, and the device store is resolved last. The device store is already
        // created by then as part of AuthManagerSupport when caching applies. An exception from
        // any provider stops the ones after it.
        return provideDeviceManagerSupport(module,
                rxBleClientProvider.get(),
                bleManagerProvider.get(),
                authManagerProvider.get(),
                stateHolderProvider.get(),
                bondManagerProvider.get(),
                deviceStoreProvider.get());
    }

    public static S6BleModule_ProvideDeviceManagerSupportFactory create(S6BleModule module,
                                                                        Provider<RxBleClient> rxBleClientProvider,
                                                                        Provider<BleManager> bleManagerProvider,
                                                                        Provider<AuthManagerSupport> authManagerProvider,
                                                                        Provider<StateHolderSupport> stateHolderProvider,
                                                                        Provider<BondManager> bondManagerProvider,
                                                                        Provider<DeviceStore> deviceStoreProvider)
    {
        // Builds the same factory as the constructor; nothing is resolved yet.
        return new S6BleModule_ProvideDeviceManagerSupportFactory(module, rxBleClientProvider, bleManagerProvider, authManagerProvider, stateHolderProvider, bondManagerProvider, deviceStoreProvider);
    }

    public static DeviceManagerSupport provideDeviceManagerSupport(S6BleModule instance,
                                                                   RxBleClient rxBleClient,
                                                                   BleManager bleManager,
                                                                   AuthManagerSupport authManager,
                                                                   StateHolderSupport stateHolder,
                                                                   BondManager bondManager,
                                                                   DeviceStore deviceStore)
    {
        // checkNotNullFromProvides turns a null from the module method into a NullPointerException
        // at this point instead of in a caller.
        return Preconditions.checkNotNullFromProvides(instance.provideDeviceManagerSupport(rxBleClient, bleManager, authManager, stateHolder, bondManager, deviceStore));
    }
}
