/*
 * Dagger factory that asks a CoreModule for a DemoManager on each get call; the static method
 * throws if the module's provider method returns null.
 */
package ru.gardavex.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvidesDemoManagerFactory implements Factory<DemoManager> {
  private final CoreModule module;

  public CoreModule_ProvidesDemoManagerFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public DemoManager get() {
    return providesDemoManager(module);
  }

  public static CoreModule_ProvidesDemoManagerFactory create(CoreModule module) {
    return new CoreModule_ProvidesDemoManagerFactory(module);
  }

  public static DemoManager providesDemoManager(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesDemoManager());
  }
}
