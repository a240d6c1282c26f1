/*
 * Class-level runtime annotation, inherited by subclasses and readable by reflection, whose single
 * int value is 0 when omitted.
 */
package com.g.seed.autowired;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自动通过注解标示 布局资源ID与 layout中的 view绑定
 */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface Autowired {
    int value() default 0;
}
