/*
 * Injects DeviceActivity with the AppStore taken from a supplied AppComponent, after checking it
 * for null. The builder must receive that component before build.
 */
package ru.gardavex.key.di;

import dagger.internal.Preconditions;

import ru.gardavex.key.DeviceActivity;
import ru.gardavex.key.DeviceActivity_MembersInjector;

public final class DaggerDeviceViewInjector implements DeviceViewInjector {
    private final DaggerDeviceViewInjector deviceViewInjector = this;

    private final AppComponent appComponent;

    private DaggerDeviceViewInjector(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    public static Builder builder() {
      return new Builder();
    }

    @Override
    public void inject(DeviceActivity deviceActivity) {
        injectDeviceActivity(deviceActivity);
    }

    /**
     * Returns the same activity it received. If the app component returns a null AppStore,
     * NullPointerException is thrown and the field is left unset.
     */
    private DeviceActivity injectDeviceActivity(DeviceActivity instance) {
      DeviceActivity_MembersInjector.injectAppStore(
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
         * Throws IllegalStateException if appComponent was never called, so inject always has a
         * component to read from.
         */
        public DeviceViewInjector build() {
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerDeviceViewInjector(appComponent);
        }
    }
}
