package com.g.seed.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Param {
	/**
	 * 参数名称，默认是成员名称
	 */
	public String name() default "";
	
	/**
	 * 是否加密以及加密方式，和{@link #ekeyType()}配合使用
	 */
	public EncryptType eType() default EncryptType.RSA;
	
	/**
	 * 加密使用的秘钥类型，和{@link #eType()}配合使用
	 */
	public EKeyType ekeyType() default EKeyType.PublicKey;
	
	/**
	 * true表示这个参数不是必须的，没有可不传，注，这个参数需要赋默认值
	 * <p>false参数不能摒弃，为空也要提交空值
	 */
	public boolean optional() default false;
}
