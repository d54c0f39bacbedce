/*
 * Three mutable strings grouped together, with no logic.
 */
package com.ralrelix.domain;

public final class TextTriplet {
    public String first;
    public String second;
    public String third;
}
