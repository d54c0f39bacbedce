package handler;

/**
 * What a ContentBinding hands out for its type.
 */
public interface TypeHandler {
}
