/*
 * Supplier that returns the value it was built with on every call; equality and hash depend only
 * on that value.
 */
package util.optional;

import com.bumptech.glide.StringTable;
import com.ralrelix.domain.EpubUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Always supplies the same value.
 */
public final class ConstantSupplier implements Supplier, Serializable {
  public final Object value;

  public ConstantSupplier(Object value) {
    this.value = value;
  }

  @Override
  public Object get() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    // Any other Supplier type is unequal, even one that returns the same value.
    if (obj instanceof ConstantSupplier) {
      ConstantSupplier that = (ConstantSupplier) obj;
      return EpubUtils.objectsEqual(this.value, that.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes a one-element array, so the result is 31 plus the value's hash (31 for null); for
    // example, "a" with hash 97 gives 128.
    return Arrays.hashCode(new Object[]{value});
  }

  @Override
  public String toString() {
    // The value is appended through string concatenation, so a null prints as "null".
    return StringTable.lookup(589, "") + value + "";
  }
}
