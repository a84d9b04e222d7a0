/*
 * Hands out the StateHolderHid built by S6BleModule.provideStateHolderHid. The factory keeps only
 * the module reference, so every get() call goes back to the module method.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.ble.s6.StateHolderHid;

public final class S6BleModule_ProvideStateHolderHidFactory implements Factory<StateHolderHid> {
  private final S6BleModule module;

  public S6BleModule_ProvideStateHolderHidFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public StateHolderHid get() {
    return provideStateHolderHid(module);
  }

  public static S6BleModule_ProvideStateHolderHidFactory create(S6BleModule module) {
    return new S6BleModule_ProvideStateHolderHidFactory(module);
  }

  public static StateHolderHid provideStateHolderHid(S6BleModule module) {
    // A null from the module fails here with NullPointerException instead of reaching consumers.
    return Preconditions.checkNotNullFromProvides(module.provideStateHolderHid());
  }
}
