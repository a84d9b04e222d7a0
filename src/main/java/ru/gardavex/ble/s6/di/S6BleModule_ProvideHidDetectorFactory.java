/*
 * Supplies a HidManager for Dagger by taking a BleManager from its provider and passing it to
 * S6BleModule.provideHidDetector. Nothing here caches the result, so each get() call repeats both
 * steps.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.HidManager;

public final class S6BleModule_ProvideHidDetectorFactory implements Factory<HidManager> {
  private final S6BleModule module;

  private final Provider<BleManager> bleManagerProvider;

  public S6BleModule_ProvideHidDetectorFactory(
      S6BleModule module, Provider<BleManager> bleManagerProvider) {
    this.module = module;
    this.bleManagerProvider = bleManagerProvider;
  }

  @Override
  public HidManager get() {
    // The BleManager is requested from the provider on every call, not once at construction.
    return provideHidDetector(module, bleManagerProvider.get());
  }

  public static S6BleModule_ProvideHidDetectorFactory create(
      S6BleModule module, Provider<BleManager> bleManagerProvider) {
    return new S6BleModule_ProvideHidDetectorFactory(module, bleManagerProvider);
  }

  /**
   * Static path that builds the value without a factory instance; Preconditions throws
   * NullPointerException if the module returns null.
   */
  public static HidManager provideHidDetector(S6BleModule module, BleManager manager) {
    return Preconditions.checkNotNullFromProvides(module.provideHidDetector(manager));
  }
}
