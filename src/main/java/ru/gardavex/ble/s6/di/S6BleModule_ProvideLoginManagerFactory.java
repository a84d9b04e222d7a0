/*
 * Builds a LoginManager for Dagger from a DeviceStore and a ServiceDataObserver by passing them to
 * S6BleModule.provideLoginManager. The constructor and create() only store the module and the two
 * providers, so neither dependency is resolved until get() runs. get() then delegates to the
 * static provideLoginManager, which callers can also use directly with ready instances. No result
 * is kept, so every get() reaches the module method again.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.LoginManager;
import ru.gardavex.ble.s6.ServiceDataObserver;

public final class S6BleModule_ProvideLoginManagerFactory implements Factory<LoginManager> {
  private final S6BleModule module;

  private final Provider<DeviceStore> deviceStoreProvider;

  private final Provider<ServiceDataObserver> serviceDataObserverProvider;

  public S6BleModule_ProvideLoginManagerFactory(
      S6BleModule module,
      Provider<DeviceStore> deviceStoreProvider,
      Provider<ServiceDataObserver> serviceDataObserverProvider) {
    this.module = module;
    this.deviceStoreProvider = deviceStoreProvider;
    this.serviceDataObserverProvider = serviceDataObserverProvider;
  }

  @Override
  public LoginManager get() {
    // Java evaluates arguments left to right, so the DeviceStore provider is queried before the
    // ServiceDataObserver provider.
    return provideLoginManager(
        module, deviceStoreProvider.get(), serviceDataObserverProvider.get());
  }

  public static S6BleModule_ProvideLoginManagerFactory create(
      S6BleModule module,
      Provider<DeviceStore> deviceStoreProvider,
      Provider<ServiceDataObserver> serviceDataObserverProvider) {
    return new S6BleModule_ProvideLoginManagerFactory(
        module, deviceStoreProvider, serviceDataObserverProvider);
  }

  public static LoginManager provideLoginManager(
      S6BleModule module, DeviceStore store, ServiceDataObserver observer) {
    // A null from the module fails here with NullPointerException instead of entering the object
    // graph.
    return Preconditions.checkNotNullFromProvides(module.provideLoginManager(store, observer));
  }
}
