/*
 * A serializable holder for one payload object plus a raw list of items.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public final class Wrapper implements Serializable {
    public Serializable payload;
    public ArrayList items;
}
