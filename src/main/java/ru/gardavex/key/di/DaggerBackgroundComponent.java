/*
 * Fills the injectable fields of the application class, the launch receiver and the notification
 * service by reading objects from the AppComponent it depends on. It holds no providers of its
 * own, so every injected object is whatever that AppComponent accessor returns. Each value is
 * checked for null before it is set.
 */
package ru.gardavex.key.di;

import dagger.internal.Preconditions;

import ru.gardavex.key.KeyApplication;
import ru.gardavex.key.KeyApplication_MembersInjector;
import ru.gardavex.key.background.LaunchReceiver;
import ru.gardavex.key.background.LaunchReceiver_MembersInjector;
import ru.gardavex.key.background.NotificationService;
import ru.gardavex.key.background.NotificationService_MembersInjector;

public final class DaggerBackgroundComponent implements BackgroundComponent {
    private final DaggerBackgroundComponent backgroundComponent = this;

    /**
     * This is the only source of objects for the component. The builder sets it once, and it is
     * never null.
     */
    private final AppComponent appComponent;

    private DaggerBackgroundComponent(AppComponent appComponentParam) {
        this.appComponent = appComponentParam;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(KeyApplication keyApplication) {
        injectKeyApplication(keyApplication);
    }

    @Override
    public void inject(LaunchReceiver launchReceiver) {
        injectLaunchReceiver(launchReceiver);
    }

    @Override
    public void inject(NotificationService notificationService) {
        injectNotificationService(notificationService);
    }

    /**
     * The app component is queried in this order, so AppStore is obtained before BondManager,
     * DeviceInteractor and ConnectionRecoveryManager. A null from any accessor throws
     * NullPointerException before the later fields are set.
     */
    private KeyApplication injectKeyApplication(KeyApplication instance) {
        KeyApplication_MembersInjector.injectAppStore(
                instance, Preconditions.checkNotNullFromComponent(appComponent.appStore()));
        KeyApplication_MembersInjector.injectBondManager(
                instance, Preconditions.checkNotNullFromComponent(appComponent.getBondManager()));
        KeyApplication_MembersInjector.injectDeviceInteractor(instance, Preconditions.checkNotNullFromComponent(appComponent.getDeviceInteractor()));
        KeyApplication_MembersInjector.injectConnectionRecoveryManager(instance, Preconditions.checkNotNullFromComponent(appComponent.getConnectionRecoveryManager()));
        return instance;
    }

    /**
     * The receiver gets only AppStore, which is read from the app component again on each inject
     * call.
     */
    private LaunchReceiver injectLaunchReceiver(LaunchReceiver instance) {
        LaunchReceiver_MembersInjector.injectAppStore(
                instance, Preconditions.checkNotNullFromComponent(appComponent.appStore()));
        return instance;
    }

    /**
     * Here DeviceInteractor is set before AppStore, the reverse of the order used for the
     * application class. A null interactor therefore stops injection before AppStore is set.
     */
    private NotificationService injectNotificationService(NotificationService instance) {
        NotificationService_MembersInjector.injectDeviceInteractor(
                instance, Preconditions.checkNotNullFromComponent(appComponent.getDeviceInteractor()));
        NotificationService_MembersInjector.injectAppStore(
                instance, Preconditions.checkNotNullFromComponent(appComponent.appStore()));
        return instance;
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {}

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws IllegalStateException if appComponent was never called. Without this check, the
         * injection methods would dereference a null component.
         */
        public BackgroundComponent build() {
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerBackgroundComponent(appComponent);
        }
    }
}
