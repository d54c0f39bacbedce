package util.optional;

/**
 * Functions are the objects form of the {@code apply} methods.
 *
 */
public interface Function {
  Object apply(Object input);
}
