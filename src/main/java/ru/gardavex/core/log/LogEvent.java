/*
 * Two shared string constants, an action name and an extra key, for logging.
 */
package ru.gardavex.core.log;

public interface LogEvent {

    String ACTION_LOG = "ru.gardavex.core.log.action.LOG";
    String EXTRA_LOG = "ru.gardavex.core.log.extra.LOG";


}
