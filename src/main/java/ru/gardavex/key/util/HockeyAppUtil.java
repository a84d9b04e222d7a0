package ru.gardavex.key.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;
import net.hockeyapp.android.utils.Util;

public class HockeyAppUtil
{
	/**
	 * One shared listener so saved exceptions and registered crash checks upload the same way.
	 */
	private static final CrashManagerListener listener = new CrashManagerListener()
	{
		@Override
		public boolean shouldAutoUploadCrashes()
		{
			// Stored crashes are sent without asking the user first.
			return true;
		}
	};

	/**
	 * Save exception for HockeyApp crash reporting
	 * @param e Exception to save
	 */
	public static void saveException(final Throwable e)
	{
		// The exception is stored against the calling thread, so call this from the thread where
		// it was caught.
		ExceptionHandler.saveException(e, Thread.currentThread(), listener);
	}

	/**
	 * Registers the crash manager, which checks for crashes
	 * @param context context
	 */
	public static void checkForCrashes(final Context context)
	{
		String appIdentifier = Util.getAppIdentifier(context);
		// An empty identifier fails fast here rather than registering a crash manager that cannot
		// send anything.
		if (TextUtils.isEmpty(appIdentifier))
		{
			throw new IllegalArgumentException("HockeyApp app identifier was not configured correctly in manifest or build configuration.");
		}
		CrashManager.register(context, appIdentifier, listener);
	}

	/**
	 * Does nothing; update checks are disabled
	 * @param activity activity
	 */
	public static void registerForUpdates(final Activity activity)
	{
	}

	/**
	 * Unregister for updates
	 */
	public static void unregisterForUpdates()
	{
		UpdateManager.unregister();
	}

	/**
	 * Register for metrics
	 * @param application application instance
	 */
	public static void registerForMetrics(final Application application)
	{
		MetricsManager.register(application);
	}
}
