/*
 * Runs a local HTTP server on localhost port 5001 that serves a book either from files under
 * webRoot or from entries of a zip archive. serve cleans the request URI, may redirect font
 * requests to the app's files directory or an external "fonts" folder, then picks a source. Media,
 * styles, fonts and scripts stream through unchanged, while other content goes through the DRM
 * helper with drmKey and is checked for markup to tell whether it was stored unencrypted. The
 * public fields must be set before load, which copies the zip settings and starts the server if it
 * is not already running. Media requests carrying a Range header get partial responses from
 * newRangeResponse or rangeBytesResponse.
 */
package com.ralrelix.frontepub;

import android.os.Environment;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.vo.CommonUtils;
import com.ralrelix.vo.FileUtils;

import font.FontEntry;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class EpubLocalServer extends NanoHTTPD {
    /**
     * Maps lowercase file extensions to content types; filled once in the constructor and only
     * read by getMimeType.
     */
    public final HashMap<String, String> mimeTypes;
    /**
     * Set to true in the constructor and final, so the request logging block at the top of serve
     * is skipped.
     */
    public final boolean quiet;
    public String webRoot;
    /**
     * When true, serve goes into its serving branch even if no file exists on disk, and reads from
     * the archive unless the request resolved to a font file or decryptImages is false.
     */
    public boolean zipMode;
    public String zipPath;
    /**
     * Marker searched for in the request URI; everything after it is taken as the entry name
     * inside the archive.
     */
    public String zipRootDir;
    public AbstractDRMHelper drmHelper;
    public String drmKey;
    /**
     * Changes two choices: when false, zip mode still reads from disk, and when true, paths
     * containing "/img/" are served as stored instead of converted.
     */
    public boolean decryptImages;
    public boolean encrypted;
    public String settingsKey;
    public String relativeBookPath;
    /**
     * Holds FontEntry objects whose name field is matched against requested .ttf and .otf file
     * names; filled outside this class.
     */
    public final ArrayList fontEntries;
    public static EpubLocalServer instance;

    // Serves the book: from its zip (settingsKey) in zip mode, else from the unpacked folder under webRoot
    public final void load() throws IOException {
        // Both values must be in place before start, because serve reads zipPath and zipRootDir on
        // every request.
        if (this.zipMode) {
            this.zipPath = this.settingsKey;
            this.zipRootDir = this.relativeBookPath;
        }
        // Calling load again while the server runs only refreshes the zip settings.
        if (!isAlive()) {
            // The second argument makes NanoHTTPD run its listener on a non-daemon thread.
            start(SOCKET_READ_TIMEOUT, false);
        }
    }

    // Parses a "bytes=start-end" or "bytes=-suffix" header and serves that part of the stream
    public static Response newRangeResponse(String mimeType, String rangeHeader, InputStream stream, long totalLength) throws IOException {
        // Drops the six-character "bytes=" prefix after trimming, so the header is expected to
        // start with it.
        String range = rangeHeader.trim().substring(6);
        long end;
        long start;
        // Suffix form: with totalLength 1000, "bytes=-200" gives start 800 and end 999; a suffix
        // larger than the file clamps start to 0.
        if (range.startsWith("-")) {
            end = totalLength - 1L;
            start = Math.max(0L, totalLength - Long.parseLong(range.substring(1)));
        } else {
            // "bytes=100-" splits into just ["100"] because split drops trailing empty strings, so
            // end defaults to the last index; "bytes=100-199" gives 100 bytes.
            String[] parts = range.split("-");
            start = Long.parseLong(parts[0]);
            end = parts.length > 1 ? Long.parseLong(parts[1]) : totalLength - 1L;
        }

        long lastIndex = totalLength - 1L;
        // An end past the data is cut back to the last byte, e.g. "bytes=900-5000" on 1000 bytes
        // becomes 900-999.
        if (end > lastIndex) {
            end = lastIndex;
        }

        // A start beyond the clamped end, such as "bytes=1200-" on 1000 bytes, is answered with
        // 416 and the raw header as body.
        if (start <= end) {
            // Positions the stream at start; the bytes actually skipped are not checked.
            stream.skip(start);
            Response response = newFixedLengthResponse(Status.PARTIAL_CONTENT, mimeType, stream, end - start + 1L);
            response.addHeader("Content-Length", "" + (end - start + 1L));
            // For "bytes=100-199" of 1000 bytes this yields "bytes 100-199/1000".
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + totalLength);
            response.addHeader("Content-Type", mimeType);
            return response;
        } else {
            return newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/html", rangeHeader);
        }
    }

    /**
     * Binds only to the loopback host on fixed port 5001.
     */
    public EpubLocalServer() {
        super("localhost", 5001);
        AbstractCollection indexNames = new ArrayList();
        indexNames.add("index.html");
        indexNames.add("index.htm");
        HashMap<String, String> mime = new HashMap<>();
        mime.put("css", "text/css");
        mime.put("htm", "text/html");
        mime.put("html", "text/html");
        mime.put("xml", "text/xml");
        mime.put("java", "text/x-java-source, text/java");
        mime.put("md", "text/plain");
        mime.put("txt", "text/plain");
        mime.put("asc", "text/plain");
        mime.put("gif", "image/gif");
        mime.put("jpg", "image/jpeg");
        mime.put("jpeg", "image/jpeg");
        mime.put("png", "image/png");
        mime.put("mp3", "audio/mpeg");
        mime.put("m3u", "audio/mpeg-url");
        mime.put("mp4", "video/mp4");
        mime.put("ogv", "video/ogg");
        mime.put("flv", "video/x-flv");
        mime.put("mov", "video/quicktime");
        mime.put("webm", "video/webm");
        mime.put("swf", "application/x-shockwave-flash");
        mime.put("js", "application/javascript");
        mime.put("pdf", "application/pdf");
        mime.put("doc", "application/msword");
        mime.put("ogg", "application/x-ogg");
        mime.put("zip", "application/octet-stream");
        mime.put("exe", "application/octet-stream");
        mime.put("class", "application/octet-stream");
        mime.put("otf", "application/x-font-otf");
        mime.put("ttf", "application/x-font-ttf");
        mime.put("ttc", "application/x-font-ttc");
        mime.put("woff", "application/x-font-woff");
        this.mimeTypes = mime;
        new HashMap();
        this.fontEntries = new ArrayList();
        this.quiet = true;
    }

    @Override
    public final Response serve(IHTTPSession session) {
        // NanoHTTPD stores header names in lowercase, which is why the Range lookups below compare
        // with "range".
        Map headers = session.getHeaders();
        Map parms = session.getParms();
        String uri = session.getUri();
        if (!this.quiet) {
            System.out.println(session.getMethod() + " \'" + uri + "\' ");
            Iterator names = headers.keySet().iterator();

            while(names.hasNext()) {
                String string1 = (String)names.next();
                System.out.println("  HDR: '" + string1 + "' = '" + headers.get(string1) + "'");
            }

            names = parms.keySet().iterator();

            while(names.hasNext()) {
                String string2 = (String)names.next();
                System.out.println("  PRM: '" + string2 + "' = '" + parms.get(string2) + "'");
            }
        }

        // Read-only view used later for the Range header lookups.
        Map headerView = Collections.unmodifiableMap(headers);
        uri = uri.trim().replace(File.separatorChar, '/');
        // Strips any query string after '?', so "/a.html?x=1" resolves to "/a.html".
        uri = uri.indexOf(63) >= 0 ? uri.substring(0, uri.indexOf(63)) : uri;
        // Requests containing "../" or starting or ending with "src/main" get 403 before any file
        // path is built.
        if (uri.startsWith("src/main") || uri.endsWith("src/main") || uri.contains("../")) {
            Response forbidden = newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "FORBIDDEN: Won't serve ../ for security reasons.");
            forbidden.addHeader("Accept-Ranges", "bytes");
            return forbidden;
        } else {
            // Default resolution under webRoot; the font rules below may replace it.
            File file = new File(this.webRoot, uri);
            boolean fileCreated = false;
            // The four listed font names are taken from AppConfig.filesDirPath using the last path
            // segment with its slash, e.g. "/book/fonts/X.ttf" becomes filesDirPath + "/X.ttf".
            if (!uri.contains("DFFangSong-W4-WIN-BF-01.ttf") && !uri.contains("DFKaiShu-W5-WIN-BF-01.ttf") && !uri.contains("DFMing-W5-WIN-BF-01.ttf") && !uri.contains("DFPUDGothicTC1-W6.ttf")) {
                // Other fonts use the first FontEntry whose name contains the requested file name;
                // if none matches, the file stays under webRoot.
                if (file.getName().toLowerCase().endsWith(".ttf") || file.getName().toLowerCase().endsWith(".otf")) {
                    Iterator entries = this.fontEntries.iterator();

                    while(entries.hasNext()) {
                        FontEntry fontEntry = (FontEntry)entries.next();
                        if (fontEntry.name.contains(file.getName())) {
                            File parent = new File(Environment.getExternalStorageDirectory(), "fonts");
                            file = new File(parent.getAbsolutePath(), fontEntry.name);
                            file.getAbsolutePath();
                            // Marks the request as resolved to a local font, which forces the disk
                            // branch below even in zip mode.
                            fileCreated = true;
                            break;
                        }
                    }
                }
            } else {
                File parent = new File(AppConfig.filesDirPath + uri.substring(uri.lastIndexOf("/")));
                file = parent;
                fileCreated = true;
            }

            file.exists();
            if (file.getAbsolutePath() != null) {
                file.getAbsolutePath();
            }

            Response response;
            // Outside zip mode a missing file or a directory falls through to the 404 at the end.
            if (file.exists() && !file.isDirectory() || this.zipMode) {
                String mimeType = this.getMimeType(uri);

                try {
                    String lowerUri = uri.toLowerCase();
                    String fileName = file.getName().toLowerCase();
                    byte[] bytes;
                    // Disk branch, used for resolved fonts, when not in zip mode, or when
                    // decryptImages is false.
                    if (fileCreated || !this.zipMode || !this.decryptImages) {
                        // Content that isPlainFile rejects streams straight from disk with its
                        // full length.
                        if (!this.isPlainFile(fileName, lowerUri)) {
                            response = newFixedLengthResponse(Status.OK, mimeType, new FileInputStream(file), file.length());
                            response.addHeader("Access-Control-Allow-Origin", "*");
                            return response;
                        }

                        if (!this.decryptImages && file.getName().endsWith(".jpg")) {
                            bytes = this.drmHelper.convertData(this.drmKey, file.getAbsolutePath()).convertedBytes;
                        } else {
                            byte[] bytes2;
                            String content;
                            // A container.xml that already reads as markup is sent unchanged,
                            // without conversion.
                            if (fileName.contains("container.xml")) {
                                bytes2 = FileUtils.readFileBytes(file);
                                content = new String(bytes2);
                                if (content.contains("html") || content.contains("div") || content.contains("container")) {
                                    Response resp = newFixedLengthResponse(Status.OK, mimeType, new FileInputStream(file), file.length());
                                    resp.addHeader("Access-Control-Allow-Origin", "*");
                                    return resp;
                                }
                            }

                            // Converts the file on disk with drmKey through the helper's
                            // convertData.
                            bytes2 = this.drmHelper.convertData(this.drmKey, file.getAbsolutePath()).convertedBytes;
                            content = new String(bytes2);
                            // Decryption did not yield markup, so the file was stored unencrypted
                            if ((file.getName().contains("xml") || file.getName().contains("html") || file.getName().contains("xhtml")) && !content.contains("html") && !content.contains("div") && !content.contains("container")) {
                                content = new String(FileUtils.readFileBytes(file));
                                file.getName();
                            }

                            // Trims surrounding whitespace and re-encodes with the platform
                            // default charset, as the String constructor above decoded with it.
                            bytes = content.trim().getBytes();
                        }
                    } else {
                        // Entry name inside the archive, tried with and without the leading slash
                        String entryPath = uri.substring(uri.indexOf(this.zipRootDir) + this.zipRootDir.length() - 1);
                        String entryPathNoSlash = uri.substring(uri.indexOf(this.zipRootDir) + this.zipRootDir.length());
                        // A new archive handle is opened per request; it is closed on the
                        // not-found path, after the full read, or through the wrapper stream
                        // below.
                        final ZipFile zip = new ZipFile(this.zipPath);
                        ZipEntry entry = zip.getEntry(entryPath);
                        if (entry == null) {
                            entry = zip.getEntry(entryPathNoSlash);
                        }

                        file.getName();
                        if (entry == null) {
                            zip.close();
                            Response notFound = newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
                            notFound.addHeader("Accept-Ranges", "bytes");
                            return notFound;
                        }

                        // Wraps the entry stream so that closing it also closes the archive,
                        // whichever code ends up closing it.
                        InputStream stream = new FilterInputStream(zip.getInputStream(entry)) {
                            @Override
                            public void close() throws IOException {
                                try {
                                    super.close();
                                } finally {
                                    zip.close();
                                }
                            }
                        };
                        // Entries that isPlainFile rejects stream straight from the archive using
                        // the entry's recorded size.
                        if (!this.isPlainFile(fileName, lowerUri)) {
                            Iterator it;
                            // Only .mp3 and .mp4 entries honour a Range header here; other stored
                            // entries always get a full 200.
                            if (fileName.endsWith(".mp4") || fileName.endsWith(".mp3")) {
                                String rangeHeader = null;
                                it = headerView.keySet().iterator();

                                while(it.hasNext()) {
                                    String header = (String)it.next();
                                    if ("range".equals(header)) {
                                        rangeHeader = (String)headerView.get(header);
                                    }
                                }

                                try {
                                    Response resp;
                                    if (rangeHeader == null) {
                                        resp = newFixedLengthResponse(Status.OK, mimeType, stream, entry.getSize());
                                        resp.addHeader("Access-Control-Allow-Origin", "*");
                                        return resp;
                                    }

                                    resp = newRangeResponse(mimeType, rangeHeader, stream, entry.getSize());
                                    resp.addHeader("Access-Control-Allow-Origin", "*");
                                    return resp;
                                } catch (IOException e) {
                                    // fall back to a full response below
                                }
                            }

                            response = newFixedLengthResponse(Status.OK, mimeType, stream, entry.getSize());
                            response.addHeader("Access-Control-Allow-Origin", "*");
                            return response;
                        }

                        // Content to be converted is read fully into memory in 4096-byte chunks
                        // before conversion.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];

                        for(int len = 0; (len = stream.read(buffer, 0, 4096)) != -1; ) {
                            baos.write(buffer, 0, len);
                        }

                        bytes = baos.toByteArray();
                        baos.close();
                        stream.close();
                        // A container.xml that already contains its expected elements is returned
                        // as read, skipping conversion.
                        if (fileName.contains("container.xml")) {
                            String content = new String(bytes);
                            if (content.contains("rootfile") || content.contains("container")) {
                                Response resp = newFixedLengthResponse(Status.OK, mimeType, new ByteArrayInputStream(bytes), bytes.length);
                                resp.addHeader("Access-Control-Allow-Origin", "*");
                                return resp;
                            }
                        }

                        // Converts the in-memory entry bytes with drmKey through the helper's
                        // convertBytes.
                        byte[] decrypted = this.drmHelper.convertBytes(this.drmKey, bytes).convertedBytes;
                        String decryptedText = new String(decrypted);
                        // Decryption did not yield markup, so the entry was stored unencrypted
                        if ((file.getName().contains("xml") || file.getName().contains("html") || file.getName().contains("xhtml")) && !decryptedText.contains("html") && !decryptedText.contains("div") && !decryptedText.contains("container")) {
                            decrypted = bytes;
                        }

                        // The reference check tells the fallback apart: if the raw bytes were kept
                        // they are sent untouched, otherwise the converted text is trimmed and
                        // re-encoded.
                        if (decrypted != bytes) {
                            bytes = decryptedText.trim().getBytes();
                        }
                    }

                    file.getName();
                    long len = (long)bytes.length;
                    // Only content types containing "video" get byte-range handling over the
                    // buffer; everything else is a full 200 that advertises Accept-Ranges.
                    if (mimeType.contains("video")) {
                        String rangeHeader = null;
                        Iterator keys = headerView.keySet().iterator();

                        while(keys.hasNext()) {
                            String tmp = (String)keys.next();
                            if ("range".equals(tmp)) {
                                rangeHeader = (String)headerView.get(tmp);
                            }
                        }

                        if (rangeHeader == null) {
                            response = newBytesResponse(mimeType, bytes);
                        } else {
                            response = rangeBytesResponse(mimeType, rangeHeader, bytes);
                        }
                    } else {
                        response = newFixedLengthResponse(Status.OK, mimeType, new ByteArrayInputStream(bytes), bytes.length);
                        response.addHeader("Accept-Ranges", "bytes");
                        response.addHeader("Content-Length", len + "");
                    }

                    response.addHeader("Access-Control-Allow-Origin", "*");
                    return response;
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            response = newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        }
    }

    // Same range handling as newRangeResponse, over an in-memory buffer
    public static Response rangeBytesResponse(String mimeType, String rangeHeader, byte[] bytes) {
        // Same parsing and clamping as newRangeResponse, with the array length as the total; e.g.
        // "bytes=-10" on a 50-byte array serves bytes 40-49.
        String range = rangeHeader.trim().substring(6);
        long totalLength = bytes.length;
        long end;
        long start;
        if (range.startsWith("-")) {
            end = totalLength - 1L;
            start = Math.max(0L, totalLength - Long.parseLong(range.substring(1)));
        } else {
            String[] parts = range.split("-");
            start = Long.parseLong(parts[0]);
            end = parts.length > 1 ? Long.parseLong(parts[1]) : totalLength - 1L;
        }

        long lastIndex = totalLength - 1L;
        if (end > lastIndex) {
            end = lastIndex;
        }

        if (start <= end) {
            // Each range response gets its own stream over the shared array, skipped to start.
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            stream.skip(start);
            Response response = newFixedLengthResponse(Status.PARTIAL_CONTENT, mimeType, stream, end - start + 1L);
            response.addHeader("Content-Length", "" + (end - start + 1L));
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + totalLength);
            response.addHeader("Content-Type", mimeType);
            return response;
        } else {
            return newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/html", rangeHeader);
        }
    }

    /**
     * Full 200 over the whole array with its exact length.
     */
    public static Response newBytesResponse(String mimeType, byte[] bytes) {
        return newFixedLengthResponse(Status.OK, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    // True for content that goes through the DRM helper; media, styles, fonts and scripts are served as stored
    public final boolean isPlainFile(String name, String path) {
        // name is the lowercased file name and path the lowercased URI; e.g. "/ops/chapter1.xhtml"
        // gives true, while "/ops/img/p.gif" gives false only when decryptImages is true.
        return !name.endsWith(".opf") && !name.endsWith(".css") && !name.endsWith(".svg") && !name.endsWith(".m4a") && !name.endsWith(".mp4") && !name.endsWith(".mp3") && !name.endsWith(".woff") && !name.endsWith(".ttf") && !name.endsWith(".otf") && !name.endsWith(".smil") && !name.endsWith(".js") && !path.contains("thumb") && (!this.decryptImages || !path.contains("/img/")) && !path.contains("/image/") && !path.contains("/audio/") && !path.contains("/video/") && !path.contains("/css/") && !path.contains("/style/") && !path.contains("/font/") && !path.contains("/js/") && !name.endsWith(".jpeg") && !name.endsWith(".jpg") && !name.endsWith(".png") && !name.endsWith(".ttc");
    }

    /**
     * Takes the text after the last '.' in the whole path and lowercases it, so "a/B.PNG" maps to
     * "image/png"; unknown or missing extensions give "application/octet-stream".
     */
    public final String getMimeType(String path) {
        String dot = null;
        int point = path.lastIndexOf(46);
        if (point >= 0) {
            dot = (String)this.mimeTypes.get(path.substring(point + 1).toLowerCase());
        }

        return dot == null ? "application/octet-stream" : dot;
    }
}
