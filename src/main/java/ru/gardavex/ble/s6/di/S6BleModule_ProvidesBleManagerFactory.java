/*
 * Supplies a BleManager from S6BleModule.providesBleManager. This is the type the HidManager
 * factory takes from its provider, and each get() calls the module method afresh.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.sdk.ble.BleManager;

public final class S6BleModule_ProvidesBleManagerFactory implements Factory<BleManager> {
  private final S6BleModule module;

  public S6BleModule_ProvidesBleManagerFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public BleManager get() {
    return providesBleManager(module);
  }

  public static S6BleModule_ProvidesBleManagerFactory create(S6BleModule module) {
    return new S6BleModule_ProvidesBleManagerFactory(module);
  }

  public static BleManager providesBleManager(S6BleModule module) {
    // Throws when the module returns null; no instance is stored between calls.
    return Preconditions.checkNotNullFromProvides(module.providesBleManager());
  }
}
