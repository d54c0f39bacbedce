/*
 * Serializable holder for a single label string.
 */
package com.ralrelix.domain;

import java.io.Serializable;

public final class Label implements Serializable {
    public String label;
}
