package com.ralrelix.frontepub;

/**
 * Page margins of the reader settings, serialized with them for the JS reader.
 */
public class Margins {
    private int horizontal;
    private int vertical;

    public int getHorizontal() {
        return this.horizontal;
    }

    public int getVertical() {
        return this.vertical;
    }

    public void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }
}
