/*
 * Two merge states, edit and merged, each with a string value.
 */
package com.ralrelix.domain;

public enum MergeMode {
    EDIT("edit"),
    MERGED("merged");


    public String value;

    private MergeMode(String value) {
        this.value = value;
    }

}
