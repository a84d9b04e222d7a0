package ru.gardavex.key.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

//Annotation for objects that will be live while associated View in memory
@Documented
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewScope {
}
