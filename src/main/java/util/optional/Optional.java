package util.optional;

import java.io.Serializable;

/**
 * An object that may or may not contain a non-null reference to another
 * object.
 *
 */
public abstract class Optional implements Serializable {
  public abstract boolean isPresent();

  public abstract Object get();

}
