/*
 * Obtains a VibroManager from S6BleModule.provideVibroManager each time get() is called. The only
 * state held is the module, which is set once in the constructor.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.ble.s6.VibroManager;

public final class S6BleModule_ProvideVibroManagerFactory implements Factory<VibroManager> {
  private final S6BleModule module;

  public S6BleModule_ProvideVibroManagerFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public VibroManager get() {
    return provideVibroManager(module);
  }

  public static S6BleModule_ProvideVibroManagerFactory create(S6BleModule module) {
    return new S6BleModule_ProvideVibroManagerFactory(module);
  }

  public static VibroManager provideVibroManager(S6BleModule module) {
    // Preconditions converts a null return into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideVibroManager());
  }
}
