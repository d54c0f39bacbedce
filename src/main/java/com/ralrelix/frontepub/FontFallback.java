/*
 * Declares an empty interface that has no methods to implement.
 */
package com.ralrelix.frontepub;

public interface FontFallback {
}
