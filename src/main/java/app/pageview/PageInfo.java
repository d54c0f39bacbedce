/*
 * Serializable record of a page's name, path and id; only label can change after construction.
 */
package app.pageview;

import java.io.Serializable;

public final class PageInfo implements Serializable {
    public String label;
    public final String path;
    public final String pageName;
    public final String id;

    public PageInfo(String name, String path, String id) {
        super();
        this.path = path;
        this.pageName = name;
        this.id = id;
    }
}
