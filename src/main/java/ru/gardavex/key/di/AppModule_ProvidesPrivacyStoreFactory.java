/*
 * Supplies PrivacyStore by handing the Application from its provider to the module's
 * providesPrivacyStore method. A null result is rejected with NullPointerException.
 */
package ru.gardavex.key.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.key.PrivacyStore;

public final class AppModule_ProvidesPrivacyStoreFactory implements Factory<PrivacyStore> {
  private final AppModule module;

  private final Provider<Application> contextProvider;

  public AppModule_ProvidesPrivacyStoreFactory(AppModule module,
      Provider<Application> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrivacyStore get() {
    // The store and the AppStore factory read from one shared Application provider in the app
    // component, so both see the same Application.
    return providesPrivacyStore(module, contextProvider.get());
  }

  public static AppModule_ProvidesPrivacyStoreFactory create(AppModule module,
      Provider<Application> contextProvider) {
    return new AppModule_ProvidesPrivacyStoreFactory(module, contextProvider);
  }

  public static PrivacyStore providesPrivacyStore(AppModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.providesPrivacyStore(application));
  }
}
