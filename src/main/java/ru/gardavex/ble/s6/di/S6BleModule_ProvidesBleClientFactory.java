/*
 * Provides the RxAndroidBle RxBleClient through S6BleModule.providesBleClient. The factory has no
 * other dependencies and caches nothing, so each get() calls the module again.
 */
package ru.gardavex.ble.s6.di;

import com.polidea.rxandroidble.RxBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class S6BleModule_ProvidesBleClientFactory implements Factory<RxBleClient> {
  private final S6BleModule module;

  public S6BleModule_ProvidesBleClientFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public RxBleClient get() {
    return providesBleClient(module);
  }

  public static S6BleModule_ProvidesBleClientFactory create(S6BleModule module) {
    return new S6BleModule_ProvidesBleClientFactory(module);
  }

  public static RxBleClient providesBleClient(S6BleModule module) {
    // A null client from the module raises an exception here.
    return Preconditions.checkNotNullFromProvides(module.providesBleClient());
  }
}
