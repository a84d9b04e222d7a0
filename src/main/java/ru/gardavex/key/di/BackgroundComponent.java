/*
 * Injection component for the application class, the launch receiver and the notification service.
 * It has no modules of its own and takes every object from AppComponent, under BackgroundScope.
 */
package ru.gardavex.key.di;

import dagger.Component;

import ru.gardavex.key.KeyApplication;
import ru.gardavex.key.background.LaunchReceiver;
import ru.gardavex.key.background.NotificationService;

@BackgroundScope
@Component(modules = {}, dependencies = AppComponent.class)
public interface BackgroundComponent {
    void inject(KeyApplication keyApplication);
    void inject(LaunchReceiver launchReceiver);
    void inject(NotificationService notificationService);
}
