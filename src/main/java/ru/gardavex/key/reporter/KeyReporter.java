/*
 * Forwards each reported throwable to HockeyApp's saved crash reports, wrapped in a
 * NonFatalException.
 */
package ru.gardavex.key.reporter;

import ru.gardavex.key.util.HockeyAppUtil;
import ru.gardavex.log.Reporter;

/**
 * Handle error reporting
 */
public class KeyReporter implements Reporter
{
	@Override
	public void report(final Throwable e)
	{
		// Saved against the current thread, then uploaded automatically because the shared
		// listener allows auto-upload.
		HockeyAppUtil.saveException(new NonFatalException(e));
	}
}
