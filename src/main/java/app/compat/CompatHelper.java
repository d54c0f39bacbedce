package app.compat;

import app.compat.modern.ModernCompatImpl;
import app.platform.ApiLevel;

public abstract class CompatHelper {
    /**
     * Created before impl is assigned, so resolve must not be called during class initialization.
     */
    public static final ModernCompat INSTANCE = new ModernCompat();
    public static final CompatImpl impl;

    static {
        // Below API level 34 (or with a known level under it) the legacy implementation is used
        Integer sdk = ApiLevel.sdkInt;
        // A null level also gets the modern implementation.
        impl = (sdk != null && sdk.intValue() < 34)
                ? new LegacyCompatImpl()
                : new ModernCompatImpl();
    }

    public abstract int resolve(int id);
}
