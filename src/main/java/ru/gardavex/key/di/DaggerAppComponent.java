/*
 * Implements AppComponent with a chain of memoizing providers built from the three modules, and
 * answers each accessor from the matching provider. The builder collects the modules and refuses
 * to build if any is missing. The constructor then runs initialize, which assigns the providers in
 * dependency order, so each factory receives providers that are already set for the objects it
 * needs. DoubleCheck defers each object until its first get and reuses that object afterwards, so
 * every binding here lives exactly as long as this component instance.
 */
package ru.gardavex.key.di;

import android.app.Application;

import com.polidea.rxandroidble.RxBleClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.ble.s6.AuthManagerSupport;
import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.ble.s6.ConnectionManagerHid;
import ru.gardavex.ble.s6.ConnectionManagerSupport;
import ru.gardavex.ble.s6.ConnectionRecoveryManager;
import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.LoginManager;
import ru.gardavex.ble.s6.RegManager;
import ru.gardavex.ble.s6.ServiceDataObserver;
import ru.gardavex.ble.s6.StateHolderSupport;
import ru.gardavex.ble.s6.VibroManager;
import ru.gardavex.ble.s6.di.S6BleModule;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideAuthManagerSupportFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideBleScannerFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideBondManagerFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideConnectionManagerHidFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideConnectionManagerSupportFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideConnectionRecoveryManagerFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideDeviceManagerHidFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideDeviceManagerSupportFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideDeviceStoreFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideHidDetectorFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideLoginManagerFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideRegManagerFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideServiceDataObserverFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideStateHolderSupportFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvideVibroManagerFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvidesBleClientFactory;
import ru.gardavex.ble.s6.di.S6BleModule_ProvidesBleManagerFactory;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceInteractor;
import ru.gardavex.key.DeviceManagerAdapter;
import ru.gardavex.key.PrivacyStore;
import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.HidManager;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every provider field holds a DoubleCheck wrapper and is assigned only in initialize, so each
   * binding is created at most once per component.
   */
  private Provider<Application> providesApplicationProvider;

  private Provider<AppStore> providesAppStoreProvider;

  private Provider<PrivacyStore> providesPrivacyStoreProvider;

  private Provider<RxBleClient> providesBleClientProvider;

  private Provider<DeviceStore> provideDeviceStoreProvider;

  private Provider<BleManager> providesBleManagerProvider;

  private Provider<StateHolderSupport> provideStateHolderSupportProvider;

  private Provider<HidManager> provideHidDetectorProvider;

  private Provider<ConnectionManagerSupport> provideConnectionManagerSupportProvider;

  private Provider<BondManager> provideBondManagerProvider;

  private Provider<ServiceDataObserver> provideServiceDataObserverProvider;

  private Provider<RegManager> provideRegManagerProvider;

  private Provider<BleScanner> provideBleScannerProvider;

  private Provider<LoginManager> provideLoginManagerProvider;

  private Provider<AuthManagerSupport> provideAuthManagerSupportProvider;

  private Provider<DeviceManagerSupport> provideDeviceManagerSupportProvider;

  private Provider<ConnectionManagerHid> provideConnectionManagerHidProvider;

  private Provider<DeviceManagerHid> provideDeviceManagerHidProvider;

  private Provider<DeviceManagerAdapter> provideDeviceSelectorProvider;

  private Provider<DeviceInteractor> provideDeviceInteractorProvider;

  private Provider<ConnectionRecoveryManager> provideConnectionRecoveryManagerProvider;

  private Provider<VibroManager> provideVibroManagerProvider;

  private Provider<LogInteractor> provideLogInteractorProvider;

  private final DaggerAppComponent appComponent = this;

  /**
   * Private, so instances come only from the builder, which has already checked that all three
   * modules are non-null.
   */
  private DaggerAppComponent(
      AppModule appModuleParam,
      S6BleModule s6BleModuleParam,
      InteractorModule interactorModuleParam) {

    initialize(appModuleParam, s6BleModuleParam, interactorModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. A provider passed to a later factory must already be assigned, or that
   * factory would receive null. For example, the RegManager factory takes the
   * ConnectionManagerSupport, BondManager, DeviceStore and ServiceDataObserver providers, and all
   * four are assigned above it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final AppModule appModuleParam,
      final S6BleModule s6BleModuleParam,
      final InteractorModule interactorModuleParam) {

    // The Application comes from AppModule and feeds both store providers below, so it has to be
    // first.
    this.providesApplicationProvider =
        DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(appModuleParam));

    // AppStore and PrivacyStore are built from the same memoized Application.
    this.providesAppStoreProvider =
        DoubleCheck.provider(
            AppModule_ProvidesAppStoreFactory.create(appModuleParam, providesApplicationProvider));

    this.providesPrivacyStoreProvider =
        DoubleCheck.provider(
            AppModule_ProvidesPrivacyStoreFactory.create(
                appModuleParam, providesApplicationProvider));

    // This provider and the next three take nothing but the BLE module, so they can come before
    // every provider that consumes them.
    this.providesBleClientProvider =
        DoubleCheck.provider(S6BleModule_ProvidesBleClientFactory.create(s6BleModuleParam));

    this.provideDeviceStoreProvider =
        DoubleCheck.provider(S6BleModule_ProvideDeviceStoreFactory.create(s6BleModuleParam));

    this.providesBleManagerProvider =
        DoubleCheck.provider(S6BleModule_ProvidesBleManagerFactory.create(s6BleModuleParam));

    this.provideStateHolderSupportProvider =
        DoubleCheck.provider(S6BleModule_ProvideStateHolderSupportFactory.create(s6BleModuleParam));

    // The HidManager provider needs the BleManager provider assigned just above.
    this.provideHidDetectorProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideHidDetectorFactory.create(
                s6BleModuleParam, providesBleManagerProvider));

    this.provideConnectionManagerSupportProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideConnectionManagerSupportFactory.create(s6BleModuleParam));

    // BondManager also depends on BleManager. RegManager, both device managers and connection
    // recovery all get this one provider, so they share a single BondManager instance.
    this.provideBondManagerProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideBondManagerFactory.create(
                s6BleModuleParam, providesBleManagerProvider));

    this.provideServiceDataObserverProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideServiceDataObserverFactory.create(s6BleModuleParam));

    // RegManager and LoginManager below are given the same DeviceStore and ServiceDataObserver
    // providers, so they see the same instances.
    this.provideRegManagerProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideRegManagerFactory.create(
                s6BleModuleParam,
                provideConnectionManagerSupportProvider,
                provideBondManagerProvider,
                provideDeviceStoreProvider,
                provideServiceDataObserverProvider));

    // The scanner shares the single BleManager with the bond and HID providers.
    this.provideBleScannerProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideBleScannerFactory.create(
                s6BleModuleParam, providesBleManagerProvider));

    this.provideLoginManagerProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideLoginManagerFactory.create(
                s6BleModuleParam, provideDeviceStoreProvider, provideServiceDataObserverProvider));

    // AuthManagerSupport has the widest input list, so it can only sit after all seven of its
    // providers are assigned.
    this.provideAuthManagerSupportProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideAuthManagerSupportFactory.create(
                s6BleModuleParam,
                provideStateHolderSupportProvider,
                provideHidDetectorProvider,
                provideConnectionManagerSupportProvider,
                provideRegManagerProvider,
                provideBleScannerProvider,
                provideLoginManagerProvider,
                provideDeviceStoreProvider));

    // This must follow AuthManagerSupport, whose provider it consumes. The Support and HID device
    // managers share one RxBleClient, BleManager and BondManager.
    this.provideDeviceManagerSupportProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideDeviceManagerSupportFactory.create(
                s6BleModuleParam,
                providesBleClientProvider,
                providesBleManagerProvider,
                provideAuthManagerSupportProvider,
                provideStateHolderSupportProvider,
                provideBondManagerProvider,
                provideDeviceStoreProvider));

    // ConnectionManagerHid reuses the HidManager provider that was already handed to
    // AuthManagerSupport.
    this.provideConnectionManagerHidProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideConnectionManagerHidFactory.create(
                s6BleModuleParam, provideHidDetectorProvider));

    // This must follow ConnectionManagerHid, and it joins the second branch of device management
    // to the shared client, manager and bond instances.
    this.provideDeviceManagerHidProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideDeviceManagerHidFactory.create(
                s6BleModuleParam,
                providesBleClientProvider,
                providesBleManagerProvider,
                provideConnectionManagerHidProvider,
                provideBondManagerProvider));

    // The selector joins the two device manager branches, so it can come only after both are
    // assigned. AppModule builds it from their instances.
    this.provideDeviceSelectorProvider =
        DoubleCheck.provider(
            AppModule_ProvideDeviceSelectorFactory.create(
                appModuleParam, provideDeviceManagerSupportProvider, provideDeviceManagerHidProvider));

    // DeviceInteractor sits at the top of the chain. Through the selector it depends, directly or
    // indirectly, on most of the BLE bindings wired above.
    this.provideDeviceInteractorProvider =
        DoubleCheck.provider(
            InteractorModule_ProvideDeviceInteractorFactory.create(
                interactorModuleParam,
                providesAppStoreProvider,
                provideDeviceStoreProvider,
                provideDeviceSelectorProvider));

    // Connection recovery reuses the shared RxBleClient, HidManager and BondManager. Nothing else
    // in this component depends on it, so it only has to follow those three.
    this.provideConnectionRecoveryManagerProvider =
        DoubleCheck.provider(
            S6BleModule_ProvideConnectionRecoveryManagerFactory.create(
                s6BleModuleParam,
                providesBleClientProvider,
                provideHidDetectorProvider,
                provideBondManagerProvider));

    // The vibration and log providers take only their module and have no dependencies, so they can
    // sit anywhere in initialize.
    this.provideVibroManagerProvider =
        DoubleCheck.provider(S6BleModule_ProvideVibroManagerFactory.create(s6BleModuleParam));

    this.provideLogInteractorProvider =
        DoubleCheck.provider(
            InteractorModule_ProvideLogInteractorFactory.create(interactorModuleParam));
  }

  /**
   * Each accessor returns the memoized instance and builds it on the first call. Repeated calls on
   * one component return the same object.
   */
  @Override
  public AppStore appStore() {
    return providesAppStoreProvider.get();
  }

  @Override
  public PrivacyStore privacyStore() {
    return providesPrivacyStoreProvider.get();
  }

  @Override
  public RxBleClient getRxBleClient() {
    return providesBleClientProvider.get();
  }

  @Override
  public DeviceInteractor getDeviceInteractor() {
    return provideDeviceInteractorProvider.get();
  }

  @Override
  public BleManager getBleManager() {
    return providesBleManagerProvider.get();
  }

  @Override
  public BleScanner getBleScanner() {
    return provideBleScannerProvider.get();
  }

  @Override
  public BondManager getBondManager() {
    return provideBondManagerProvider.get();
  }

  @Override
  public DeviceManagerSupport getDeviceManagerSupport() {
    return provideDeviceManagerSupportProvider.get();
  }

  @Override
  public DeviceManagerHid getDeviceManagerHid() {
    return provideDeviceManagerHidProvider.get();
  }

  @Override
  public DeviceManagerAdapter getDeviceManagerSelector() {
    return provideDeviceSelectorProvider.get();
  }

  @Override
  public ConnectionRecoveryManager getConnectionRecoveryManager() {
    return provideConnectionRecoveryManagerProvider.get();
  }

  @Override
  public VibroManager getVibroManager() {
    return provideVibroManagerProvider.get();
  }

  @Override
  public LogInteractor logInteractor() {
    return provideLogInteractorProvider.get();
  }

  /**
   * Each setter rejects null at once, and setting a module twice keeps the later value.
   */
  public static final class Builder {
    private AppModule appModule;

    private S6BleModule s6BleModule;

    private InteractorModule interactorModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder s6BleModule(S6BleModule s6BleModule) {
      this.s6BleModule = Preconditions.checkNotNull(s6BleModule);
      return this;
    }

    public Builder interactorModule(InteractorModule interactorModule) {
      this.interactorModule = Preconditions.checkNotNull(interactorModule);
      return this;
    }

    /**
     * A missing module throws IllegalStateException, so the constructor never sees a null module.
     * Each call builds a separate component with its own singletons.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(s6BleModule, S6BleModule.class);
      Preconditions.checkBuilderRequirement(interactorModule, InteractorModule.class);
      return new DaggerAppComponent(appModule, s6BleModule, interactorModule);
    }
  }
}
