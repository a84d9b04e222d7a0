/*
 * Produces a RegManager for Dagger from four dependencies: a ConnectionManagerSupport, a
 * BondManager, a DeviceStore and a ServiceDataObserver. The constructor and create() only store
 * the providers, so nothing is resolved until get() runs. get() takes one value from each provider
 * and hands them to the static provideRegManager, which calls S6BleModule.provideRegManager and
 * rejects a null result. Each get() resolves all four providers again.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.ConnectionManagerSupport;
import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.RegManager;
import ru.gardavex.ble.s6.ServiceDataObserver;
import ru.gardavex.sdk.ble.BondManager;

public final class S6BleModule_ProvideRegManagerFactory implements Factory<RegManager> {
  private final S6BleModule module;

  private final Provider<ConnectionManagerSupport> connectionManagerProvider;

  private final Provider<BondManager> bondManagerProvider;

  private final Provider<DeviceStore> deviceStoreProvider;

  private final Provider<ServiceDataObserver> serviceDataObserverProvider;

  public S6BleModule_ProvideRegManagerFactory(
      S6BleModule module,
      Provider<ConnectionManagerSupport> connectionManagerProvider,
      Provider<BondManager> bondManagerProvider,
      Provider<DeviceStore> deviceStoreProvider,
      Provider<ServiceDataObserver> serviceDataObserverProvider) {
    this.module = module;
    this.connectionManagerProvider = connectionManagerProvider;
    this.bondManagerProvider = bondManagerProvider;
    this.deviceStoreProvider = deviceStoreProvider;
    this.serviceDataObserverProvider = serviceDataObserverProvider;
  }

  @Override
  public RegManager get() {
    // Providers are called in parameter order, from connection support to the service data
    // observer, because arguments are evaluated left to right. If any provider throws, the module
    // method is never reached.
    return provideRegManager(
        module,
        connectionManagerProvider.get(),
        bondManagerProvider.get(),
        deviceStoreProvider.get(),
        serviceDataObserverProvider.get());
  }

  /**
   * Static counterpart of the constructor; it does no checks, so a null provider only shows up
   * when get() is called.
   */
  public static S6BleModule_ProvideRegManagerFactory create(
      S6BleModule module,
      Provider<ConnectionManagerSupport> connectionManagerProvider,
      Provider<BondManager> bondManagerProvider,
      Provider<DeviceStore> deviceStoreProvider,
      Provider<ServiceDataObserver> serviceDataObserverProvider) {
    return new S6BleModule_ProvideRegManagerFactory(
        module,
        connectionManagerProvider,
        bondManagerProvider,
        deviceStoreProvider,
        serviceDataObserverProvider);
  }

  public static RegManager provideRegManager(
      S6BleModule module,
      ConnectionManagerSupport support,
      BondManager manager,
      DeviceStore store,
      ServiceDataObserver observer) {
    return Preconditions.checkNotNullFromProvides(
        module.provideRegManager(support, manager, store, observer));
  }
}
