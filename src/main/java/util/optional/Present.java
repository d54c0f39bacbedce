/*
 * Optional holding a value that get returns unchanged; equality and hash both come from that
 * value.
 */
package util.optional;

import com.bumptech.glide.StringTable;

/**
 * This class represents the presence of a value
 *
 */
public final class Present extends Optional {
  /**
   * Must be non-null for equals and hashCode, which call methods on it.
   */
  public final Object value;

  public Present(Object value) {
    this.value = value;
  }

  @Override
  public boolean isPresent() {
    return true;
  }

  @Override
  public Object get() {
    return value;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof Present) {
      Present other = (Present) object;
      // Two Present objects are equal when their values are equal, whatever their identity.
      return value.equals(other.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The value hash plus a fixed offset, wrapping on overflow; a value hash of 0 gives
    // 0x598df91c.
    return value.hashCode() + 0x598df91c;
  }

  @Override
  public String toString() {
    return StringTable.lookup(-1, "") + value + "";
  }

}
