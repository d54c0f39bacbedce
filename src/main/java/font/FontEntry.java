package font;

/**
 * A font offered to the JS reader: its file name under the app's files dir, and the name the local
 * server matches requested font files against.
 */
public class FontEntry {
    public String file;
    public String name;
}
