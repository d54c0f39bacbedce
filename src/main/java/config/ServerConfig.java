package config;

/**
 * The library directory server. Its address is a setting (string server_base_url), set by
 * NlpiApplication at start; the start and the tests point it at the local stand-in.
 */
public final class ServerConfig {
    public static String baseUrl;
    public static String readingRecordUrl;
    public static String connectivityUrl;
}
