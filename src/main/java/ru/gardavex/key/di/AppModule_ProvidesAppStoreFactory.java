/*
 * Supplies AppStore by passing the Application from its provider to the module's providesAppStore
 * method and rejecting a null result.
 */
package ru.gardavex.key.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.key.AppStore;

public final class AppModule_ProvidesAppStoreFactory implements Factory<AppStore> {
  private final AppModule module;

  private final Provider<Application> contextProvider;

  public AppModule_ProvidesAppStoreFactory(AppModule module, Provider<Application> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppStore get() {
    // The Application is requested on each get. In the app component that provider is memoized, so
    // the same Application is always passed.
    return providesAppStore(module, contextProvider.get());
  }

  public static AppModule_ProvidesAppStoreFactory create(AppModule module,
      Provider<Application> contextProvider) {
    return new AppModule_ProvidesAppStoreFactory(module, contextProvider);
  }

  public static AppStore providesAppStore(AppModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.providesAppStore(application));
  }
}
