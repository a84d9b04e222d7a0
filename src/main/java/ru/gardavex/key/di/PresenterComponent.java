/*
 * Declares the presenter-scoped component that takes its services from AppComponent. It has one
 * inject overload per presenter type, and each overload fills that presenter's injectable fields
 * in place.
 */
package ru.gardavex.key.di;

import dagger.Component;

import ru.gardavex.key.DevicePresenter;
import ru.gardavex.key.SearchPresenter;
import ru.gardavex.key.SettingsPresenter;
import ru.gardavex.key.StartScreenPresenter;
import ru.gardavex.key.WelcomePresenter;

// This presenter component used for injecting dependencies into related presenters
@PresenterScope
@Component(dependencies = AppComponent.class)
public interface PresenterComponent {
  void inject(StartScreenPresenter startScreenPresenter);

  void inject(SearchPresenter searchPresenter);

  void inject(DevicePresenter devicePresenter);

  void inject(WelcomePresenter welcomePresenter);

  void inject(SettingsPresenter settingsPresenter);
}
