package com.g.seed.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 和{@link Param}结合使用，方便可选参数在构建参数时省去烦锁的检查和处理
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Optional {
	/**
	 * true表示这个参数为null或空时，请求时不能丢弃也不能什么也不传（必须传空）
	 */
	public boolean value() default false;
}
