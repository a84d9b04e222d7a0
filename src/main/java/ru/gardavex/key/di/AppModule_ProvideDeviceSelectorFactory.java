/*
 * Produces the DeviceManagerAdapter by taking a DeviceManagerSupport and a DeviceManagerHid from
 * their providers and passing both to the module's provideDeviceSelector method. The static helper
 * rejects a null result from the module, and create only pairs the module with the two providers
 * so the component can wire them.
 */
package ru.gardavex.key.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.key.DeviceManagerAdapter;

public final class AppModule_ProvideDeviceSelectorFactory implements Factory<DeviceManagerAdapter> {
  private final AppModule module;

  private final Provider<DeviceManagerSupport> deviceManagerSupportProvider;

  private final Provider<DeviceManagerHid> deviceManagerHidProvider;

  public AppModule_ProvideDeviceSelectorFactory(AppModule module,
      Provider<DeviceManagerSupport> deviceManagerSupportProvider,
      Provider<DeviceManagerHid> deviceManagerHidProvider) {
    this.module = module;
    this.deviceManagerSupportProvider = deviceManagerSupportProvider;
    this.deviceManagerHidProvider = deviceManagerHidProvider;
  }

  @Override
  public DeviceManagerAdapter get() {
    // Both dependencies are requested on every get. The caching comes from the DoubleCheck wrapper
    // that the app component places around this factory and around each of the two input
    // providers.
    return provideDeviceSelector(module, deviceManagerSupportProvider.get(), deviceManagerHidProvider.get());
  }

  public static AppModule_ProvideDeviceSelectorFactory create(AppModule module,
      Provider<DeviceManagerSupport> deviceManagerSupportProvider,
      Provider<DeviceManagerHid> deviceManagerHidProvider) {
    return new AppModule_ProvideDeviceSelectorFactory(module, deviceManagerSupportProvider, deviceManagerHidProvider);
  }

  public static DeviceManagerAdapter provideDeviceSelector(AppModule instance,
      DeviceManagerSupport deviceManagerSupport, DeviceManagerHid deviceManagerHid) {
    // A null from the module method throws NullPointerException here, so a null adapter never
    // enters the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceSelector(deviceManagerSupport, deviceManagerHid));
  }
}
