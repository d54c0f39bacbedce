package util;

/**
 * String helpers of the Kotlin files. buildMessage stands in for a hidden-string call: it decodes
 * nothing and appends a placeholder (this class's name, '#', the number, the text) and the value.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String buildMessage(int n, String s, StringBuilder sb, int value) {
        return sb.append("Strings#").append(n).append(s).append(value).toString();
    }
}
