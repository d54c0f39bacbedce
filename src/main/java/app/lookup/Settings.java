/*
 * Shared Setting constants built once when the class loads, with labels taken from k calls; only
 * custom uses kind 1 and a negative limit.
 */
package app.lookup;

import static com.bumptech.glide.d_2.k;

public final class Settings {
    public static final Setting lowest = new Setting(k(137, ""), 0, 1000, 1);
    public static final Setting normal = new Setting(k(32, ""), 0, 100, 100);
    public static final Setting highest = new Setting(k(6, "esam"), 0, 1000, 100);
    public static final Setting minimal = new Setting(k(-78, ""), 0, 10, 1);
    public static final Setting custom = new Setting(k(1209, ""), 1, -3, 32);
}
