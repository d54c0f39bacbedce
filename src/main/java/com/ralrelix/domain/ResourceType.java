/*
 * Resource kinds, each paired with the string value that names it.
 */
package com.ralrelix.domain;

public enum ResourceType {
    /**
     * EPUB and TOTALZIP both carry "epub", so a value does not identify a single constant;
     * THUMBPAGE's value is the mixed-case "thumbPage".
     */
    PAGE("page"), SLIDE("slide"), AUDIO("audio"), TEXT("text"), VIDEO("video"), IMAGE("image"), INFO("info"), ICON("icon"), EPUB("epub"), THUMBZIP("thumbzip"), THUMBPAGE("thumbPage")
    , ENCRYPTION("encryptionXML"), TOTALZIP("epub"), SOLRINDEX("solrindex"),M3U8("m3u8"), M3U8KEY("m3u8Key");

    public String value;

    private ResourceType(String value) {
        this.value = value;
    }

}
