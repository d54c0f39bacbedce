package text;

/**
 * Builds a resource name from a hidden string and a number. Stand-in: decodes nothing and appends
 * this class's name, '#', the number and the text as given, then the value.
 */
public final class TextBuilder {
    private TextBuilder() {
    }

    public static String build(int n, String s, StringBuilder sb, int value) {
        return sb.append("TextBuilder#").append(n).append(s).append(value).toString();
    }
}
