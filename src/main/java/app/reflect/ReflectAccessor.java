/*
 * Picks one accessor when the class loads: ModernReflectAccessor on Java 9 or later and
 * LegacyReflectAccessor before that, both exposing makeAccessible.
 */
package app.reflect;

import app.util.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectAccessor {
    public static final ReflectAccessor INSTANCE = (JavaVersion.majorVersion >= 9)
            ? new ModernReflectAccessor()
            : new LegacyReflectAccessor();

    public abstract void makeAccessible(AccessibleObject object);

    public ReflectAccessor() {
    }
}
