package com.ralrelix.frontepub;

public class CloudSyncConfig {

    /**
     * Kept as an opaque string; nothing in this class reads or derives it.
     */
    private String brn;

    private String ownerCode;

    /**
     * 书籍UUID
     */
    private String assetUUID;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 业务ID
     */
    private String domainId;

    /**
     * 是否启用同步功能
     */
    private boolean enable;

    /**
     * Independent of syncTime: setting one does not change the other, and this class applies no
     * five-minute rule itself.
     */
    private boolean syncAfterFiveMinutes;

    /**
     * Defaults to 0.0 when never set; this class does not define its unit.
     */
    private double syncTime;

    /**
     * 云服务商
     */
    private String vendor;

    private String cloudAppId;

    /**
     * Held alongside cloudAppId and cloudService; no setter checks that the three are filled in
     * together.
     */
    private String cloudApiKey;

    private String cloudService;

    /**
     * This field and the five sync-time fields after it each hold a value for one data kind. All
     * of them default to 0.0, and none is derived from syncTime.
     */
    private double annotationSyncTime;

    private double bookmarkSyncTime;

    private double freehandSyncTime;

    private double userRecentReadingSyncTime;

    private double readingProgressSyncTime;

    private double readingRecordSyncTime;

    private String type;

    private String platform;

    private String os;

    public double getAnnotationSyncTime() {
        return annotationSyncTime;
    }

    public String getAssetUUID() {
        return assetUUID;
    }

    public double getBookmarkSyncTime() {
        return bookmarkSyncTime;
    }

    public String getBrn() {
        return brn;
    }

    public String getCloudApiKey() {
        return cloudApiKey;
    }

    public String getCloudAppId() {
        return cloudAppId;
    }

    public String getCloudService() {
        return cloudService;
    }

    public String getDomainId() {
        return domainId;
    }

    public double getFreehandSyncTime() {
        return freehandSyncTime;
    }

    public String getOs() {
        return os;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public String getPlatform() {
        return platform;
    }

    public double getReadingProgressSyncTime() {
        return readingProgressSyncTime;
    }

    public double getReadingRecordSyncTime() {
        return readingRecordSyncTime;
    }

    public double getSyncTime() {
        return syncTime;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public double getUserRecentReadingSyncTime() {
        return userRecentReadingSyncTime;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Returns false until setEnable(true) is called, since a boolean field starts as false.
     */
    public boolean isEnable() {
        return enable;
    }

    public boolean isSyncAfterFiveMinutes() {
        return syncAfterFiveMinutes;
    }

    public void setAnnotationSyncTime(double annotationSyncTime) {
        this.annotationSyncTime = annotationSyncTime;
    }

    public void setBookmarkSyncTime(double bookmarkSyncTime) {
        this.bookmarkSyncTime = bookmarkSyncTime;
    }

    public void setCloudApiKey(String cloudApiKey) {
        this.cloudApiKey = cloudApiKey;
    }

    public void setCloudAppId(String cloudAppId) {
        this.cloudAppId = cloudAppId;
    }

    public void setCloudService(String cloudService) {
        this.cloudService = cloudService;
    }

    public void setFreehandSyncTime(double freehandSyncTime) {
        this.freehandSyncTime = freehandSyncTime;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReadingProgressSyncTime(double readingProgressSyncTime) {
        this.readingProgressSyncTime = readingProgressSyncTime;
    }

    public void setReadingRecordSyncTime(double readingRecordSyncTime) {
        this.readingRecordSyncTime = readingRecordSyncTime;
    }

    public void setSyncAfterFiveMinutes(boolean syncAfterFiveMinutes) {
        this.syncAfterFiveMinutes = syncAfterFiveMinutes;
    }

    /**
     * Accepts any double, including negative, NaN or infinite values, with no range check.
     */
    public void setSyncTime(double syncTime) {
        this.syncTime = syncTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserRecentReadingSyncTime(double userRecentReadingSyncTime) {
        this.userRecentReadingSyncTime = userRecentReadingSyncTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Stores the reference as given; a null or empty value is accepted.
     */
    public void setAssetUUID(String assetUUID) {
        this.assetUUID = assetUUID;
    }

    /**
     * Overwrites brn directly; passing null clears it.
     */
    public void setBrn(String brn) {
            this.brn = brn;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
