/*
 * Injects PrivacyActivity with the privacy store taken from a supplied AppComponent. Callers use
 * builder(), appComponent(...) and build(), then call inject, which null-checks the store before
 * setting it.
 */
package ru.gardavex.key.di;

import dagger.internal.Preconditions;

import ru.gardavex.key.PrivacyActivity;
import ru.gardavex.key.PrivacyActivity_MembersInjector;

public final class DaggerPrivacyViewInjector implements PrivacyViewInjector {
  private final DaggerPrivacyViewInjector privacyViewInjector = this;

  private final AppComponent appComponent;

  private DaggerPrivacyViewInjector(AppComponent appComponentParam) {

    this.appComponent = appComponentParam;
  }


  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(PrivacyActivity privacyActivity) {
    injectPrivacyActivity(privacyActivity);
  }

  /**
   * Asks AppComponent for the store on each call. Nothing is cached in this class.
   */
  private PrivacyActivity injectPrivacyActivity(PrivacyActivity instance) {
    PrivacyActivity_MembersInjector.injectPrivacyStore(instance, Preconditions.checkNotNullFromComponent(
        appComponent.privacyStore()));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public PrivacyViewInjector build() {
      // Fails with IllegalStateException if appComponent(...) was not called first.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerPrivacyViewInjector(appComponent);
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null argument is rejected here, before build() is reached.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
