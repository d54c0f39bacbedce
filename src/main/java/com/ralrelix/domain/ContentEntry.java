package com.ralrelix.domain;

public final class ContentEntry extends SyncRecord {
    public String title;

    public String mimeType;

    public String id;
    public String path;
    public String href;
    /** The asset's id, while a bookmark push sends it. */
    public String brn;
  
    
    /**
     * Only title and href are set here. mimeType, id and path stay null.
     */
    public ContentEntry(String title, String href) {
        super();
        this.title = title;
        this.href = href;
    }
}
