/*
 * Supplies ConnectionManagerHid to Dagger by resolving the HidManager provider and passing it to
 * the module's provideConnectionManagerHid. The static method can also be used directly with a
 * ready HidManager.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.ConnectionManagerHid;
import ru.gardavex.sdk.ble.HidManager;

public final class S6BleModule_ProvideConnectionManagerHidFactory implements Factory<ConnectionManagerHid>
{
    private final S6BleModule module;

    /**
     * Typed by HidManager, which the module binds through its provideHidDetector method.
     */
    private final Provider<HidManager> hidManagerProvider;

    public S6BleModule_ProvideConnectionManagerHidFactory(S6BleModule module,
                                                          Provider<HidManager> hidManagerProvider)
    {
        this.module = module;
        this.hidManagerProvider = hidManagerProvider;
    }

    @Override
    public ConnectionManagerHid get()
    {
        // HidManager is resolved only when this is called, so building the factory builds nothing.
        return provideConnectionManagerHid(module, hidManagerProvider.get());
    }

    public static S6BleModule_ProvideConnectionManagerHidFactory create(S6BleModule module,
                                                                        Provider<HidManager> hidManagerProvider)
    {
        return new S6BleModule_ProvideConnectionManagerHidFactory(module, hidManagerProvider);
    }

    public static ConnectionManagerHid provideConnectionManagerHid(S6BleModule instance,
                                                                   HidManager hidManager)
    {
        // Rejects a null result with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideConnectionManagerHid(hidManager));
    }
}
