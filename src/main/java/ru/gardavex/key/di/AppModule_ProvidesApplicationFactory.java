package ru.gardavex.key.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Application the module was built with; DaggerAppComponent wraps it in a DoubleCheck.
 */
public final class AppModule_ProvidesApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvidesApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    // Calls the module on every get; any caching is left to the caller.
    return providesApplication(module);
  }

  public static AppModule_ProvidesApplicationFactory create(AppModule module) {
    return new AppModule_ProvidesApplicationFactory(module);
  }

  /**
   * Throws if the module holds no Application.
   */
  public static Application providesApplication(AppModule instance) {
    // Static, so it can be called without building a factory.
    return Preconditions.checkNotNullFromProvides(instance.providesApplication());
  }
}
