/*
 * A Dagger MembersInjector that fills StartScreenPresenter's logInteractor field from a Provider.
 * injectMembers fetches a value on every call, and the static injectLogInteractor does the actual
 * field write.
 */
package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardavex.log.interactor.LogInteractor;

public final class StartScreenPresenter_MembersInjector implements MembersInjector<StartScreenPresenter> {
    private final Provider<LogInteractor> logInteractorProvider;

    public StartScreenPresenter_MembersInjector(Provider<LogInteractor> logInteractorProvider) {
        this.logInteractorProvider = logInteractorProvider;
    }

    public static MembersInjector<StartScreenPresenter> create(Provider<LogInteractor> logInteractorProvider) {
        return new StartScreenPresenter_MembersInjector(logInteractorProvider);
    }

    @Override
    public void injectMembers(StartScreenPresenter instance) {
        // Because get() is called on each injection, a re-attached presenter receives whatever the
        // binding yields at that moment, possibly a new instance.
        injectLogInteractor(instance, logInteractorProvider.get());
    }

    public static void injectLogInteractor(StartScreenPresenter instance,
                                           LogInteractor logInteractor) {
        instance.logInteractor = logInteractor;
    }
}
