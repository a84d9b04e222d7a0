/*
 * Supplies BondManager to Dagger by resolving BleManager through its provider and passing it to
 * the module's provideBondManager, whose result must not be null.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;

public final class S6BleModule_ProvideBondManagerFactory implements Factory<BondManager>
{
    private final S6BleModule module;

    private final Provider<BleManager> bleManagerProvider;

    public S6BleModule_ProvideBondManagerFactory(S6BleModule module,
                                                 Provider<BleManager> bleManagerProvider)
    {
        this.module = module;
        this.bleManagerProvider = bleManagerProvider;
    }

    @Override
    public BondManager get()
    {
        // The BleManager is resolved on every get() call, not at construction.
        return provideBondManager(module, bleManagerProvider.get());
    }

    public static S6BleModule_ProvideBondManagerFactory create(S6BleModule module, Provider<BleManager> bleManagerProvider)
    {
        return new S6BleModule_ProvideBondManagerFactory(module, bleManagerProvider);
    }

    public static BondManager provideBondManager(S6BleModule instance, BleManager bleManager)
    {
        // A null from the module method ends in a NullPointerException here, not in a dependent.
        return Preconditions.checkNotNullFromProvides(instance.provideBondManager(bleManager));
    }
}
