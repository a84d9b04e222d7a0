package ru.gardavex.key;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets PrivacyActivity's privacyStore field from its provider.
 */
public final class PrivacyActivity_MembersInjector implements MembersInjector<PrivacyActivity> {
    private final Provider<PrivacyStore> privacyStoreProvider;

    public PrivacyActivity_MembersInjector(Provider<PrivacyStore> privacyStoreProvider) {
        this.privacyStoreProvider = privacyStoreProvider;
    }

    public static MembersInjector<PrivacyActivity> create(Provider<PrivacyStore> privacyStoreProvider) {
        return new PrivacyActivity_MembersInjector(privacyStoreProvider);
    }

    @Override
    public void injectMembers(PrivacyActivity instance) {
        injectPrivacyStore(instance, privacyStoreProvider.get());
    }

    public static void injectPrivacyStore(PrivacyActivity instance, PrivacyStore privacyStore) {
        instance.privacyStore = privacyStore;
    }
}
