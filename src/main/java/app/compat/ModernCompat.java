/*
 * Sends resolve to whichever implementation CompatHelper picked for the API level.
 */
package app.compat;

import java.io.Serializable;

public final class ModernCompat extends CompatHelper implements Serializable {
    @Override
    public final int resolve(int n) {
        return CompatHelper.impl.resolve(n);
    }
}
