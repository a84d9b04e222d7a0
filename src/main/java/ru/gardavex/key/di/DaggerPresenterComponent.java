/*
 * Implements the presenter injection interface by copying services out of a supplied AppComponent
 * into presenter fields. Callers chain builder(), appComponent(...) and build(), then pass a
 * presenter to one of the inject overloads, which hands it to a private helper. Each helper reads
 * the needed services from AppComponent, rejects null results, and sets them through that
 * presenter's generated members injector. This class caches nothing, so each inject call asks
 * AppComponent again, and whether instances are shared depends on AppComponent's own scoping.
 */
package ru.gardavex.key.di;

import dagger.internal.Preconditions;

import ru.gardavex.key.DevicePresenter;
import ru.gardavex.key.DevicePresenter_MembersInjector;
import ru.gardavex.key.SearchPresenter;
import ru.gardavex.key.SearchPresenter_MembersInjector;
import ru.gardavex.key.SettingsPresenter;
import ru.gardavex.key.SettingsPresenter_MembersInjector;
import ru.gardavex.key.StartScreenPresenter;
import ru.gardavex.key.StartScreenPresenter_MembersInjector;
import ru.gardavex.key.WelcomePresenter;
import ru.gardavex.key.WelcomePresenter_MembersInjector;

public final class DaggerPresenterComponent implements PresenterComponent {
  private final DaggerPresenterComponent presenterComponent = this;

  /**
   * The only source of every injected service. It is set once in the constructor, and
   * Builder.build guarantees it is non-null.
   */
  private final AppComponent appComponent;

  /**
   * Private, so instances only come from Builder.build, which has already checked that
   * appComponent is set.
   */
  private DaggerPresenterComponent(AppComponent appComponentParam) {

    this.appComponent = appComponentParam;
  }


  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(StartScreenPresenter startScreenPresenter) {
    // The presenter is filled in place and the helper's return value is discarded. The inject
    // overloads below follow the same pattern.
    injectStartScreenPresenter(startScreenPresenter);
  }

  @Override
  public void inject(SearchPresenter searchPresenter) {
    injectSearchPresenter(searchPresenter);
  }

  @Override
  public void inject(DevicePresenter devicePresenter) {
    injectDevicePresenter(devicePresenter);
  }

  @Override
  public void inject(WelcomePresenter welcomePresenter) {
    injectWelcomePresenter(welcomePresenter);
  }

  @Override
  public void inject(SettingsPresenter settingsPresenter) {
    injectSettingsPresenter(settingsPresenter);
  }

  /**
   * StartScreenPresenter needs only the log interactor. checkNotNullFromComponent throws instead
   * of letting a null from AppComponent reach the presenter.
   */
  private StartScreenPresenter injectStartScreenPresenter(StartScreenPresenter instance) {
    StartScreenPresenter_MembersInjector.injectLogInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.logInteractor()));
    return instance;
  }

  /**
   * Sets six fields one after another. If any AppComponent accessor returns null, the fields set
   * before it stay set and the rest do not, so the presenter is left partly injected.
   */
  private SearchPresenter injectSearchPresenter(SearchPresenter instance) {
    SearchPresenter_MembersInjector.injectBondManager(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getBondManager()));
    SearchPresenter_MembersInjector.injectBleScanner(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getBleScanner()));
    SearchPresenter_MembersInjector.injectDeviceInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getDeviceInteractor()));
    SearchPresenter_MembersInjector.injectBleManager(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getBleManager()));
    SearchPresenter_MembersInjector.injectLogInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.logInteractor()));
    SearchPresenter_MembersInjector.injectAppStore(instance, Preconditions.checkNotNullFromComponent(
        appComponent.appStore()));
    return instance;
  }

  /**
   * Same pattern as the search presenter, with the four services DevicePresenter uses.
   */
  private DevicePresenter injectDevicePresenter(DevicePresenter instance) {
    DevicePresenter_MembersInjector.injectBleManager(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getBleManager()));
    DevicePresenter_MembersInjector.injectDeviceInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getDeviceInteractor()));
    DevicePresenter_MembersInjector.injectLogInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.logInteractor()));
    DevicePresenter_MembersInjector.injectAppStore(instance, Preconditions.checkNotNullFromComponent(
        appComponent.appStore()));
    return instance;
  }

  /**
   * WelcomePresenter is the only presenter here that receives the privacy store.
   */
  private WelcomePresenter injectWelcomePresenter(WelcomePresenter instance) {
    WelcomePresenter_MembersInjector.injectBleManager(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getBleManager()));
    WelcomePresenter_MembersInjector.injectDeviceInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getDeviceInteractor()));
    WelcomePresenter_MembersInjector.injectPrivacyStore(instance, Preconditions.checkNotNullFromComponent(
        appComponent.privacyStore()));
    return instance;
  }

  /**
   * SettingsPresenter gets just the device interactor and the app store.
   */
  private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
    SettingsPresenter_MembersInjector.injectDeviceInteractor(instance, Preconditions.checkNotNullFromComponent(
        appComponent.getDeviceInteractor()));
    SettingsPresenter_MembersInjector.injectAppStore(instance, Preconditions.checkNotNullFromComponent(
        appComponent.appStore()));
    return instance;
  }

  /**
   * Collects the single required dependency. appComponent(...) must be called before build().
   * Calling it again replaces the earlier value.
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public PresenterComponent build() {
      // Throws IllegalStateException when appComponent(...) was never called, so the component
      // cannot exist without its source.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerPresenterComponent(appComponent);
    }

    public Builder appComponent(AppComponent appComponent) {
      // Rejects null straight away, so the failure shows up at the call site rather than later in
      // build().
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
