/*
 * Fills the six injected fields of SearchPresenter from Dagger providers. injectMembers takes one
 * instance from each provider per call and writes it straight into the presenter's package-visible
 * field. The static inject methods set a single field on their own, so the presenter can also be
 * filled field by field. Providers are only asked for instances at injection time, not when the
 * injector is built.
 */
package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;

public final class SearchPresenter_MembersInjector implements MembersInjector<SearchPresenter> {
  private final Provider<BondManager> bondManagerProvider;

  private final Provider<BleScanner> bleScannerProvider;

  private final Provider<DeviceInteractor> deviceInteractorProvider;

  private final Provider<BleManager> bleManagerProvider;

  private final Provider<LogInteractor> logInteractorProvider;

  private final Provider<AppStore> appStoreProvider;

  /**
   * Holds providers rather than instances, so whether each call gives a new or a shared object
   * depends on how each provider is scoped.
   */
  public SearchPresenter_MembersInjector(Provider<BondManager> bondManagerProvider,
      Provider<BleScanner> bleScannerProvider, Provider<DeviceInteractor> deviceInteractorProvider,
      Provider<BleManager> bleManagerProvider, Provider<LogInteractor> logInteractorProvider,
      Provider<AppStore> appStoreProvider) {
    this.bondManagerProvider = bondManagerProvider;
    this.bleScannerProvider = bleScannerProvider;
    this.deviceInteractorProvider = deviceInteractorProvider;
    this.bleManagerProvider = bleManagerProvider;
    this.logInteractorProvider = logInteractorProvider;
    this.appStoreProvider = appStoreProvider;
  }

  public static MembersInjector<SearchPresenter> create(Provider<BondManager> bondManagerProvider,
      Provider<BleScanner> bleScannerProvider, Provider<DeviceInteractor> deviceInteractorProvider,
      Provider<BleManager> bleManagerProvider, Provider<LogInteractor> logInteractorProvider,
      Provider<AppStore> appStoreProvider) {
    return new SearchPresenter_MembersInjector(bondManagerProvider, bleScannerProvider, deviceInteractorProvider, bleManagerProvider, logInteractorProvider, appStoreProvider);
  }

  @Override
  public void injectMembers(SearchPresenter instance) {
    // The six assignments are independent, so their order does not matter.
    injectBondManager(instance, bondManagerProvider.get());
    injectBleScanner(instance, bleScannerProvider.get());
    injectDeviceInteractor(instance, deviceInteractorProvider.get());
    injectBleManager(instance, bleManagerProvider.get());
    injectLogInteractor(instance, logInteractorProvider.get());
    injectAppStore(instance, appStoreProvider.get());
  }

  /**
   * Plain assignment with no null check; a null argument leaves the field null.
   */
  public static void injectBondManager(SearchPresenter instance, BondManager bondManager) {
    instance.bondManager = bondManager;
  }

  public static void injectBleScanner(SearchPresenter instance, BleScanner bleScanner) {
    instance.bleScanner = bleScanner;
  }

  public static void injectDeviceInteractor(SearchPresenter instance,
      DeviceInteractor deviceInteractor) {
    instance.deviceInteractor = deviceInteractor;
  }

  public static void injectBleManager(SearchPresenter instance, BleManager bleManager) {
    instance.bleManager = bleManager;
  }

  public static void injectLogInteractor(SearchPresenter instance, LogInteractor logInteractor) {
    instance.logInteractor = logInteractor;
  }

  public static void injectAppStore(SearchPresenter instance, AppStore appStore) {
    instance.appStore = appStore;
  }
}
