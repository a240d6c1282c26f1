/*
 * Runtime field annotation with a required string value; using it without one fails to compile.
 */
package com.g.seed.autowired;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置事件处理
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface OnClick {
    String value();
}
