/*
 * Constants for demo mode: a username, a password and a negative user id.
 */
package ru.gardavex.core;

public interface DemoData {
    String DEMO_PASSWORD = "demo";
    String DEMO_USERNAME = "demo";
    Long DEMO_USER_ID = -2L;
}
