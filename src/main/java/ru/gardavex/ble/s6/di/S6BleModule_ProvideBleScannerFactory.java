/*
 * Supplies BleScanner to Dagger by resolving the BleManager provider and passing it to the
 * module's provideBleScanner, with a null check on the result.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.sdk.ble.BleManager;

public final class S6BleModule_ProvideBleScannerFactory implements Factory<BleScanner>
{
    private final S6BleModule module;

    private final Provider<BleManager> bleManagerProvider;

    public S6BleModule_ProvideBleScannerFactory(S6BleModule module,
                                                Provider<BleManager> bleManagerProvider)
    {
        this.module = module;
        this.bleManagerProvider = bleManagerProvider;
    }

    @Override
    public BleScanner get()
    {
        // Each get() resolves BleManager first, then asks the module for a scanner.
        return provideBleScanner(module, bleManagerProvider.get());
    }

    public static S6BleModule_ProvideBleScannerFactory create(S6BleModule module, Provider<BleManager> bleManagerProvider)
    {
        return new S6BleModule_ProvideBleScannerFactory(module, bleManagerProvider);
    }

    public static BleScanner provideBleScanner(S6BleModule instance, BleManager bleManager)
    {
        // Throws NullPointerException instead of returning null if the module method yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideBleScanner(bleManager));
    }
}
