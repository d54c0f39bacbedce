package app.download;

/**
 * Why preparing a book's download stopped. The loaders report these codes on the same progress
 * channel as their 0-100 progress, so each code is negative.
 */
public enum DownloadStatus {
    NETWORK_ERROR(-1),
    OPF_ERROR(-2),
    DCF_INSTALL_ERROR(-3),
    GEN_DOWNLOAD_ITEM_ERROR(-4);

    private final int statusCode;

    DownloadStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
