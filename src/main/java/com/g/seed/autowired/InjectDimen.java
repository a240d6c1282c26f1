/*
 * Runtime field annotation holding one int value, 0 when omitted, for reflection to read at run
 * time.
 */
package com.g.seed.autowired;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入 dimension
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface InjectDimen {
    int value() default 0;
}
