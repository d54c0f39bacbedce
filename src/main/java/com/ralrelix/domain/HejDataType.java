/*
 * Lists the four kinds of hej reading data, each carrying the string value held in its public
 * field.
 */
package com.ralrelix.domain;

/**
 * hej阅读的四大数据类型
 */
public enum HejDataType {

    HEJREADINGPROGRESS("hejReadingProgress"),
    HEJBOOKMARK("hejBookmark"),
    HEJFREEHAND("hejFreehand"),
    HEJREADINGRECORD("hejReadingRecord");

    public String value;

    private HejDataType(String value) {
        this.value = value;
    }
}
