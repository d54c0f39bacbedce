/*
 * Immutable pair of two strings; both fields are final and set only by the constructor.
 */
package com.ralrelix.domain;

public final class NamePair 
{
    public final String first;
    public final String second;

    public NamePair(String first, String second)
    {
        super();
        this.first = first;
        this.second = second;
    }
}
