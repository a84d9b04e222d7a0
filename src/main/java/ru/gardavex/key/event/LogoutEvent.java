/*
 * Has no fields, so every instance is equivalent and only its type distinguishes it.
 */
package ru.gardavex.key.event;

public class LogoutEvent {

}
