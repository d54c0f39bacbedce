package reader.menu;

/** The reader whose menu drawer lists chapters, bookmarks and notes (the page reader implements it). */
public interface ReaderMenuHost {
}
