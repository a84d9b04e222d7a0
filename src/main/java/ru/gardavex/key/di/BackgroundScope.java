/*
 * Scope annotation, kept at runtime, that marks BackgroundComponent and the bindings tied to its
 * lifetime.
 */
package ru.gardavex.key.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface BackgroundScope {
}
