package com.ralrelix.newepub;

/**
 * Page colours of the paginated reader: the name saved in the book's settings, the page
 * background and the text colour.
 */
public enum ColorMode {
    BROWN("brown", "#F4ECD8", "#5B4636"),
    WHITE("white", "#FFFFFF", "#000000"),
    NIGHT("night", "#000000", "#BBBBBB");

    private final String colorName;
    private final String hexColor;
    private final String textColor;

    ColorMode(String colorName, String hexColor, String textColor) {
        this.colorName = colorName;
        this.hexColor = hexColor;
        this.textColor = textColor;
    }

    public String getColorName() {
        return colorName;
    }

    public String getHexColor() {
        return hexColor;
    }

    public String getTextColor() {
        return textColor;
    }
}
