/*
 * Runtime-visible annotation giving a field a name plus optional alternate names.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldAlias {
   String value();
   String[] alternate() default{};
}
