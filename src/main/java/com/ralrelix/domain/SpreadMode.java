package com.ralrelix.domain;

/**
 * How one or two book pages are rendered on the screen.
 */
public enum SpreadMode {
    NONE,
    LANDSCAPE,
    PORTRAIT,
    BOTH,
    /**
     * Returned by getSpread when the rendition property is missing or unrecognised.
     */
    AUTO;

}
