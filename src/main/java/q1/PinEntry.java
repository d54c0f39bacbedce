/*
 * One fallback pin, used by HttpRequestBase when no stored host entry matches.
 */
package q1;

public final class PinEntry {
    public String name;
    public String value;
    public String hash;
    public boolean subdomains;
}
