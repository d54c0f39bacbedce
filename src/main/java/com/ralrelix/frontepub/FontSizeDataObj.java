package com.ralrelix.frontepub;

/**
 * fontSize is not range-checked. An unset object reports size 0 and a null type.
 */
public class FontSizeDataObj {
    private int fontSize;
    private String type;

    public int getFontSize() {
        return fontSize;
    }

    public String getType() {
        return type;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setType(String type) {
        this.type = type;
    }
}
