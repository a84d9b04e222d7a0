/*
 * Wraps InteractorModule.provideDeviceInteractor as a factory. The module and three providers are
 * captured at construction. On each get(), the providers are resolved and their results passed to
 * the module method, and a null result is rejected. The factory itself keeps no instance, so
 * repeated get() calls build a new interactor each time unless something around it caches the
 * result.
 */
package ru.gardavex.key.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceInteractor;
import ru.gardavex.key.DeviceManagerAdapter;

/**
 * Provides device interactor
 */
public final class InteractorModule_ProvideDeviceInteractorFactory implements Factory<DeviceInteractor> {
  private final InteractorModule module;

  private final Provider<AppStore> appStoreProvider;

  private final Provider<DeviceStore> deviceStoreProvider;

  private final Provider<DeviceManagerAdapter> deviceManagerProvider;

  public InteractorModule_ProvideDeviceInteractorFactory(InteractorModule module,
      Provider<AppStore> appStoreProvider, Provider<DeviceStore> deviceStoreProvider,
      Provider<DeviceManagerAdapter> deviceManagerProvider) {  
    this.module = module;
    this.appStoreProvider = appStoreProvider;
    this.deviceStoreProvider = deviceStoreProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public DeviceInteractor get() {  
    // Each provider is read only when get() is called, in the order app store, device store,
    // device manager.
    return provideDeviceInteractor(module, appStoreProvider.get(), deviceStoreProvider.get(), deviceManagerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static InteractorModule_ProvideDeviceInteractorFactory create(InteractorModule module,
      Provider<AppStore> appStoreProvider, Provider<DeviceStore> deviceStoreProvider,
      Provider<DeviceManagerAdapter> deviceManagerProvider) {  
    return new InteractorModule_ProvideDeviceInteractorFactory(module, appStoreProvider, deviceStoreProvider, deviceManagerProvider);
  }

	/**
	 * Also usable without a factory instance, for example when the arguments are already at hand.
	 */
	public static DeviceInteractor provideDeviceInteractor(InteractorModule instance, AppStore appStore,
      DeviceStore deviceStore, DeviceManagerAdapter deviceManager) {  
    // Throws if the module method returns null, so callers never receive a null interactor.
    return Preconditions.checkNotNullFromProvides(
        instance.provideDeviceInteractor(appStore, deviceStore, deviceManager));
  }
}
