package config;

/**
 * The servers' addresses. Each is a setting (res/values/network.xml), set by NlpiApplication at start;
 * the start and the tests point them at the local stand-in.
 */
public final class ServerConfig {
    /** The library directory server (string server_base_url). */
    public static String baseUrl;
    /** The page that the connectivity check asks for (string connectivity_url): online when it answers 200. */
    public static String connectivityUrl;
    /** Where the reading records go (string reading_record_url). */
    public static String readingRecordUrl;
    /** The login announcement (string announcement_url). */
    public static String announcementUrl;
}
