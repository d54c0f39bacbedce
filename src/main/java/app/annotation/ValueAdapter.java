/*
 * Runtime-visible annotation naming an adapter class, with a null-safety flag that defaults to
 * true.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ValueAdapter {
    boolean nullSafe() default true;
    @SuppressWarnings("rawtypes")
    Class value();
}
