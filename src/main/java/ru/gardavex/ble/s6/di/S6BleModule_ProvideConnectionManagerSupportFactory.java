/*
 * Supplies ConnectionManagerSupport to Dagger. It needs no Providers because the module method
 * takes only the module's own scheduler.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.ble.s6.ConnectionManagerSupport;

public final class S6BleModule_ProvideConnectionManagerSupportFactory implements Factory<ConnectionManagerSupport>
{
    private final S6BleModule module;

    public S6BleModule_ProvideConnectionManagerSupportFactory(S6BleModule module)
    {
        this.module = module;
    }

    @Override
    public ConnectionManagerSupport get()
    {
        // Calls the module anew on each get(); any sharing as a singleton depends on caching
        // around this factory.
        return provideConnectionManagerSupport(module);
    }

    public static S6BleModule_ProvideConnectionManagerSupportFactory create(S6BleModule module)
    {
        return new S6BleModule_ProvideConnectionManagerSupportFactory(module);
    }

    public static ConnectionManagerSupport provideConnectionManagerSupport(S6BleModule instance)
    {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideConnectionManagerSupport());
    }
}
