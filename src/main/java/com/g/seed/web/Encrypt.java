package com.g.seed.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数加密：the field's value is sent RSA-encrypted with the public key through
 * {@link com.g.seed.SeedContext#encryptor}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Encrypt {

}
