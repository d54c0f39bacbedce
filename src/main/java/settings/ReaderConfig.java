package settings;

/** The readers' settings: the store's base address, as the store preview sets it. */
public final class ReaderConfig {
    public static String baseUrl;

    private ReaderConfig() {
    }
}
