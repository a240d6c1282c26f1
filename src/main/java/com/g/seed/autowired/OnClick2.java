/*
 * Runtime method annotation with a required int array, so one annotated method can list several
 * values.
 */
package com.g.seed.autowired;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入 view 点击事件
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface OnClick2 {
    int[] value();
}
