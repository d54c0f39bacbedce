/*
 * Serializable, mutable pair of a string key and its string value.
 */
package app.lookup;

import java.io.Serializable;

public final class StringPair implements Serializable {

    public String key;
    public String value;

}
