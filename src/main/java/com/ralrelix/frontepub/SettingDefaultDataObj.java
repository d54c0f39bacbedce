package com.ralrelix.frontepub;

/**
 * Holds default display settings. It matches SettingDataObj except that it has no contrast or
 * orientation and adds textAlign. Each field has a plain getter and setter with no checks.
 */
public class SettingDefaultDataObj {
    private boolean enablePagination;
    private String fontWeight;
    private int letterSpacing;
    private int lineHeight;
    /**
     * Margins and turner are held by reference, so an object shared with a SettingDataObj would
     * see edits from either side.
     */
    private Margins margins;
    private boolean paginationVisible;
    private String selectedFontFace;
    /**
     * Found only in the defaults class, so copying defaults into SettingDataObj has nowhere to put
     * this value.
     */
    private String textAlign;
    private Turner turner;
    /**
     * Free-form string with no check, and it stays null until set.
     */
    private String writingMode;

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

    public String getSelectedFontFace() {
        return this.selectedFontFace;
    }

    public String getTextAlign() {
        return this.textAlign;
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

    public void setPaginationVisible(boolean paginationVisible) {
        this.paginationVisible = paginationVisible;
    }

    public void setSelectedFontFace(String selectedFontFace) {
        this.selectedFontFace = selectedFontFace;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setTurner(Turner turner) {
        this.turner = turner;
    }

    public void setWritingMode(String writingMode) {
        this.writingMode = writingMode;
    }
}
