/*
 * Plain mutable holder for one bookmark record; each of its four fields is set and read only
 * through its own accessor pair, with no checks.
 */
package com.ralrelix.frontepub;

public class BookmarkDataObj {
    private String cfi;
    /**
     * Defaults to 0 until set; this class does not fix its unit.
     */
    private long createTime;
    private String spineId;
    private String text;

    public String getCfi() {
        return cfi;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSpineId() {
        return spineId;
    }

    public String getText() {
        return text;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSpineId(String spineId) {
        this.spineId = spineId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
