/*
 * Supplies the ServiceDataObserver for Dagger from S6BleModule.provideServiceDataObserver, which
 * takes no inputs. Each get() calls the module method again, and Preconditions turns a null result
 * into an exception.
 */
package ru.gardavex.ble.s6.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.ble.s6.ServiceDataObserver;

public final class S6BleModule_ProvideServiceDataObserverFactory implements Factory<ServiceDataObserver> {
  private final S6BleModule module;

  public S6BleModule_ProvideServiceDataObserverFactory(S6BleModule module) {
    this.module = module;
  }

  @Override
  public ServiceDataObserver get() {
    return provideServiceDataObserver(module);
  }

  public static S6BleModule_ProvideServiceDataObserverFactory create(S6BleModule module) {
    return new S6BleModule_ProvideServiceDataObserverFactory(module);
  }

  public static ServiceDataObserver provideServiceDataObserver(S6BleModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideServiceDataObserver());
  }
}
