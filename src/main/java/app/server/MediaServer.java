package app.server;

import com.ralrelix.domain.AbstractDRMHelper;
import com.jaltetix.drm.agent.domain.DrmConvertedStatus;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The video reader's local HTTP server: serves the files of the video's folder (rootPath) to the
 * VideoView. Media segments go out as stored; the other files (playlist, key) are the book's DRM
 * files and go out converted in the reader's convert session (contentKey), or as stored when the
 * conversion gives nothing. It listens on a port the system picks (getListeningPort()); the
 * address the reader plays from is a hidden string.
 */
public final class MediaServer extends NanoHTTPD {
    public String rootPath;
    public String contentKey;
    public AbstractDRMHelper drmHelper;

    public MediaServer(String hostname) {
        super(hostname, 0);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        File file = new File(rootPath, uri);
        if (uri.contains("../") || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        String mime = getMimeTypeForFile(uri);
        try {
            String name = file.getName().toLowerCase();
            if (!name.endsWith(".ts") && !name.endsWith(".mp4") && drmHelper != null) {
                DrmConvertedStatus status = drmHelper.convertData(contentKey, file.getAbsolutePath());
                if (status != null && status.convertedBytes != null) {
                    return newFixedLengthResponse(Response.Status.OK, mime,
                            new ByteArrayInputStream(status.convertedBytes), status.convertedBytes.length);
                }
            }
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
