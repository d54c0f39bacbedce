/*
 * Downloads the parts of one asset (pages, thumbnails, icons, info and index archives, and whole
 * EPUB or total zips) from the asset's content server into a per-vendor, per-user folder, and
 * tracks progress in the page, format and asset tables. download is the entry point: it loads the
 * asset, counts the attempt on the page row, picks a branch by page type, and on success
 * increments the format's downloaded count, deletes the page row and notifies listeners.
 * downloadEpub and downloadFile resume partial files with a HEAD request for the size and a ranged
 * GET. The running flag is shared state tested by the copy loops of download, downloadEpub and
 * downloadFile, and downloadedSize carries each branch's outcome back to download.
 * notifyIfDownloaded runs last to mark the asset paused once the remaining pages have used up
 * their tries.
 */
package app.download2;

import util.StringUtils;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.util.AppUtils;
import app.storage.SyncDatabase;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DPage;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ResourceType;

import database.DatabaseProvider;

import util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Fields set by download (asset, contentServer, baseDir) are read by the helper methods, so the
 * helpers expect download to have run first for the same page.
 */
public final class AssetDownloader {
    /**
     * Cached between calls; download reloads it only when the page belongs to a different serial
     * id.
     */
    public Asset asset;
    public String contentServer;
    public String baseDir;
    /**
     * Setting it to false stops a transfer at the next chunk in each loop that tests it; download
     * resets it to true on entry.
     */
    public boolean running = true;
    /**
     * Raw list of DownloadListener objects; every notification loop locks on the list itself, so
     * changes made under that lock cannot interleave with a notification.
     */
    public List listeners;
    /**
     * Set only when downloadInfos unpacked the info archive; download uses it to decide whether an
     * INFO page is announced to listeners.
     */
    public boolean infoFetched;
    /**
     * Outcome of the last branch: 0 means nothing counted as done, any other value lets download
     * record the page as finished. Several branches set it to 1 so an empty or missing resource
     * still counts as done.
     */
    public long downloadedSize = 0L;
    /**
     * Used respectively for page rows, format rows and asset rows, as the calls below show.
     */
    public final SyncDatabase pageStore = new SyncDatabase(8);
    public final SyncDatabase formatStore = new SyncDatabase(5);
    public final SyncDatabase assetStore = new SyncDatabase(4);

    /**
     * Maps the first format's MIME type to a short kind by substring; "phej" is tested before
     * "hej" because any string containing the first also contains the second. A "video" asset type
     * overrides the MIME result, and no match leaves an empty string. An asset with no formats
     * makes get(0) throw.
     */
    public static String getAssetKind(Asset asset) {
        String sKind = "";
        String mime = ((Format) asset.getFormats().get(0)).getMimetype();
        if (mime.contains("epub+zip")) sKind = "epub";
        else if (mime.contains("phej")) sKind = "pdf";
        else if (mime.contains("hej")) sKind = "jpg";
        if ("video".equals(asset.getType())) sKind = "video";
        return sKind;
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows links, and requires
     * the file to sit under base plus a separator. For base "/data/book", "/data/book/../x"
     * resolves to "/data/x" and throws, and the added separator stops "/data/bookX/y" from passing
     * as a prefix match.
     */
    private static void checkInside(String base, File file) throws IOException {
        String dir = new File(base).getCanonicalPath();
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File outside book folder: " + file.getPath());
        }
    }

    /**
     * Adds exactly the first five rows of the header table as name/value pairs; a table with fewer
     * rows throws ArrayIndexOutOfBoundsException, and extra rows are ignored.
     */
    public static void applyHeaders(HttpURLConnection con, String vendorUserId) {
        String[][] headers = AppConfig.buildRequestHeaders(vendorUserId);
        for (int i = 0; i < 5; i++) {
            String[] h = headers[i];
            con.addRequestProperty(h[0], h[1]);
        }
    }

