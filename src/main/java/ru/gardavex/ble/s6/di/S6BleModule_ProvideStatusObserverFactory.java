/*
 * Supplies a StatusObserver from S6BleModule.provideStatusObserver for Dagger. Whether the same
 * observer is reused depends on the module method, because this factory stores no instance and
 * calls the module on each get().
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.ble.s6.StatusObserver;

public final class S6BleModule_ProvideStatusObserverFactory implements Factory<StatusObserver> {
  private final S6BleModule module;

  public S6BleModule_ProvideStatusObserverFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public StatusObserver get() {
    return provideStatusObserver(module);
  }

  public static S6BleModule_ProvideStatusObserverFactory create(S6BleModule module) {
    return new S6BleModule_ProvideStatusObserverFactory(module);
  }

  public static StatusObserver provideStatusObserver(S6BleModule module) {
    // Throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideStatusObserver());
  }
}
