package util;

import java.util.List;

/**
 * The program's small string, list and time helpers, one class for all the packages that import it.
 * The calls that take a number and a text (appendDecoded, buildMessage, mergeNotes ...) stand in for
 * hidden strings: they decode nothing and append a placeholder made of this class's name, '#', the
 * number and the text as given.
 */
public final class StringUtils {
    private StringUtils() {
    }

    private static String hidden(int n, String s) {
        return "StringUtils#" + n + s;
    }

    // Hidden-string stand-ins: the builder, the placeholder, then the value if there is one.

    public static String appendDecoded(String s, int n, StringBuilder sb) {
        return sb.append(hidden(n, s)).toString();
    }

    public static String appendAndBuild(String s, int n, StringBuilder sb) {
        return sb.append(hidden(n, s)).toString();
    }

    public static String appendAndBuild(int n, String s, StringBuilder sb) {
        return sb.append(hidden(n, s)).toString();
    }

    public static String appendNoteSeparator(String s, int n, StringBuilder sb) {
        return sb.append(hidden(n, s)).toString();
    }

    public static String buildMessage(String s, int n, StringBuilder sb) {
        return sb.append(hidden(n, s)).toString();
    }

    public static String join(String s, int n, StringBuilder sb, String value) {
        return sb.append(hidden(n, s)).append(value).toString();
    }

    public static String mergeNotes(String s, int n, StringBuilder sb, String value) {
        return sb.append(hidden(n, s)).append(value).toString();
    }

    public static String concat(int n, String s, StringBuilder sb, String value) {
        return sb.append(hidden(n, s)).append(value).toString();
    }

    public static StringBuilder appendParts(StringBuilder sb, String value, String s, int n) {
        return sb.append(value).append(hidden(n, s));
    }

    // Concatenation.

    public static String concat(String a, String b) {
        return a + b;
    }

    /** The text, then the number: concat(3, "page ") is "page 3". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(Object value, StringBuilder sb, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String append(String a, String b) {
        return a + b;
    }

    public static String concatenate(String a, String b) {
        return a + b;
    }

    public static String joinNotes(String a, String b) {
        return a + b;
    }

    public static String buildQuery(String a, String b) {
        return a + b;
    }

    public static String appendParam(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinThree(String a, String b, String c) {
        return a + b + c;
    }

    /** A folder (or URL) and a name, with one '/' between them. */
    public static String joinPath(String dir, String name) {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    public static String join(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendTo(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendSeparator(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** The builder's text, the value (e.g. a sync status) and the suffix. */
    public static String appendValue(Object value, StringBuilder sb, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendAndBuild(Object value, StringBuilder sb, String suffix) {
        return appendValue(value, sb, suffix);
    }

    public static String appendToString(Object value, StringBuilder sb, String suffix) {
        return appendValue(value, sb, suffix);
    }

    public static String appendWithSuffix(Object value, StringBuilder sb, String suffix) {
        return appendValue(value, sb, suffix);
    }

    public static String buildStatusSql(Object value, StringBuilder sb, String suffix) {
        return appendValue(value, sb, suffix);
    }

    public static String concatStatus(Object value, StringBuilder sb, String suffix) {
        return appendValue(value, sb, suffix);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder toBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder prepareNote(String s) {
        return new StringBuilder(s);
    }

    // Lists: the n-th element counted from the end (1 = the last).

    public static Object getFromEnd(List list, int n) {
        return list.get(list.size() - n);
    }

    public static Object elementAt(List list, int n) {
        return getFromEnd(list, n);
    }

    public static Object getElement(List list, int n) {
        return getFromEnd(list, n);
    }

    // Time: the current time divided by the unit (1000 gives seconds).

    public static long currentTime(long unit) {
        return System.currentTimeMillis() / unit;
    }

    public static long currentTimeIn(long unit) {
        return currentTime(unit);
    }

    public static long timestamp(long unit) {
        return currentTime(unit);
    }

    public static long timeStamp(long unit) {
        return currentTime(unit);
    }

    public static long createId(long unit) {
        return currentTime(unit);
    }

    public static long formatTime(long unit) {
        return currentTime(unit);
    }

    /** (a - b) * c + d: one step of an easing, or an offset scaled about a pivot. */
    public static float interpolate(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    public static float scaleOffset(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    // Values the program passes on and does not use.

    public static void checkCast(Object value) {
    }

    public static void checkObject(Object value) {
    }

    public static void consume(Object value) {
    }

    public static void logResponse(Object value) {
    }

    public static void fail(Object value) {
    }
}
