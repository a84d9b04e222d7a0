/*
 * Contract for objects that can hand out an AppComponent.
 */
package ru.gardavex.key.di;

public interface AppComponentProvider {
    AppComponent appComponent();
}
