/*
 * Fills a DevicePresenter's four injected fields from providers held since construction.
 * injectMembers asks each provider for one instance per call, in this order: BLE manager, device
 * interactor, log interactor, app store. Each instance is assigned through a static setter that
 * writes the package-visible field directly. The static setters can also be called on their own
 * with a ready value.
 */
package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.sdk.ble.BleManager;

public final class DevicePresenter_MembersInjector implements MembersInjector<DevicePresenter> {
  private final Provider<BleManager> bleManagerProvider;
  private final Provider<DeviceInteractor> deviceInteractorProvider;
  private final Provider<LogInteractor> logInteractorProvider;
  private final Provider<AppStore> appStoreProvider;

  public DevicePresenter_MembersInjector(
      Provider<BleManager> bleManagerProvider,
      Provider<DeviceInteractor> deviceInteractorProvider,
      Provider<LogInteractor> logInteractorProvider,
      Provider<AppStore> appStoreProvider) {
    this.bleManagerProvider = bleManagerProvider;
    this.deviceInteractorProvider = deviceInteractorProvider;
    this.logInteractorProvider = logInteractorProvider;
    this.appStoreProvider = appStoreProvider;
  }

  public static MembersInjector<DevicePresenter> create(
      Provider<BleManager> bleManagerProvider,
      Provider<DeviceInteractor> deviceInteractorProvider,
      Provider<LogInteractor> logInteractorProvider,
      Provider<AppStore> appStoreProvider) {
    // create only forwards to the constructor; no provider is asked for anything until
    // injectMembers runs.
    return new DevicePresenter_MembersInjector(bleManagerProvider, deviceInteractorProvider, logInteractorProvider, appStoreProvider);
  }

  @Override
  public void injectMembers(DevicePresenter instance) {
    // If a provider throws, injection stops there, and the fields after it keep their previous
    // values.
    injectBleManager(instance, bleManagerProvider.get());
    injectDeviceInteractor(instance, deviceInteractorProvider.get());
    injectLogInteractor(instance, logInteractorProvider.get());
    injectAppStore(instance, appStoreProvider.get());
  }

  public static void injectBleManager(DevicePresenter instance, BleManager bleManager) {
    instance.bleManager = bleManager;
  }

  public static void injectDeviceInteractor(DevicePresenter instance,
      DeviceInteractor deviceInteractor) {
    instance.deviceInteractor = deviceInteractor;
  }

  public static void injectLogInteractor(DevicePresenter instance, LogInteractor logInteractor) {
    instance.logInteractor = logInteractor;
  }

  public static void injectAppStore(DevicePresenter instance, AppStore appStore) {
    instance.appStore = appStore;
  }
}
