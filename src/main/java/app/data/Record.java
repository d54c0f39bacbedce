package app.data;

public final class Record {
    public String label, value;
    public Wrapper meta;
}
