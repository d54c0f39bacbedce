package typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Captures a generic type {@code T}.
 */
public class TypeCapture<T> {
    public final Type type;
    public final Class rawType;
    public final int hash;

    /**
     * Constructs a new instance from the type argument of a subclass.
     * <p>
     * E.g. {@code TypeCapture<List<String>> captured = new TypeCapture<List<String>>() {};}.
     */
    public TypeCapture() {
        // Only a subclass that names a type argument has a ParameterizedType superclass. A raw
        // subclass, or a direct instance whose superclass is Object, yields a plain Class and is
        // rejected here.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // Index 0 is T, because TypeCapture declares exactly one type parameter.
        Type t1 = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        this.type = $Gson$Types.canonicalize(t1);
        this.rawType = $Gson$Types.getRawType(type);
        // The hash is cached once. The type field is final, so the value cannot go stale.
        this.hash = this.type.hashCode();
    }

    /**
     * Constructs a new instance for a runtime {@code type}.
     *
     * @param type the type token as a "runtime type".
     */
    public TypeCapture(Type type) {
        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    /**
     * Compares for equality by checking the underlying "runtime type".
     *
     * @param o the object to compare with
     */
    @Override
    public final boolean equals(Object o) {
        // The concrete subclass is ignored, so two anonymous captures of the same type compare
        // equal.
        if (o instanceof TypeCapture) {
            TypeCapture<?> that = (TypeCapture<?>) o;
            return $Gson$Types.equals(this.type, that.type);
        }
        return false;
    }

    /**
     * Returns the hash code based on the underlying "runtime type".
     */
    @Override
    public final int hashCode() {
        return hash;
    }

    /**
     * Returns a string representation of the underlying "runtime type".
     */
    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
