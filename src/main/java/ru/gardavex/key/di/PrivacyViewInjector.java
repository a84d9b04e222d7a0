package ru.gardavex.key.di;

import dagger.Component;

import ru.gardavex.key.PrivacyActivity;

// This view component used for injecting dependencies into related views
@ViewScope
@Component(dependencies = AppComponent.class)
public interface PrivacyViewInjector {
  /**
   * Sets the privacy store on the given activity; the activity must already exist.
   */
  void inject(PrivacyActivity privacyActivity);
}
