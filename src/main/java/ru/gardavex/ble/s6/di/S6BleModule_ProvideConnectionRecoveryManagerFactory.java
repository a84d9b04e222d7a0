/*
 * Supplies ConnectionRecoveryManager to Dagger. The factory keeps Providers for the BLE client,
 * HidManager and BondManager, and get() resolves them and hands them to the module's
 * provideConnectionRecoveryManager through the static helper. The helper checks the result for
 * null. The time provider and scheduler that the recovery manager also needs are not resolved
 * here; the module supplies them from its own fields.
 */
package ru.gardavex.ble.s6.di;

import com.polidea.rxandroidble.RxBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.HidManager;

public final class S6BleModule_ProvideConnectionRecoveryManagerFactory implements Factory<ConnectionRecoveryManager>
{
    private final S6BleModule module;

    /**
     * Held unresolved so that creating the factory does not create the client, the HID manager or
     * the bond manager.
     */
    private final Provider<RxBleClient> rxBleClientProvider;
    private final Provider<HidManager>  hidManagerProvider;
    private final Provider<BondManager> bondManagerProvider;

    public S6BleModule_ProvideConnectionRecoveryManagerFactory(S6BleModule module,
                                                               Provider<RxBleClient> rxBleClientProvider,
                                                               Provider<HidManager> hidManagerProvider,
                                                               Provider<BondManager> bondManagerProvider)
    {
        this.module = module;
        this.rxBleClientProvider = rxBleClientProvider;
        this.hidManagerProvider  = hidManagerProvider;
        this.bondManagerProvider = bondManagerProvider;
    }

    @Override
    public ConnectionRecoveryManager get()
    {
        // Arguments are evaluated left to right: the RxBleClient is resolved first, then
        // HidManager, then BondManager, which itself depends on BleManager. A failure in an
        // earlier provider skips the later ones.
        return provideConnectionRecoveryManager(module,
                rxBleClientProvider.get(),
                hidManagerProvider.get(),
                bondManagerProvider.get());
    }

    public static S6BleModule_ProvideConnectionRecoveryManagerFactory create(S6BleModule module,
                                                                             Provider<RxBleClient> rxBleClientProvider,
                                                                             Provider<HidManager> hidManagerProvider,
                                                                             Provider<BondManager> bondManagerProvider)
    {
        // Same result as calling the public constructor with these arguments.
        return new S6BleModule_ProvideConnectionRecoveryManagerFactory(module, rxBleClientProvider, hidManagerProvider, bondManagerProvider);
    }

    public static ConnectionRecoveryManager provideConnectionRecoveryManager(S6BleModule instance,
                                                                             RxBleClient rxBleClient,
                                                                             HidManager hidManager,
                                                                             BondManager bondManager)
    {
        // A null from the module method becomes a NullPointerException here. The TimeProvider is
        // not passed in because the module reads it from its own field.
        return Preconditions.checkNotNullFromProvides(instance.provideConnectionRecoveryManager(rxBleClient, hidManager, bondManager));
    }
}
