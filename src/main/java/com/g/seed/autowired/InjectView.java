/*
 * Runtime field annotation carrying a view id, 0 when omitted, plus a create flag that stays false
 * unless set explicitly.
 */
package com.g.seed.autowired;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入 View id
 * {@link android.app.Activity#findViewById(int)}
 * */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface InjectView {
    int value() default 0;

    boolean create() default false;

}
