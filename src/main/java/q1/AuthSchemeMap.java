/*
 * Puts 1 in HTTP's ordinal slot and 2 in HTTPDIGEST's; if a constant is missing at run time,
 * NoSuchFieldError is swallowed and that slot stays zero.
 */
package q1;

// Ordinal lookup table for switches over AuthScheme.
public abstract class AuthSchemeMap {
    public static final int[] $SwitchMap$q1$AuthScheme = new int[AuthScheme.values().length];

    static {
        try {
            $SwitchMap$q1$AuthScheme[AuthScheme.HTTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$q1$AuthScheme[AuthScheme.HTTPDIGEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
