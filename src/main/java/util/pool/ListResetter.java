/*
 * Empties a pooled List before reuse; a non-List argument fails with ClassCastException.
 */
package util.pool;

import java.util.List;

public final class ListResetter implements Resetter {
    @Override
    public final void reset(Object list) {
        ((List) list).clear();
    }
}
