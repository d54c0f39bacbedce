/*
 * Plain mutable holder for a color, a text, an xpath string and a list of merge strings, each with
 * a getter and setter and no checks; every field starts null.
 */
package com.ralrelix.epub.domain;

import java.util.List;

public class EpubAnnoJSData {
    private String color;
    private List<String> merges;
    private String text;
    private String xpath;

    public String getColor() {
        return this.color;
    }

    public List<String> getMerges() {
        return this.merges;
    }

    public String getText() {
        return this.text;
    }

    public String getXpath() {
        return this.xpath;
    }

    public void setColor(String str) {
        this.color = str;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getMerges.
     */
    public void setMerges(List<String> list) {
        this.merges = list;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setXpath(String str) {
        this.xpath = str;
    }
}
