/*
 * Sync record for one downloadable item: name, URL, size text, checksum and note, with no logic.
 */
package com.ralrelix.domain;

public final class ContentItem extends SyncRecord {
    public String name;
    public String url;

    public String sizeText;
    public String checksum;
    public String note;
}
