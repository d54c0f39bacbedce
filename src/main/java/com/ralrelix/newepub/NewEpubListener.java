/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.ralrelix.newepub;

public interface NewEpubListener {
}
