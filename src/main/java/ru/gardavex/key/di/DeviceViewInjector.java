package ru.gardavex.key.di;

import dagger.Component;

import ru.gardavex.key.DeviceActivity;

// This view component used for injecting dependencies into related views
@ViewScope
@Component(dependencies = AppComponent.class)
public interface DeviceViewInjector {
  /**
   * Implementation is produced by Dagger and needs an AppComponent to build.
   */
  void inject(DeviceActivity deviceActivity);
}
