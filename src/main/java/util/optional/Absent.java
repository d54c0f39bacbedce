package util.optional;

import com.bumptech.glide.Helpers;

/**
 * This class represents the absence of a value, implemented with the singleton
 * pattern.
 *
 */
public final class Absent extends Optional {
  public static final Absent INSTANCE = new Absent();

  @Override
  public boolean isPresent() {
    return false;
  }

  @Override
  public Object get() {
    throw new IllegalStateException(Helpers.lookup(4, ""));
  }

  @Override
  public boolean equals(Object object) {
    return object == this;
  }

  @Override
  public int hashCode() {
    return 2040732332;
  }

  @Override
  public String toString() {
    return Helpers.lookup(-101, "");
  }

}
