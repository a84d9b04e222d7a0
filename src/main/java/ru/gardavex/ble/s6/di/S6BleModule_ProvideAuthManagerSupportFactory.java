/*
 * Lets Dagger obtain the AuthManagerSupport binding on demand. The factory holds the module and
 * one Provider for each of the seven dependencies. get() pulls each dependency and delegates to
 * the static provideAuthManagerSupport, which calls the module method and rejects a null result.
 * The static provide method can also be called directly with already-resolved objects, skipping
 * the Providers. get() calls the module on every invocation, so the single instance required by
 * @Singleton has to come from caching around this factory, not from it.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.AuthManagerSupport;
import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.ble.s6.ConnectionManagerSupport;
import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.LoginManager;
import ru.gardavex.ble.s6.RegManager;
import ru.gardavex.ble.s6.StateHolderSupport;
import ru.gardavex.sdk.ble.HidManager;

public final class S6BleModule_ProvideAuthManagerSupportFactory implements Factory<AuthManagerSupport>
{
    private final S6BleModule module;

    /**
     * Providers are stored unresolved, so no dependency is built when the factory is constructed,
     * only when get() runs.
     */
    private final Provider<StateHolderSupport>         stateHolderProvider;
    private final Provider<HidManager>                 hidManagerProvider;
    private final Provider<ConnectionManagerSupport>   connectionManagerProvider;
    private final Provider<RegManager>                 regManagerProvider;
    private final Provider<BleScanner>                 bleScannerProvider;
    private final Provider<LoginManager>               loginManagerProvider;
    private final Provider<DeviceStore>                deviceStoreProvider;

    public S6BleModule_ProvideAuthManagerSupportFactory(S6BleModule module,
                                                        Provider<StateHolderSupport> stateHolderProvider,
                                                        Provider<HidManager> hidManagerProvider,
                                                        Provider<ConnectionManagerSupport> connectionManagerProvider,
                                                        Provider<RegManager> regManagerProvider,
                                                        Provider<BleScanner> bleScannerProvider,
                                                        Provider<LoginManager> loginManagerProvider,
                                                        Provider<DeviceStore> deviceStoreProvider)
    {
        this.module = module;
        this.stateHolderProvider       = stateHolderProvider;
        this.hidManagerProvider        = hidManagerProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.regManagerProvider        = regManagerProvider;
        this.bleScannerProvider        = bleScannerProvider;
        this.loginManagerProvider      = loginManagerProvider;
        this.deviceStoreProvider       = deviceStoreProvider;
    }

    @Override
    public AuthManagerSupport get()
    {
        // Java evaluates arguments left to right, so dependencies are resolved in parameter order,
        // from the state holder to the device store. If one provider throws, the ones after it are
        // never called and no AuthManagerSupport is built.
        return provideAuthManagerSupport(module,
                stateHolderProvider.get(),
                hidManagerProvider.get(),
                connectionManagerProvider.get(),
                regManagerProvider.get(),
                bleScannerProvider.get(),
                loginManagerProvider.get(),
                deviceStoreProvider.get());
    }

    /**
     * Equivalent to the public constructor; it takes the same arguments in the same order and does
     * nothing else.
     */
    public static S6BleModule_ProvideAuthManagerSupportFactory create(S6BleModule module,
                                                                      Provider<StateHolderSupport> stateHolderProvider,
                                                                      Provider<HidManager> hidManagerProvider,
                                                                      Provider<ConnectionManagerSupport> connectionManagerProvider,
                                                                      Provider<RegManager> regManagerProvider,
                                                                      Provider<BleScanner> bleScannerProvider,
                                                                      Provider<LoginManager> loginManagerProvider,
                                                                      Provider<DeviceStore> deviceStoreProvider)
    {
        return new S6BleModule_ProvideAuthManagerSupportFactory(module, stateHolderProvider, hidManagerProvider, connectionManagerProvider, regManagerProvider, bleScannerProvider, loginManagerProvider, deviceStoreProvider);
    }

    public static AuthManagerSupport provideAuthManagerSupport(S6BleModule instance,
                                                               StateHolderSupport stateHolder,
                                                               HidManager hidManager,
                                                               ConnectionManagerSupport connectionManagerSupport,
                                                               RegManager regManager,
                                                               BleScanner bleScanner,
                                                               LoginManager loginManager,
                                                               DeviceStore deviceStore)
    {
        // checkNotNullFromProvides throws a NullPointerException if the module method returns
        // null, so a null never reaches a class that depends on AuthManagerSupport.
        return Preconditions.checkNotNullFromProvides(instance.provideAuthManagerSupport(stateHolder, hidManager, connectionManagerSupport, regManager, bleScanner, loginManager, deviceStore));
    }
}
