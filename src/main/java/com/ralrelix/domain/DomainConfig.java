package com.ralrelix.domain;

/**
 * Connection settings. timeout is 0 until it is assigned.
 */
public final class DomainConfig  extends SyncRecord {
    public String domainName;
    public String channel;
    public String appId;
    public String secret;
    public int timeout;
    /** The store's info pages' base address (a setting: the string resource store_info_url). */
    public static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
