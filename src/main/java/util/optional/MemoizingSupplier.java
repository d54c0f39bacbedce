package util.optional;

import com.bumptech.glide.StringTable;

import java.io.Serializable;

/**
 * Caches the first value returned by the delegate.
 */
public final class MemoizingSupplier implements Supplier, Serializable {
  public final Supplier delegate;
  public transient volatile boolean initialized;
  // "value" does not need to be volatile; visibility piggy-backs
  // on volatile read of "initialized".
  public transient Object value;

  public MemoizingSupplier(Supplier delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object get() {
    // A 2-field variant of Double Checked Locking.
    if (!initialized) {
      synchronized (this) {
        if (!initialized) {
          Object t = delegate.get();
          value = t;
          initialized = true;
          return t;
        }
      }
    }
    return value;
  }

  @Override
  public String toString() {
    return StringTable.lookup(481, "")
        + (initialized ? StringTable.lookup(6, "") + value + "" : delegate)
        + "";
  }

}
