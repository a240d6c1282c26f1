// Stands in for xUtils 2's @NoAutoIncrement (com.lidroid.xutils.db.annotation): a numeric id the
// bean sets itself instead of the database.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoAutoIncrement {
}
