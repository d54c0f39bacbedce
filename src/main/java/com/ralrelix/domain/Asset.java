/*
 * Asset extends AssetBase with one item's catalogue, ownership, reading, trial and download data,
 * and derives a short type label from its formats. Apart from the constructor, getBookType and
 * setFormatString, every method is a plain getter or setter over its own field. The constructor
 * gives non-null defaults to the download states and the readable status. setFormatString files a
 * format string as epub or non-epub by its content. The static getBookType classifies an asset
 * from the mimetype of its first format, and a video type takes precedence over any format.
 */
package com.ralrelix.domain;

public class Asset extends AssetBase {
    private String editDate;

    private String publisher;

    private String author;

    private String issue;

    /**
     * This is the only boolean field; it defaults to false and is read through isEcourseOpen.
     */
    private boolean ecourseOpen;

    private String categoryCode;

    private String categoryName;

    private int renewDay;

    private String allowGBConvert;

    private String allowTTS;

    private String ralrelixType;

    private String owner;

    private String ownerName;

    private Trial trial;

    private ReadingProgress readingProgress;

    private String publishDate;

    private String isMedia;

    /**
     * Download state is tracked separately for the epub and the non-epub format families, and each
     * starts at NOUSE in the constructor rather than null.
     */
    private DownloadStatus epubDownloadStatus;

    private DownloadStatus nonepubDownloadStatus;

    /**
     * Only setFormatString writes this field and nonepubFormatString, choosing between them by
     * content; neither field has its own setter.
     */
    private String epubFormatString;

    private String nonepubFormatString;

    /**
     * Starts as READABLE, so an asset that is never given a status reads as readable.
     */
    private ReadableType status;

    private PublicationMetadata opf;

    private String readingId;

    private String epubLayout;

    private String readingType;

    private String contentServer;

    private String refType;

    private String refId;

    private int contentType;

    /**
     * expireDate and startDate are plain longs with no unit or range checks here; an unset value
     * is 0.
     */
    private long expireDate;

    private long startDate;

    /**
     * Every field other than these three stays null, zero or false.
     */
    public Asset() {
        epubDownloadStatus = DownloadStatus.NOUSE;
        nonepubDownloadStatus = DownloadStatus.NOUSE;
        status = ReadableType.READABLE;
    }

    /**
     * Returns "epub", "phej" or "pdf", "hej" or "jpg", "video", or ""; hasAlias swaps the phej and
     * hej labels for pdf and jpg.
     */
    public static String getBookType(Asset asset, boolean hasAlias) {
        String tAssetType = "";

        // Only the first format is examined, and a null mimetype throws a NullPointerException
        // instead of returning "".
        String mimetype = asset.getFormats().get(0).getMimetype();

        // Matching is by substring, so "application/epub+zip" yields "epub" whatever else the
        // mimetype carries.
        if(mimetype.contains("epub+zip")) {
            tAssetType = "epub";
        }
        else if(mimetype.contains("phej")) {
            tAssetType = hasAlias?"pdf":"phej";
        }
        else if(mimetype.contains("hej")) {
            tAssetType = hasAlias?"jpg":"hej";
        }

        // A type of "video" overrides whatever the mimetype gave; for example, an epub mimetype on
        // a video asset still returns "video".
        if("video".equals(asset.getType())) {
            tAssetType = "video";
        }

        // Stays "" when no rule matched and the type is not video.
        return tAssetType;
    }

    public String getAllowGBConvert() {
        return allowGBConvert;
    }

    public String getAllowTTS() {
        return allowTTS;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContentServer() {
        return contentServer;
    }

    public int getContentType() {
        return contentType;
    }

    public String getEditDate() {
        return editDate;
    }

    public DownloadStatus getEpubDownloadStatus() {
        return epubDownloadStatus;
    }

    public String getEpubFormatString() {
        return epubFormatString;
    }

    public String getEpubLayout() {
        return epubLayout;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public String getRalrelixType() {
        return ralrelixType;
    }

    public String getIsMedia() {
        return isMedia;
    }

    public String getIssue() {
        return issue;
    }

    public DownloadStatus getNonepubDownloadStatus() {
        return nonepubDownloadStatus;
    }

    public String getNonepubFormatString() {
        return nonepubFormatString;
    }

    public PublicationMetadata getOpf() {
        return opf;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getReadingId() {
        return readingId;
    }

    public ReadingProgress getReadingProgress() {
        return readingProgress;
    }

    public String getReadingType() {
        return readingType;
    }

    public String getRefId() {
        return refId;
    }

    public String getRefType() {
        return refType;
    }

    public int getRenewDay() {
        return renewDay;
    }

    public long getStartDate() {
        return startDate;
    }

    public ReadableType getStatus() {
        return status;
    }

    public Trial getTrial() {
        return trial;
    }

    public boolean isEcourseOpen() {
        return ecourseOpen;
    }

    public void setAllowGBConvert(String allowGBConvert) {
        this.allowGBConvert = allowGBConvert;
    }

    public void setAllowTTS(String allowTTS) {
        this.allowTTS = allowTTS;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContentServer(String contentServer) {
        this.contentServer = contentServer;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setEcourseOpen(boolean ecourseOpen) {
        this.ecourseOpen = ecourseOpen;
    }

    public void setEditDate(String editDate) {
        this.editDate = editDate;
    }

    /**
     * Each call replaces the status outright, and passing null undoes the NOUSE default.
     */
    public void setEpubDownloadStatus(DownloadStatus epubDownloadStatus) {
        this.epubDownloadStatus = epubDownloadStatus;
    }

    public void setEpubLayout(String epubLayout) {
        this.epubLayout = epubLayout;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * For example, "application/epub+zip" goes to epubFormatString and "application/pdf" goes to
     * nonepubFormatString. A later call of the same family overwrites the earlier value, and a
     * null argument throws.
     */
    public void setFormatString(String formatString) {
        // epub formats and all other formats are kept apart
        if(formatString.contains("epub+zip")) {
            epubFormatString = formatString;
        }
        else {
            nonepubFormatString = formatString;
        }
    }

    public void setRalrelixType(String ralrelixType) {
        this.ralrelixType = ralrelixType;
    }

    public void setIsMedia(String isMedia) {
        this.isMedia = isMedia;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setNonepubDownloadStatus(DownloadStatus nonepubDownloadStatus) {
        this.nonepubDownloadStatus = nonepubDownloadStatus;
    }

    public void setOpf(PublicationMetadata opf) {
        this.opf = opf;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setReadingId(String readingId) {
        this.readingId = readingId;
    }

    public void setReadingProgress(ReadingProgress readingProgress) {
        this.readingProgress = readingProgress;
    }

    public void setReadingType(String readingType) {
        this.readingType = readingType;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public void setRenewDay(int renewDay) {
        this.renewDay = renewDay;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    /**
     * Accepts null, which replaces the READABLE default set by the constructor.
     */
    public void setStatus(ReadableType status) {
        this.status = status;
    }

    public void setTrial(Trial trial) {
        this.trial = trial;
    }
}
