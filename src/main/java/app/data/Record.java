package app.data;

public final class Record {
    public String label, value;
    public Wrapper meta;
    /** A book's full-text index: its folder, group name and word list. */
    public String rootPath, groupName;
    public Wrapper index;
}
