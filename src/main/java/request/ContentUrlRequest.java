package request;

import app.download2.HttpRequester;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.EpubUtils;
import util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One asset's content on its content server (url + uuid + the format's folder, as the page
 * downloads address it) and its local folder (localPath, the folder the DRM agent installs and
 * the OPF is read from). fetchContentUrl brings the container and the OPF into the folder.
 */
public class ContentUrlRequest {
    public final Object url;
    public final Object localPath;
    public final String format;
    public final String uuid;
    public final HttpRequester requester;

    public ContentUrlRequest(String contentServer, String drmKey, String format, String assetId, String delegateUserId, String uuid, String userId) {
        this.url = contentServer + "/";
        this.format = format;
        this.uuid = uuid;
        this.localPath = AppConfig.appFolderPath + drmKey + "/" + delegateUserId + "/" + IoUtils.appendMimeSuffix(assetId, format) + "/";
        this.requester = new HttpRequester((drmKey + "-" + userId).toLowerCase());
    }

    /** The format's folder under the asset on the content server. */
    public final String buildQuery() {
        if ("application/epub+zip".equals(format)) {
            return "/_epub";
        }
        return format != null && format.contains("phej") ? "/_phej" : "/_hej";
    }

    public final InputStream execute(String address) throws IOException {
        InputStream in = requester.openStream(address);
        if (requester.responseCode != 200) {
            if (in != null) {
                in.close();
            }
            throw new IOException("HTTP " + requester.responseCode + " " + address);
        }
        return in;
    }

    /** Saves the content's file at the relative path into the same place in localPath. */
    public final void requestResource(String path) throws IOException {
        File file = new File((String) localPath, path);
        if (!file.getCanonicalPath().startsWith(new File((String) localPath).getCanonicalPath())) {
            throw new IOException("outside the asset folder: " + path);
        }
        file.getParentFile().mkdirs();
        try (InputStream in = execute(url + uuid + buildQuery() + "/" + path); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Brings the container and the OPF it names; returns the content's address, or null without an OPF. */
    public final String fetchContentUrl() throws IOException {
        requestResource("META-INF/container.xml");
        String opf = EpubUtils.findOpfPath((String) localPath);
        if (opf == null) {
            return null;
        }
        requestResource(opf.substring(((String) localPath).length()));
        return url + uuid + buildQuery();
    }

    /** The local OPF's path once the container and the OPF are in, or null. */
    public final String requestOpf() throws IOException {
        return fetchContentUrl() == null ? null : EpubUtils.findOpfPath((String) localPath);
    }
}
