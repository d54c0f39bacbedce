/*
 * Two authentication schemes, numbered for switches by AuthSchemeMap.
 */
package q1;

public enum AuthScheme {
    HTTP,
    HTTPDIGEST;
}
