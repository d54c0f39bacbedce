/*
 * Declares an empty interface with no methods for the frontepub package.
 */
package com.ralrelix.frontepub;

public interface FrontEpubCallbacks {
}
