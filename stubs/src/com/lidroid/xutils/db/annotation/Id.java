// Stands in for xUtils 2's @Id (com.lidroid.xutils.db.annotation): the field DbUtils keys a bean
// by (without it, a field named "id" or "_id").
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    /** Column name; "" uses the field's name. */
    String column() default "";
}
