package com.ralrelix.frontepub;

/**
 * 环境信息
 */
public class FrontEnv {
    private String device;
    private String localization;
    private String format;
    private String unit;
    /**
     * Defaults to false, so it reads false unless setEnableAnnotation(true) is called.
     */
    private boolean enableAnnotation;
    private String bookPath;
    /**
     * Stored independently of isMedia; nothing here requires a server value when that flag is
     * true.
     */
    private String mediaServer;
    /**
     * Its getter is isMedia() and its setter is setMedia, so bean tools see the property as media,
     * not isMedia.
     */
    private boolean isMedia;

    public String getBookPath() {
        return bookPath;
    }

    public String getDevice() {
        return device;
    }

    public String getFormat() {
        return format;
    }

    public String getLocalization() {
        return localization;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isEnableAnnotation() {
        return enableAnnotation;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnableAnnotation(boolean enableAnnotation) {
        this.enableAnnotation = enableAnnotation;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public void setMedia(boolean media) {
        isMedia = media;
    }

    public void setMediaServer(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
