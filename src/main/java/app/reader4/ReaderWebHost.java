package app.reader4;

/**
 * A chapter web view of the flow reader that the page's script reports its content size to.
 */
public interface ReaderWebHost {
}
