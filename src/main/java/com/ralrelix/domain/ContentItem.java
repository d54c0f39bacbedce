package com.ralrelix.domain;

/**
 * Public fields, all null until assigned. sizeText is text, not a byte count.
 */
public final class ContentItem extends GuideOverlayView {
    public String name;
    public String url;

    public String sizeText;
    public String checksum;
    public String note;
}
