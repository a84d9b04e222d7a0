/*
 * Collects optional per-event actions through chained setters and turns them into an
 * Application.ActivityLifecycleCallbacks. build() copies the current actions into a new Callbacks
 * object, so setter calls made on the builder afterwards do not change callbacks already built.
 * The built object counts activities that have started but not yet stopped. When that count goes
 * from 0 to 1 it fires the app-started and first-activity actions, and when it goes from 1 back to
 * 0 it fires the last-activity and app-stopped actions. Any action left unset stays null and is
 * skipped.
 */
package ru.gardavex.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Билдер для {@link Application.ActivityLifecycleCallbacks}
 *
 */
public class ActivityLifecycleCallbacksBuilder {

    /**
     * Each action stays null until its setter is called; a null action means the built callbacks
     * ignore that event.
     */
    private Action<Activity> onActivityStartedAction;
    private Action<Activity> onActivityResumedAction;
    private Action<Activity> onActivityPausedAction;
    private Action<Activity> onActivityStoppedAction;
    /**
     * Fired only on the start that raises the started-activity count from zero, right after the
     * app-started action.
     */
    private Action<Activity> onFirstActivityStartedAction;
    /**
     * Fired on the stop that brings the count back to zero, right before the app-stopped action.
     */
    private Action<Activity> onLastActivityStoppedAction;
    /**
     * Receives the Application taken from the activity that caused the zero transition.
     */
    private Action<Application> onAppStartedAction;
    private Action<Application> onAppStoppedAction;

    /**
     * <p><b>Установка обработчика события запуска.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onActivityStarted(
            Action<Activity> action) {
        // Passing null clears an action set earlier; returning this allows chained calls.
        this.onActivityStartedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события назначения фокуса для Activity.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onActivityResumed(
            Action<Activity> action) {
        this.onActivityResumedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события потери фокуса для Activity.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onActivityPaused(
            Action<Activity> action) {
        this.onActivityPausedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события отсановки Activity.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onActivityStopped(
            Action<Activity> action) {
        this.onActivityStoppedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события запуска первой Activity.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onFirstActivityStarted(
            Action<Activity> action) {
        this.onFirstActivityStartedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события остановки последней Activity.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onLastActivityStopped(
            Action<Activity> action) {
        this.onLastActivityStoppedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события запуска Application.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onAppStarted(
            Action<Application> action) {
        this.onAppStartedAction = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события остановки Application.</b></p>
     */
    public ActivityLifecycleCallbacksBuilder onAppStopped(
            Action<Application> action) {
        this.onAppStoppedAction = action;
        return this;
    }

    /**
     * Each call yields an independent Callbacks with its own counter, so two built objects keep
     * two separate counts.
     */
    public Application.ActivityLifecycleCallbacks build() {
        return new Callbacks(this);
    }

    /**
     * Static nested class that keeps no link to the builder; all actions are copied once in the
     * constructor.
     */
    private static class Callbacks implements Application.ActivityLifecycleCallbacks {

        private final Action<Activity> onActivityStartedAction;
        private final Action<Activity> onActivityResumedAction;
        private final Action<Activity> onActivityPausedAction;
        private final Action<Activity> onActivityStoppedAction;
        private Action<Activity> onFirstActivityStartedAction;
        private Action<Activity> onLastActivityStoppedAction;
        private final Action<Application> onAppStartedAction;
        private final Action<Application> onAppStoppedAction;
        /**
         * Activities that got onActivityStarted but no onActivityStopped yet; it starts at zero,
         * so transitions are counted from the moment this instance begins receiving events.
         */
        private int activityCount = 0;

        Callbacks(ActivityLifecycleCallbacksBuilder builder) {
            this.onActivityStartedAction = builder.onActivityStartedAction;
            this.onActivityResumedAction = builder.onActivityResumedAction;
            this.onActivityPausedAction = builder.onActivityPausedAction;
            this.onActivityStoppedAction = builder.onActivityStoppedAction;
            this.onFirstActivityStartedAction = builder.onFirstActivityStartedAction;
            this.onLastActivityStoppedAction = builder.onLastActivityStoppedAction;
            this.onAppStartedAction = builder.onAppStartedAction;
            this.onAppStoppedAction = builder.onAppStoppedAction;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old value: with count 0 the test is true and count
            // becomes 1, so only the first start enters; a second start sees 1 and skips.
            if (activityCount++ == 0) {
                if (onAppStartedAction != null) {
                    onAppStartedAction.perform(activity.getApplication());
                }
                if (onFirstActivityStartedAction != null) {
                    onFirstActivityStartedAction.perform(activity);
                }
            }
            // Runs after the first-start actions, so for the first activity the order is app
            // started, first activity started, activity started.
            if (onActivityStartedAction != null) {
                onActivityStartedAction.perform(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (onActivityResumedAction != null) {
                onActivityResumedAction.perform(a);
            }
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (onActivityPausedAction != null) {
                onActivityPausedAction.perform(a);
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            // Mirrors the start order: the per-activity stopped action runs before the counter
            // drops.
            if (onActivityStoppedAction != null) {
                onActivityStoppedAction.perform(a);
            }
            // Pre-decrement compares the new value: a stop at count 1 gives 0 and fires the
            // last-activity then app-stopped actions; a stop at count 2 gives 1 and fires nothing.
            if (--activityCount == 0) {
                if (onLastActivityStoppedAction != null) {
                    onLastActivityStoppedAction.perform(a);
                }
                if (onAppStoppedAction != null) {
                    onAppStoppedAction.perform(a.getApplication());
                }
            }
        }

        /**
         * Creation, state saving and destruction are not tracked; only start and stop move the
         * counter.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Заглушка
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Заглушка
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Заглушка
        }
    }
}
