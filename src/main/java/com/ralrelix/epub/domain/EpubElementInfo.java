package com.ralrelix.epub.domain;

/**
 * An element the page script reports: its tag id and its client rects as text
 * ("{left, top, width, height};..."). Both are null until set.
 */
public class EpubElementInfo {
    private String tagId;
    private String rects;

    public String getRects() {
        return this.rects;
    }

    public String getTagId() {
        return this.tagId;
    }

    public void setRects(String rects) {
        this.rects = rects;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