    /**
     * Downloads the whole archive with resume support, checks it against the server's MD5 header
     * when one is sent, then marks the asset's EPUB status completed, deletes the page row,
     * broadcasts a finish log and notifies listeners. When the transfer stops short, as when
     * running is cleared, the partial file stays for the next resume and nothing is marked.
     */
    public final void downloadEpub(DPage page) throws IOException {
        String mimeType = page.mediaType;
        // The format row holds the total size and the bytes downloaded so far; the progress
        // updates below are written through it.
        Format format = formatStore.findAssetFormat(page.assetSerialId, mimeType);
        String path = baseDir + AppConfig.buildSignature(page.userId) + "/" + IoUtils.appendMimeSuffix(page.assetId, page.mediaType) + "/";
        String fileName = StringUtils.joinThree(path, page.assetId, ".zip");
        IoUtils.ensureDirectoryWithNoMedia(new File(path));
        HttpURLConnection urlConnection = null;
        RandomAccessFile fileOutputStream = null;
        // The local file is named after the asset id, while the remote file is always epub.zip
        // under the content root.
        String contentUrl = getContentRoot() + "/" + "epub.zip";
        String user = page.vendor + "-" + page.userId;
        String vendorUserId = user.toLowerCase();
        URL url = new URL(contentUrl);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-type", "text/xml");
        urlConnection.setRequestMethod("HEAD");
        applyHeaders(urlConnection, vendorUserId);
        // A missing Content-Length gives parseLong a null and throws NumberFormatException, so the
        // method aborts before the local file is opened.
        long fileSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
        File destFile = new File(fileName);
        // A file that already has the full size is deleted so the download starts over from byte 0
        // instead of sending a range that begins at the end.
        if (destFile.exists() && destFile.length() == fileSize) {
            destFile.delete();
        }
        fileOutputStream = null;
        try {
            fileOutputStream = new RandomAccessFile(fileName, "rw");
        } catch (FileNotFoundException e) {
            throw e;
        }
        // Resume point: the length left by an earlier attempt. With 300000 bytes on disk the GET
        // below asks for "bytes=300000-" and writes continue at offset 300000.
        long downloadedSize1 = fileOutputStream.length();
        fileOutputStream.seek(downloadedSize1);
        url = new URL(contentUrl);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-type", "text/xml");
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("RANGE", "bytes=" + downloadedSize1 + "-");
        applyHeaders(urlConnection, vendorUserId);
        // The total is stored before any body bytes are read, so the percentage below has its
        // denominator from the first chunk on.
        format.setTotalItemOrSize(fileSize);
        formatStore.updateAssetFormat(format);
        // A null value here means the MD5 check after the transfer is skipped.
        String fileMd5 = urlConnection.getHeaderField("MD5-CheckSum");
        InputStream inStream = urlConnection.getInputStream();
        int bufferLength = 1024000;
        byte[] buffer = new byte[bufferLength];

        int c = 0;
        long percentLast = 0;
        long percent = 0;
        // A separate asset row is loaded as the listener payload; assetFormat mirrors the byte
        // count in memory only.
        SyncDatabase dbAsset = new SyncDatabase(4);
        Asset asset1 = dbAsset.findAsset(format.getAssetSerialId(), page.mediaType);
        Format assetFormat = (Format) asset1.getFormats().get(0);
        while ((c = inStream.read(buffer)) != -1 && running) {

            downloadedSize1 += c;
            fileOutputStream.write(buffer, 0, c);
            format.setDownloadedItem(downloadedSize1);
            // Percent of the total by integer division: 512000 of 2048000 bytes gives 25.
            long current = (format.getDownloadedItem() * 100) / format.getTotalItemOrSize();
            // keep the highest percentage reached so far
            if (percent <= current) {
                percent = current;
            }
            // Reaching 100 ends the loop right after the final chunk was written, so per-chunk
            // listener calls stay below 100 and completion is announced only in the success path.
            if (percent >= 100) {
                break;
            }

            assetFormat.setDownloadedItem(downloadedSize1);

            // store the progress only after it moved more than 5 percent since the last save
            if (Math.abs(percentLast - percent) > 5) {

                // Counting from 0 with steady progress, the row is written when percent first
                // reaches 6, then 12, 18 and so on; finer progress lives only in memory until
                // then.
                formatStore.updateAssetFormat(format);
                percentLast = percent;

            }

            // Listeners get a fresh DownloadItem for every chunk read while under 100 percent.
            if (listeners != null && percent < 100) {
                synchronized (listeners) {
                    DownloadItem downloadItem = new DownloadItem(asset1);
                    downloadItem.type = page.dPageType;
                    for (int i = 0; i < listeners.size(); i++) {
                        ((DownloadListener) listeners.get(i)).downloadSuccessful(downloadItem);
                    }
                }
            }
        }
        // Completion means the byte count equals the HEAD size exactly; a stopped or short
        // transfer falls through to just closing the streams.
        boolean result = downloadedSize1 == fileSize;
        if (result) {
            if (fileMd5 != null) {
                File file = new File(fileName);
                String fileDigest;
                if (!file.isFile()) {
                    fileDigest = null;
                } else {
                    // Hashes the file in 1 KB reads, then spells each digest byte as two hex
                    // digits.
                    byte[] md5Buffer = new byte[1024];
                    int len = 0;
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        FileInputStream inFile = new FileInputStream(file);
                        while ((len = inFile.read(md5Buffer, 0, 1024)) != -1) {
                            messageDigest.update(md5Buffer, 0, len);
                        }
                        inFile.close();
                        byte[] digest1 = messageDigest.digest();
                        StringBuffer dig = new StringBuffer();
                        for (int i = 0; i < digest1.length; i++) {
                            byte b = digest1[i];
                            StringBuffer sb = new StringBuffer();
                            // b is sign-extended to int, so the shift is followed by a mask that
                            // keeps only the high nibble. Adding 48 maps 0..9 to '0'..'9' and
                            // adding 87 maps 10..15 to 'a'..'f'; byte 0x3C gives '3' and 'c',
                            // uppercased to "3C".
                            int d1 = (b >>> 4) & 0xf;
                            if (d1 >= 0 && d1 <= 9)
                                d1 += 48;
                            else
                                d1 += 87;


                            int d2 = b & 0xf;
                            if (d2 >= 0 && d2 <= 9)
                                d2 += 48;
                            else
                                d2 += 87;
                            sb.append((char) d1);
                            sb.append((char) d2);
                            dig.append(sb.toString().toUpperCase());
                        }
                        fileDigest = dig.toString();
                    } catch (Exception e) {
                        e.getMessage();
                        fileDigest = null;
                    }
                }

                // Compared case-insensitively, so the uppercase digest matches a lowercase header.
                // On mismatch the file is deleted and the count reset to 0 so the next attempt
                // downloads from scratch; the page row is kept.
                if (fileDigest == null || !fileDigest.toLowerCase().equals(fileMd5.toLowerCase())) {
                    new File(fileName).delete();
                    format.setDownloadedItem(0L);
                    formatStore.updateAssetFormat(format);

                    dbAsset = new SyncDatabase(4);
                    asset1 = dbAsset.findAsset(format.getAssetSerialId(), page.mediaType);
                    DownloadItem item = new DownloadItem(asset1);
                    if (listeners != null) {
                        synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                ((DownloadListener) listeners.get(i)).downloadSuccessful(item);
                            }
                        }
                    }
                    fileOutputStream.close();
                    inStream.close();
                    return;
                }
            }

            //change the downloading status
            dbAsset = new SyncDatabase(4);
            asset1 = dbAsset.findAsset(format.getAssetSerialId(), page.mediaType);
            // The page row is deleted between the two status writes, so by the time COMPLETED is
            // stored this part is no longer pending.
            asset1.setEpubDownloadStatus(DownloadStatus.PROCESSING);
            dbAsset.updateAssetDownloadStatus(asset1);
            format.setDownloadedItem((int) downloadedSize1);
            formatStore.updateAssetFormat(format);
            pageStore.deleteDPage(page);
            asset1 = dbAsset.findAsset(format.getAssetSerialId(), page.mediaType);
            asset1.setEpubDownloadStatus(DownloadStatus.COMPLETED);
            dbAsset.updateAssetDownloadStatus(asset1);

            SQLiteDatabase db = DatabaseProvider.getDatabase();
            // Creates the Entrance table when absent, so the vendor query below does not fail on a
            // fresh database.
            db.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
            String vendor = asset1.getVendor();
            Cursor cursor = null;
            DrmContent entrance;
            try {
                cursor = db.query("Entrance", null, "vendor=?", new String[]{vendor}, null, null, null);
                // Only the first matching row is read; no row yields null.
                entrance = cursor.moveToFirst() ? SyncDatabase.entranceFromCursor(cursor) : null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Runs whether or not the query succeeded.
                SQLiteDatabase.releaseMemory();
            }

            // Announces the finished download by broadcast with the asset's uuid, user, vendor and
            // kind, and logType "finish".
            android.content.Intent logIntent = new android.content.Intent("broadcast.send.log");
            Bundle logBundle = new Bundle();
            logBundle.putString("uuid", asset1.getUuid());
            logBundle.putString("userId", asset1.getUserId());
            logBundle.putString("vendor", vendor);
            logBundle.putString("bookType", getAssetKind(asset1));
            logBundle.putString("logType", "finish");
            logIntent.putExtras(logBundle);
            AppConfig.appContext.sendBroadcast(logIntent);
            DownloadItem item = new DownloadItem(asset1);
            item.type = page.dPageType;

            if (listeners != null) {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        ((DownloadListener) listeners.get(i)).downloadSuccessful(item);
                    }
                }
            }
            fileOutputStream.close();
            inStream.close();
            return;
        }
        // Reached when the transfer stopped short; the partial file stays on disk for the next
        // ranged resume.
        fileOutputStream.close();
        inStream.close();
    }

    /**
     * Fetches the asset's info archive into a temp file, unpacks it into the JALTETIX folder and
     * deletes its page row. Failures are swallowed, and the HTTP status alone decides whether
     * downloadedSize becomes 1: 200, 204 and 404 all count as done, while infoFetched is set only
     * if something was unpacked.
     */
    public final void downloadInfos(DPage page) {
        String mimeType = page.mediaType;
        int responseCode = 0;
        boolean ret = false;
        String baseDirl = baseDir;
        // Picks the remote subfolder from the MIME type; the exact EPUB type is tested first, and
        // "phej" before "hej" since one contains the other.
        String sMimeType = mimeType.equals("application/epub+zip") ? "/epub" : mimeType.contains("phej") ? "/phej" : "/hej";
        String contentServerl = contentServer + "/" + asset.getUuid() + sMimeType;
        String fileNamel = "_infos.zip";
        String url = StringUtils.joinPath(contentServerl, fileNamel);

        StringBuilder path = StringUtils.newBuilder(baseDirl).append(AppConfig.buildSignature(page.userId)).append("/").append(IoUtils.appendMimeSuffix(page.assetId, mimeType)).append("/JALTETIX/");
        File dir = new File(path.toString());

        try {
            String pageUser = page.vendor + "-" + page.userId;
            String vendorUserIdS = pageUser.toLowerCase();

            HttpRequester urlRequester = new HttpRequester(vendorUserIdS);

            InputStream inStream = null;
            try {
                // A FileNotFoundException leaves inStream null, but responseCode is still read
                // from the requester, so a 404 reply can count as done below.
                inStream = urlRequester.openStream(url);
            } catch (FileNotFoundException e1) {
                e1.getMessage();
            }
            responseCode = urlRequester.responseCode;
            if (inStream != null) {
                try {
                    IoUtils.ensureDirectoryWithNoMedia(dir);
                    String fileName1 = dir.getPath() + "temp.zip";
                    FileOutputStream fileOutputStream = new FileOutputStream(fileName1);
                    int bufferLength1 = 80 * 1024;
                    byte[] buffer1 = new byte[bufferLength1];
                    int c = 0;
                    while (true) {
                        c = inStream.read(buffer1);
                        if (c == -1) break;
                        fileOutputStream.write(buffer1, 0, c);
                    }

                    fileOutputStream.close();
                    inStream.close();
                    String dir1 = dir.getPath() + "temp.zip";
                    File file1 = new File(dir1);
                    // An empty or absent temp file is not unpacked, leaving ret false.
                    if (file1.exists() && file1.length() > 0) {
                        InputStream is = new FileInputStream(file1);
                        ZipInputStream mZipInputStream = new ZipInputStream(is);
                        AppUtils.unzipTo(mZipInputStream, dir.getPath());
                        ret = true;
                    }
                    // the infos archive is handled, so its page entry is removed
                    SyncDatabase infoStore = new SyncDatabase(8);
                    // The row is matched by a DPage rebuilt from this page's fields with page id
                    // "infos.zip" and INFO type, and is removed even when the temp file was empty.
                    infoStore.deleteDPage(new DPage(page.userId, page.vendor, page.assetId, "infos.zip", mimeType, page.assetSerialId, ResourceType.INFO, true));

                } catch (IOException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (IOException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // delete the temp file
            try {
                // Runs on every path, so the temp archive never remains after the method.
                String dir1 = dir.getPath() + "temp.zip";
                File file1 = new File(dir1);
                IoUtils.deleteRecursively(file1);
            } catch (Exception e) {
            }
        }
        // For example, a 404 leaves ret false: downloadedSize becomes 1 so download counts the
        // page, but infoFetched stays false and no listener hears of it.
        if (responseCode == 204 || responseCode == 404 || responseCode == 200) {
            if (ret) {
                infoFetched = true;
            }
            downloadedSize = 1L;
        }
    }

    /**
     * Downloads one file named by pageId, of the form folder/name.ext, into the matching folder
     * under JALTETIX, resuming a partial file the same way downloadEpub does.
     */
    public final void downloadFile(DPage page) throws IOException {

        String fileNamel = page.pageId;
        String[] tp1 = fileNamel.split("/");
        // split("/")[1] throws when pageId has no slash, and a name without a dot makes
        // lastIndexOf return -1 and substring throw, all before any request.
        String ftype = page.pageId.split("/")[1];
        String ftype1 = ftype.substring(0, ftype.lastIndexOf("."));
        // Only the base name is URI-encoded, and the extension is appended as is. For example,
        // "images/a b.png" becomes ".../_hej/JALTETIX/images/a%20b.png".
        String ftype2 = Uri.encode(ftype1);
        String contentServerl = getContentRoot();
        String url = contentServerl + "/" + "_hej/JALTETIX/" + tp1[0] + "/" + ftype2 + ftype.substring(ftype.lastIndexOf("."));

        String baseDirl = baseDir;

        String bookDir = StringUtils.newBuilder(baseDirl).append(AppConfig.buildSignature(page.userId)).append("/").append(IoUtils.appendMimeSuffix(page.assetId, page.mediaType)).append("/JALTETIX/").toString();
        StringBuilder path = StringUtils.newBuilder(bookDir).append(tp1[0]);
        // The target is checked against the book folder before any directory is made, so a pageId
        // with ".." segments throws instead of creating folders elsewhere.
        checkInside(bookDir, new File(StringUtils.joinThree(path.toString(), "/", ftype)));
        IoUtils.ensureDirectoryWithNoMedia(new File(path.toString()));

        String pageUser = page.vendor + "-" + page.userId;
        String vendorUserIdS = pageUser.toLowerCase();

        String fileName = StringUtils.joinThree(path.toString(), "/", ftype);
        File destFile = new File(fileName);

        HttpURLConnection urlConnection = null;
        RandomAccessFile fileOutputStream = null;
        URL uurl = new URL(url);
        urlConnection = (HttpURLConnection) uurl.openConnection();
        urlConnection.setRequestProperty("Content-type", "text/xml");
        urlConnection.setRequestMethod("HEAD");

        applyHeaders(urlConnection, vendorUserIdS);
        long fileSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));

        // Same restart rule as downloadEpub: a file already at full size is removed and fetched
        // again; a missing file has length 0, so no existence check is needed.
        if (destFile.length() == fileSize) {
            destFile.delete();
        }

        fileOutputStream = new RandomAccessFile(StringUtils.joinThree(path.toString(), "/", ftype), "rw");
        InputStream inStream = null;
        try {
            // With 40000 bytes already on disk the GET asks for "bytes=40000-" and appends from
            // there.
            long downloadedFileSize = fileOutputStream.length();
            fileOutputStream.seek(downloadedFileSize);

            uurl = new URL(url);
            urlConnection = (HttpURLConnection) uurl.openConnection();
            urlConnection.setRequestProperty("Content-type", "text/xml");
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("RANGE", "bytes=" + downloadedFileSize + "-");
            applyHeaders(urlConnection, vendorUserIdS);
            inStream = urlConnection.getInputStream();
            int bufferLength = 100 * 1024;
            int c = 0;
            byte[] buffer = new byte[bufferLength];

            // No progress is saved per chunk here; only the final length matters.
            while ((c = inStream.read(buffer)) != -1
                    && running) {
                fileOutputStream.write(buffer, 0, c);

            }
            // The file length, not the bytes read in this call, becomes the result, so a resumed
            // file reports its full size.
            downloadedSize = fileOutputStream.length();

            String lengths = urlConnection.getHeaderField("Content-Length");
            // Without a Content-Length on the GET response the result is forced to 1, which still
            // counts as done in download.
            if (lengths == null) {
                downloadedSize = 1L;
            }
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            fileOutputStream.close();
        }

    }

    /**
     * Needs asset and contentServer, which download sets before any helper runs.
     */
    public final String getContentRoot() { return contentServer + "/" + asset.getUuid(); }

    /**
     * While any page row of this asset and MIME type still has fewer than three requests, nothing
     * happens. If rows remain but all have used their tries, the EPUB or non-EPUB status goes from
     * DOWNLOADING to PAUSE_DOWNLOAD and listeners get an item for this page. With no rows left the
     * method returns without a change.
     */
    public final void notifyIfDownloaded(DPage page) {
        // notify there is something downloaded.
        Cursor cursor = pageStore.db.query("DPage", new String[]{"userId"},
                "userId=? and vendor=? and assetId=? and mediaType=? and requestCount < 3",
                new String[]{page.userId, page.vendor, page.assetId, page.mediaType}, null, null, null);
        boolean inDownloading = cursor.moveToFirst();
        cursor.close();
        if (!inDownloading) {
            cursor = pageStore.db.query("DPage", new String[]{"userId"},
                    "userId=? and vendor=? and assetId=? and mediaType=?",
                    new String[]{page.userId, page.vendor, page.assetId, page.mediaType}, null, null, null);
            boolean stillListed = cursor.moveToFirst();
            cursor.close();
            if (!stillListed) // we must be sure it was not removed
                return;
            // EPUB and TOTALZIP pages drive the EPUB status; any other type, or an EPUB status
            // that is not DOWNLOADING, falls through to the non-EPUB status.
            if ((page.dPageType == ResourceType.EPUB || page.dPageType == ResourceType.TOTALZIP)
                    && asset.getEpubDownloadStatus() == DownloadStatus.DOWNLOADING) {
                asset.setEpubDownloadStatus(DownloadStatus.PAUSE_DOWNLOAD);
            } else if (asset.getNonepubDownloadStatus() == DownloadStatus.DOWNLOADING) {
                asset.setNonepubDownloadStatus(DownloadStatus.PAUSE_DOWNLOAD);
            }
            // The cached asset's statuses are saved even when neither was DOWNLOADING.
            assetStore.updateAssetDownloadStatus(asset);
            Asset asset1 = assetStore.findAsset(page.assetSerialId, page.mediaType);
            // A missing asset row means no listener is told.
            if (asset1 == null) return;
            DownloadItem item = new DownloadItem(asset1, page.dPageType, page.pageId);
            item.type = page.dPageType;
            if (listeners != null) {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        // Each listener is called inside its own try, so one failing listener does
                        // not stop the rest.
                        try {
                            if (listeners != null)
                                ((DownloadListener) listeners.get(i)).downloadSuccessful(item);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes one page row: counts the attempt, downloads by page type, and when running is
     * still set and downloadedSize is nonzero, increments the format's downloaded count, deletes
     * the row and notifies listeners. Exceptions from the branches propagate after the attempt was
     * already counted.
     */
    public final void download(DPage page) throws IOException {
        // Reloads the asset only when none is cached or the page belongs to another serial id;
        // contentServer is refreshed from it on every call.
        if (asset == null || !asset.getSerialId().equals(page.assetSerialId)) {
            SyncDatabase dbAsset = new SyncDatabase(4);
            asset = dbAsset.findAsset(page.assetSerialId, page.mediaType);
        }
        contentServer = asset.getContentServer();

        // Reset so a stop requested during a previous page does not cancel this one.
        running = true;
        SQLiteDatabase db = DatabaseProvider.getDatabase();
        // Same table creation as in downloadEpub, so the vendor query works on a fresh database.
        db.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
        String vendor = asset.getVendor();
        Cursor cursor = null;
        DrmContent entrance;
        try {
            cursor = db.query("Entrance", null, "vendor=?", new String[]{vendor}, null, null, null);
            entrance = cursor.moveToFirst() ? SyncDatabase.entranceFromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }

        // All local paths hang off the vendor's folder. A vendor with no Entrance row, as on a
        // fresh database, still downloads into it.
        baseDir = AppConfig.appFolderPath + vendor + "/";
        // Cleared so a value left from the previous page cannot count this one as done.
        downloadedSize = 0L;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        // previousCount is the count before this attempt. A page at 2 is stored as 3 and still
        // downloaded; the next call sees 3 and returns, and from then on the "< 3" query in
        // notifyIfDownloaded treats it as exhausted.
        int previousCount = page.requestCount++;
        try {
            ContentValues values = new ContentValues();
            values.put("requestCount", String.valueOf(page.requestCount));
            pageStore.db.update("DPage", values,
                    "userId=? and assetId=? and pageId=? and vendor=? and mediaType=? and dPageType=?",
                    new String[]{page.userId, page.assetId, page.pageId, page.vendor, page.mediaType, page.dPageType.value});
        } catch (Exception e) {
            // A failed update is ignored and the attempt goes ahead.
            e.getMessage();
        } finally {
            SQLiteDatabase.releaseMemory();
        }

        // a page already requested three times is not tried again
        if (previousCount >= 3) {
            return;
        }


        // PAGE files go directly under JALTETIX, with the remote subfolder chosen from the MIME
        // type as in downloadInfos.
        if (page.dPageType == ResourceType.PAGE) {
            String fileNamel = "/_hej";
            Thread.currentThread().getId();

            if (page.mediaType.equals("application/epub+zip")) fileNamel = "/_epub";
            else if (page.mediaType.contains("phej")) fileNamel = "/_phej";
            String urlstr = contentServer + "/" + asset.getUuid() + fileNamel + "/JALTETIX/" + page.pageId;
            String pageUser = page.vendor + "-" + page.userId;
            String vendorUserIdS = pageUser.toLowerCase();

            String pathl = baseDir + AppConfig.buildSignature(page.userId) + "/" + IoUtils.appendMimeSuffix(page.assetId, page.mediaType) + "/" + "JALTETIX/";
            IoUtils.ensureDirectoryWithNoMedia(new File(pathl));
            HttpRequester urlRequester = new HttpRequester(vendorUserIdS);
            urlRequester.timeoutMillis = 30000;
            InputStream inStream = urlRequester.openStream(urlstr);

            // A 204 reply writes nothing and leaves downloadedSize 0, so the page is not counted
            // and keeps its row.
            if (urlRequester.responseCode != 204) {
                File file = new File(StringUtils.joinPath(pathl, page.pageId));
                checkInside(pathl, file);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    int bufferLength = 80 * 1024;
                    byte[] buffer = new byte[bufferLength];
                    int c = 0;
                    while ((c = inStream.read(buffer)) != -1 && running) {
                        fileOutputStream.write(buffer, 0, c);
                    }
                } finally {
                    fileOutputStream.close();
                    inStream.close();
                }
                // A stop during copying leaves downloadedSize 0, so the partial file is not
                // counted.
                if (running)
                    downloadedSize = file.length();
            }

        } else if (page.dPageType == ResourceType.THUMBPAGE) {
            Thread.currentThread().getId();
            String pageUser = page.vendor + "-" + page.userId;
            String vendorUserIdS = pageUser.toLowerCase();

            // Thumbnails always come from the _hej path, whatever the MIME type.
            String urlstr = getContentRoot() + "/" + "_hej/JALTETIX/" + "thumbs/" + page.pageId;
            String pathl = baseDir + AppConfig.buildSignature(page.userId) + "/" + IoUtils.appendMimeSuffix(page.assetId, page.mediaType) + "/" + "JALTETIX/" + "thumbs/";
            IoUtils.ensureDirectoryWithNoMedia(new File(pathl));

            HttpRequester urlRequester = new HttpRequester(vendorUserIdS);
            urlRequester.timeoutMillis = 30000;
            InputStream inStream = urlRequester.openStream(urlstr);

            if (urlRequester.responseCode != 204) {
                File file = new File(StringUtils.joinPath(pathl, page.pageId));
                checkInside(pathl, file);
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                int bufferLength = 80 * 1024;
                byte[] buffer = new byte[bufferLength];
                int c = 0;
                while ((c = inStream.read(buffer)) != -1 && running) {
                    fileOutputStream.write(buffer, 0, c);
                }
                fileOutputStream.close();
                inStream.close();
                if (running)
                    downloadedSize = file.length();
            }
        } else if (page.dPageType == ResourceType.INFO) {
            // Reset before each INFO download so a success from an earlier page is not reused.
            infoFetched = false;
            downloadInfos(page);

        } else if (page.dPageType == ResourceType.ICON) {   //download the icons
            String fileName = page.pageId;
            String url = getContentRoot() + "/" + "hej_icons.zip";
            String path = baseDir + AppConfig.buildSignature(page.userId) + "/" + IoUtils.appendMimeSuffix(page.assetId, page.mediaType) + "/" + "JALTETIX/icons/";
            IoUtils.ensureDirectoryWithNoMedia(new File(path));
            String pageUser = page.vendor + "-" + page.userId;
            String vendorUserIdS = pageUser.toLowerCase();
            HttpRequester urlRequester = new HttpRequester(vendorUserIdS);
            urlRequester.timeoutMillis = 30000;
            InputStream inStream = null;
            try {
                inStream = urlRequester.openStream(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A 204 or 404 reply, or a zero contentLength below, counts as done with
            // downloadedSize 1 and no file written.
            if (urlRequester.responseCode != 204 && urlRequester.responseCode != 404) {
                if (!urlRequester.contentLength.equals("0")) {

                    File file = new File(StringUtils.joinPath(path, fileName));
                    checkInside(path, file);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    int bufferLength = 80 * 1024;
                    byte[] buffer = new byte[bufferLength];
                    int c = 0;
                    while ((c = inStream.read(buffer)) != -1 && running) {
                        fileOutputStream.write(buffer, 0, c);
                    }

                    fileOutputStream.close();
                    inStream.close();
                    if (running) {
                        downloadedSize = file.length();
                        try {
                            // Unpacking failures are printed and ignored; the page still counts as
                            // done.
                            IoUtils.unzipEpub(path + "icons.zip", path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    downloadedSize = 1L;
                }
            } else {
                downloadedSize = 1L;
            }

        } else if (page.dPageType == ResourceType.THUMBZIP) {  //download the thumbnails.zip
            String fileName = page.pageId;
            String url = getContentRoot() + "/" + "hej_thumbs.zip";
            String path = baseDir + AppConfig.buildSignature(page.userId) + "/" + IoUtils.appendMimeSuffix(page.assetId, page.mediaType) + "/" + "JALTETIX/" + "thumbs/";

            IoUtils.ensureDirectoryWithNoMedia(new File(path));

            String pageUser = page.vendor + "-" + page.userId;
            String vendorUserIdS = pageUser.toLowerCase();

            HttpRequester urlRequester = new HttpRequester(vendorUserIdS);
            // Shorter timeout than the other branches: 8 seconds instead of 30.
            urlRequester.timeoutMillis = 8 * 1000;
            InputStream inStream = urlRequester.openStream(url);
            // A 204 reply leaves downloadedSize 0, so unlike ICON and SOLRINDEX an empty reply is
            // not counted as done here.
            if (urlRequester.responseCode != 204) {

                File file = new File(StringUtils.joinPath(path, fileName));
                checkInside(path, file);
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                int bufferLength = 80 * 1024;
                byte[] buffer = new byte[bufferLength];
                int c = 0;
                while ((c = inStream.read(buffer)) != -1 && running) {
                    fileOutputStream.write(buffer, 0, c);
                }
                fileOutputStream.close();
                inStream.close();
                if (running) {
                    downloadedSize = file.length();
                    try {
                        IoUtils.unzipEpub(path + "thumbs.zip", path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (page.dPageType == ResourceType.EPUB || page.dPageType == ResourceType.TOTALZIP) {
            // EPUB and TOTALZIP return early: downloadEpub handles its own status, row deletion
            // and notification, so the counting block below is skipped.
            downloadEpub(page);
            notifyIfDownloaded(page);
            return;
        } else if (page.dPageType == ResourceType.SOLRINDEX) {
            String fileName = page.pageId;
            String url = getContentRoot() + "/" + "index_V1.zip";

            String path = baseDir + AppConfig.buildSignature(page.userId) + "/" + IoUtils.appendMimeSuffix(page.assetId, page.mediaType) + "/" + "JALTETIX/index/";
            IoUtils.ensureDirectoryWithNoMedia(new File(path));
            String pageUser = page.vendor + "-" + page.userId;
            String vendorUserIdS = pageUser.toLowerCase();
            HttpRequester urlRequester = new HttpRequester(vendorUserIdS);
            urlRequester.timeoutMillis = 30000;
            InputStream inStream = null;
            try {
                inStream = urlRequester.openStream(url);
            } catch (FileNotFoundException e) {
                e.toString();
            }
            if (urlRequester.responseCode != 204 && urlRequester.responseCode != 404) {
                if (!urlRequester.contentLength.equals("0")) {
                    File file = new File(StringUtils.joinPath(path, fileName));
                    checkInside(path, file);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    int bufferLength = 80 * 1024;
                    byte[] buffer = new byte[bufferLength];
                    int c = 0;
                    while ((c = inStream.read(buffer)) != -1 && running) {
                        fileOutputStream.write(buffer, 0, c);
                    }
                    fileOutputStream.close();
                    inStream.close();
                    if (running) {
                        downloadedSize = file.length();
                        try {
                            // The archive is unpacked from the saved file name into the index
                            // folder.
                            IoUtils.unzipEpub(path + fileName, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    downloadedSize = 1L;
                }
            } else {
                downloadedSize = 1L;
            }
        } else {
            // Any other page type is a plain folder/name file fetched with resume.
            downloadFile(page);
        }

        if (running == true && downloadedSize != 0)  //means success
        {
            DownloadItem item = null;

            // Locks on the class so concurrent downloaders cannot interleave the read, increment
            // and write of the shared downloaded count; the transaction groups the format update
            // and the row deletion.
            synchronized (AssetDownloader.class) {
                Asset asset1 = assetStore.findAsset(page.assetSerialId, page.mediaType);
                // A missing asset row returns before the transaction, which also skips
                // notifyIfDownloaded.
                if (asset1 == null) return;
                DatabaseProvider.getDatabase().beginTransaction();
                try {
                    String serialId = asset1.getSerialId();
                    Format format = (Format) formatStore.findAssetFormat(serialId,
                            page.mediaType);

                    long totalCount = format.getTotalItemOrSize();
                    long downloadedCount = format.getDownloadedItem();
                    boolean canCalculateItemsCount = true;
                    // An ENCRYPTION page of an EPUB asset is removed without advancing the count,
                    // and no listener item is built for it.
                    if (page.mediaType.indexOf("epub+zip") > 0 && page.dPageType == ResourceType.ENCRYPTION) {
                        canCalculateItemsCount = false;
                        pageStore.deleteDPage(page);
                    }
                    if (canCalculateItemsCount) {
                        // With no known total there is nothing to count against; the transaction
                        // ends without being marked successful, no listener is called and
                        // notifyIfDownloaded is skipped.
                        if (totalCount == 0) {
                            DatabaseProvider.getDatabase().endTransaction();
                            return;
                        }

                        // Each finished page adds one item: with 39 of 40 done this makes 40,
                        // equal to the total, so the non-EPUB status becomes COMPLETED and a
                        // finish log is broadcast.
                        downloadedCount++;
                        format.setDownloadedItem(downloadedCount);
                        int percent = (int) ((format.getDownloadedItem() * 100) / totalCount);
                        formatStore.updateAssetFormat(format);
                        pageStore.deleteDPage(page);

                        // Mirrors the new count into the in-memory asset so the listener item
                        // carries it.
                        for (Format assetFormat : asset1.getFormats()) {
                            if (assetFormat.getMimetype().equals(page.mediaType)) {
                                assetFormat.setDownloadedItem(downloadedCount);
                                break;
                            }
                        }
                        if (format.getDownloadedItem() == totalCount) {
                            asset1.setNonepubDownloadStatus(DownloadStatus.COMPLETED);
                            assetStore.updateAssetDownloadStatus(asset1);

                            Intent intent = new Intent("broadcast.send.log");
                            Bundle bundle = new Bundle();
                            bundle.putString("uuid", asset.getUuid());
                            bundle.putString("userId", asset.getUserId());
                            bundle.putString("vendor", vendor);
                            bundle.putString("bookType", getAssetKind(asset));
                            bundle.putString("logType", "finish");
                            intent.putExtras(bundle);
                            AppConfig.appContext.sendBroadcast(intent);
                        }

                        item = new DownloadItem(asset1, page.dPageType, page.pageId);
                        item.type = page.dPageType;
                    }

                    DatabaseProvider.getDatabase().setTransactionSuccessful();
                    DatabaseProvider.getDatabase().endTransaction();
                } catch (Exception e) {
                    // Ending without setTransactionSuccessful before rethrowing leaves the format
                    // update and row deletion uncommitted.
                    DatabaseProvider.getDatabase().endTransaction();
                    throw e;
                }
            }

            if (listeners != null && item != null) {
                // INFO pages are announced only when the archive was actually unpacked; other
                // types always are.
                if (page.dPageType != ResourceType.INFO || (page.dPageType == ResourceType.INFO && infoFetched)) {
                    synchronized (listeners) {
                        for (int i = 0; i < listeners.size(); i++) {
                            try {
                                if (listeners != null)
                                    ((DownloadListener) listeners.get(i)).downloadSuccessful(item);
                            } catch (Exception e) {
                                e.toString();
                            }
                        }

                    }
                }
            }

        }

        // Runs after each path that reaches the end, successful or not, so an exhausted page can
        // switch the asset to paused.
        notifyIfDownloaded(page);
    }

}
