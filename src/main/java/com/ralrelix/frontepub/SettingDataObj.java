/*
 * Holds one set of reader display settings in private fields, each with a getter and setter. The
 * class does no validation and has no defaults beyond Java's zero, false and null.
 */
package com.ralrelix.frontepub;

public class SettingDataObj {
    /**
     * Contrast, letter spacing and line height are ints with no range check, so negative or very
     * large values pass through unchanged.
     */
    private int contrast;
    private boolean enablePagination;
    /**
     * Font weight, orientation, writing mode and selected font face are free-form strings. Any
     * text, or null, is accepted.
     */
    private String fontWeight;
    private int letterSpacing;
    private int lineHeight;
    /**
     * Stored and returned by reference, so changing the returned Margins changes this object's
     * settings too.
     */
    private Margins margins;
    private String orientation;
    /**
     * Kept apart from enablePagination, so pagination can be on but hidden, or the reverse.
     */
    private boolean paginationVisible;
    private String selectedFontFace;
    /**
     * The same shared-reference rule applies to the Turner: a caller that edits it through
     * getTurner also edits it here.
     */
    private Turner turner;
    private String writingMode;

    public int getContrast() {
        return this.contrast;
    }

    public String getFontWeight() {
        return this.fontWeight;
    }

    public int getLetterSpacing() {
        return this.letterSpacing;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    public Margins getMargins() {
        return this.margins;
    }

    public String getOrientation() {
        return this.orientation;
    }

    public String getSelectedFontFace() {
        return this.selectedFontFace;
    }

    public Turner getTurner() {
        return this.turner;
    }

    public String getWritingMode() {
        return this.writingMode;
    }

    public boolean isEnablePagination() {
        return this.enablePagination;
    }

    public boolean isPaginationVisible() {
        return this.paginationVisible;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setEnablePagination(boolean enablePagination) {
        this.enablePagination = enablePagination;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setMargins(Margins margins) {
        this.margins = margins;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPaginationVisible(boolean paginationVisible) {
        this.paginationVisible = paginationVisible;
    }

    public void setSelectedFontFace(String selectedFontFace) {
        this.selectedFontFace = selectedFontFace;
    }

    public void setTurner(Turner turner) {
        this.turner = turner;
    }

    public void setWritingMode(String writingMode) {
        this.writingMode = writingMode;
    }
}
