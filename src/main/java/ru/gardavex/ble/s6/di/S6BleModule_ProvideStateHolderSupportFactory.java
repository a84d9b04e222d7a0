/*
 * Returns the StateHolderSupport made by S6BleModule.provideStateHolderSupport, which needs no
 * input dependencies. get() and the static provideStateHolderSupport share one path, so code that
 * holds only a module can build the value without creating the factory.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.ble.s6.StateHolderSupport;

public final class S6BleModule_ProvideStateHolderSupportFactory implements Factory<StateHolderSupport> {
  private final S6BleModule module;

  public S6BleModule_ProvideStateHolderSupportFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public StateHolderSupport get() {
    return provideStateHolderSupport(module);
  }

  public static S6BleModule_ProvideStateHolderSupportFactory create(S6BleModule module) {
    return new S6BleModule_ProvideStateHolderSupportFactory(module);
  }

  public static StateHolderSupport provideStateHolderSupport(S6BleModule module) {
    // A null from the module is rejected here by Preconditions.
    return Preconditions.checkNotNullFromProvides(module.provideStateHolderSupport());
  }
}
