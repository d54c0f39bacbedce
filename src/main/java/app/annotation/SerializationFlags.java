/*
 * Runtime-visible annotation with two switches, both on by default, for serialization and
 * deserialization.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializationFlags {
    boolean serialize() default true;
    boolean deserialize() default true;
}
