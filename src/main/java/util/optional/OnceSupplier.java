package util.optional;

import com.bumptech.glide.Helpers;

import java.util.Objects;

/**
 * Like MemoizingSupplier, but releases the delegate once the value has been computed.
 */
public final class OnceSupplier implements Supplier {
  public volatile Supplier delegate;
  public volatile boolean initialized;
  // "value" does not need to be volatile; visibility piggy-backs
  // on volatile read of "initialized".
  public Object value;

  @Override
  public Object get() {
    // A 2-field variant of Double Checked Locking.
    if (!initialized) {
      synchronized (this) {
        if (!initialized) {
          Supplier d = delegate;
          Objects.requireNonNull(d);
          Object t = d.get();
          value = t;
          initialized = true;
          // Release the delegate to GC.
          delegate = null;
          return t;
        }
      }
    }
    return value;
  }

  @Override
  public String toString() {
    Supplier d = delegate;
    return Helpers.lookup(4, "")
        + (d == null ? Helpers.lookup(67, "") + value + "" : d)
        + "";
  }

}
