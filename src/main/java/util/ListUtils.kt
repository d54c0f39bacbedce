package util

/**
 * Returns [size][Iterable.count] of iterable if it's a [Collection],
 * otherwise returns 10.
 */
fun <T> Iterable<T>.sizeOf() = if (this is Collection<*>) size else 10
