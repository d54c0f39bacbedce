/*
 * Serializable value pairing a label with three integers (kind, limit and step), all final and set
 * only by the constructor.
 */
package app.lookup;

import java.io.Serializable;

public final class Setting implements Serializable {
    public final int kind;
    public final int limit;
    public final String label;
    public final int step;

    public Setting(String label, int kind, int limit, int step) {
        this.label = label;
        this.kind = kind;
        this.limit = limit;
        this.step = step;
    }
}
