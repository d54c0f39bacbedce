package app.reader2;

/** The page reader as its phone-call and popup listeners hold it. */
public interface ReaderActivityBase {
}
