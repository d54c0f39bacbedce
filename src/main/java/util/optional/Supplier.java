package util.optional;

/**
 * Supplies an object.
 *
 */
public interface Supplier {

  Object get();
}
