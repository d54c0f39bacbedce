/*
 * Serializable holder for a book's title, author and cover path.
 */
package app.model;

import java.io.Serializable;

public final class BookInfo implements Serializable {
    public String title;
    public String author;
    public String coverPath;
}
