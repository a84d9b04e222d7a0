/*
 * Dagger module supplying a singleton-scoped DemoManagerImpl built from the Context given to its
 * constructor.
 */
package ru.gardavex.core;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class CoreModule {

    private final Context context;

    public CoreModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public DemoManager providesDemoManager() {
        return new DemoManagerImpl(context);
    }
}
