/*
 * Process-wide mutable settings: the Accept-Language default and fallback PinEntry pins.
 */
package q1;

import java.util.ArrayList;

public abstract class NetConfig {
    public static String locale = "zh-TW";
    public static final ArrayList pins = new ArrayList();

}
