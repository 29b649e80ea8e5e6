// Stand-in for the company networking library: names the backend action a request model calls.
package com.cytavel.networking.http.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionValue {
    String value();
}
