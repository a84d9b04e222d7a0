/*
 * Wraps InteractorModule.provideLogInteractor as a factory. Each get() calls the module again and
 * rejects a null result, and no instance is kept here.
 */
package ru.gardavex.key.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.gardavex.log.interactor.LogInteractor;

/**
 * Provides log interactor
 */
public final class InteractorModule_ProvideLogInteractorFactory implements Factory<LogInteractor> {
  private final InteractorModule module;

  public InteractorModule_ProvideLogInteractorFactory(InteractorModule module) {  
    this.module = module;
  }

  @Override
  public LogInteractor get() {  
    return provideLogInteractor(module);
  }

  public static InteractorModule_ProvideLogInteractorFactory create(InteractorModule module) {  
    return new InteractorModule_ProvideLogInteractorFactory(module);
  }

	/**
	 * The rejection of null happens here, so both get() and direct callers are covered.
	 */
	public static LogInteractor provideLogInteractor(InteractorModule instance) {  
    return Preconditions.checkNotNullFromProvides(instance.provideLogInteractor());
  }
}
