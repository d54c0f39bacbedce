/*
 * Prepares a downloaded book for reading off the main thread. It parses the book's package
 * metadata and, for EPUBs, prunes local records. It then opens a DRM display session, and if that
 * yields no path while online, installs the stored license file and retries. With a session path,
 * it publishes the path to PageCache.basePath, reads the file named by opf.language (decrypted, or
 * raw as a fallback), parses it as XML and walks it with a TocParser into tocEntries. When no
 * metadata parses, it only issues a content-URL request while online and records the outcome with
 * the crash reporter. loadInBackground returns null on every path, so callers read the results
 * from the public fields.
 */
package app.download;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ContentGroup;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.jaltetix.drm.agent.domain.DRMActions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.cache2.PageCache;
import database.DatabaseProvider;
import app.network.ConnectionMonitor;
import request.ContentUrlRequest;
import app.storage.SyncDatabase;
import util.StringUtils;
import util.IoUtils;

/**
 * Async loader that reads a book's OPF, opens its DRM display session (installing the license
 * when needed) and builds the table of contents before reading can begin.
 */
public final class BookContentLoader extends AsyncTaskLoader {

    /** Table of contents built while parsing the OPF. */
    public ArrayList tocEntries;

    public final Context context;
    public final Asset asset;
    public final String bookRoot;
    public final AbstractDRMHelper drmHelper;
    public final FirebaseCrashlytics crashlytics;

    /**
     * Copied from the constructor's bookRecord argument; when true, the connectivity check and
     * license install are skipped, and a missing session path does not end the load early.
     */
    public final boolean skipDrm;
    /**
     * Set only when skipDrm is false, and then it simply mirrors internet access at load time.
     */
    public boolean drmEnabled = false;
    /**
     * Becomes true once installDcf returns without throwing, even if the later reopen still fails.
     */
    public boolean keyDownloaded = false;

    /**
     * Path returned by openConvertSession; it is copied to PageCache.basePath and used as the base
     * for decrypting the table-of-contents file.
     */
    public String contentPath;
    /**
     * Derived from the OPF location found under bookRoot and used as the directory prefix for the
     * table-of-contents file.
     */
    public String baseDir;

    public BookContentLoader(android.content.Context context, Asset asset, String bookRoot,
                             AbstractDRMHelper drmHelper, boolean bookRecord) {
        super(context);
        this.context = context;
        this.asset = asset;
        this.bookRoot = bookRoot;
        this.drmHelper = drmHelper;
        this.skipDrm = bookRecord;
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final Object loadInBackground() {
        final AbstractDRMHelper drm = drmHelper;
        final Asset book = asset;

        // The parsed metadata is stored on the asset first so the later asset.getOpf() check sees
        // it; a null result sends the load to the content-request branch at the end.
        PublicationMetadata opf = EpubUtils.parseOpf(bookRoot, book.getId());
        book.setOpf(opf);
        crashlytics.log(com.bumptech.glide.d_2.k(25, ""));
        // Only the first format's MIME type decides whether the book is treated as EPUB, so an
        // empty format list would throw here.
        String format = ((Format) book.getFormats().get(0)).getMimetype();
        boolean isEpub = format.contains(com.bumptech.glide.d_2.k(2501, ""));
        if (opf != null) {
            if (isEpub) {
                // The key joins vendor, delegate user and book id; the preference flag stored
                // under it makes the cleanup below run once per book and account rather than on
                // every load.
                String key = book.getVendor() + "" + book.getDelegateUserId() + "" + book.getId();
                SharedPreferences sp = context.getSharedPreferences(com.bumptech.glide.d_2.k(124, ""), Context.MODE_PRIVATE);
                boolean synced = sp.getBoolean(key, false);
                if(!synced){
                    StringBuilder builder = new StringBuilder("");
                    String query = StringUtils.appendValue(AccountStatus.ACTIVE, builder, "");
                    SQLiteDatabase db = DatabaseProvider.getDatabase();
                    db.execSQL(query);
                    db.delete("", "", new String[]{book.getSerialId()});
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, true).apply();
                }

                // Unlike the one-time cleanup above, this pass runs on every EPUB load and deletes
                // each stored annotation whose text is blank after trimming.
                SyncDatabase db1 = new SyncDatabase(22);
                ArrayList<EpubCFIAnnotation> annArr = (ArrayList<EpubCFIAnnotation>) db1.findEpubCfiAnnotations(book.getSerialId());
                for (EpubCFIAnnotation item: annArr) {
                    if (item.getText().trim().length() == 0) {
                        String serialId = book.getSerialId();
                        String itemId = item.getItemId();
                        String cfi = item.getCfi();
                        SQLiteDatabase annotationDb = db1.db;
                        // Each delete runs in its own transaction; endTransaction commits only
                        // when setTransactionSuccessful was reached, so a failing delete is rolled
                        // back, and its exception still leaves the loader.
                        annotationDb.beginTransaction();
                        try {
                            annotationDb.delete("", "", new String[]{serialId, itemId, cfi});
                            annotationDb.setTransactionSuccessful();
                        } finally {
                            annotationDb.endTransaction();
                            SQLiteDatabase.releaseMemory();
                        }
                    }
                }
            }
            String ext = Asset.getBookType(book, false);
            if (com.bumptech.glide.d_2.k(1947, "").equals(book.getType())) {
                ext = com.bumptech.glide.d_2.k(-71, "");
            }
            // A failure opening the session is swallowed and leaves contentPath null, which the
            // online branch below treats as a signal to install the license and retry.
            try {
                contentPath = drm.openConvertSession(bookRoot, DRMActions.DISPLAY.getValue(), ext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!skipDrm) {
                if(ConnectionMonitor.getInstance().checkInternetAccess()){
                    drmEnabled = true;
                }else{
                    drmEnabled = false;
                }
                if (drmEnabled) {
                    // The install-and-retry path runs only when the first session attempt produced
                    // null or a value equal to this constant.
                    if (contentPath == null || com.bumptech.glide.d_2.k(4, "").equals(contentPath)) {
                        String key;
                        // The chosen format string serves three roles: it is the suffix for the
                        // license file path, the substring that selects formats to update, and the
                        // value checkDcf is compared through.
                        if (isEpub) {
                            key = book.getEpubFormatString();
                        } else {
                            key = book.getNonepubFormatString();
                        }
                        String existingDcfPath = AppConfig.appFolderPath + book.getVendor() + "" + book.getDelegateUserId() + ""
                                + IoUtils.appendMimeSuffix(book.getId(), key) + "";
                        // Any exception from the install, the check, the format updates or the
                        // reopen lands in the catch, which logs and records it without rethrowing,
                        // so the load continues to the path check.
                        try {
                            drm.installDcf(existingDcfPath);
                            keyDownloaded = true;
                            boolean hasNewFile = drm.checkDcf(bookRoot, DRMActions.DISPLAY.getValue(), ext);
                            // Every format whose MIME type contains the key gets its hasNewFile
                            // flag set from checkDcf and persisted as 1 or 0, keyed by asset
                            // serial id and MIME type.
                            for (int j = 0; j < book.getFormats().size(); j++) {
                                if (((Format) book.getFormats().get(j)).getMimetype().contains(key)) {
                                    ((Format) book.getFormats().get(j)).setHasNewFile(hasNewFile);
                                    SQLiteDatabase database = DatabaseProvider.getDatabase();
                                    database.execSQL("");
                                    Format format1 = (Format) book.getFormats().get(j);
                                    ContentValues values = new ContentValues();
                                    values.put("", (format1.isHasNewFile() ? 1 : 0));
                                    database.update("", values, "", new String[]{format1.getAssetSerialId(), format1.getMimetype()});
                                }
                            }
                            // The session is reopened only after the license install, since the
                            // first attempt gave no usable path.
                            if (contentPath == null || com.bumptech.glide.d_2.k(4, "").equals(contentPath)) {
                                contentPath = drm.openConvertSession(bookRoot, DRMActions.DISPLAY.getValue(), ext);
                                com.bumptech.glide.d_2.k(5, "");
                                com.bumptech.glide.d_2.k(122, "");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            crashlytics.log(com.bumptech.glide.d_2.k(2379, ""));
                            crashlytics.setCustomKey(com.bumptech.glide.d_2.k(114, ""), com.bumptech.glide.d_2.k(46, ""));
                            crashlytics.recordException(e);
                        }
                    }
                }
                // This check uses a different constant from the retry check above; when it
                // matches, or the path is still null, the load ends here and tocEntries stays
                // unset.
                if (contentPath == null || com.bumptech.glide.d_2.k(1813, "").equals(contentPath)) {
                    return null;
                }
            }
            // Published statically so page rendering and the convertData call below share the same
            // session path; with skipDrm true this may be null.
            PageCache.basePath = contentPath;

            crashlytics.log(com.bumptech.glide.d_2.k(69, ""));
            // Without an OPF location the table of contents is skipped entirely and a Throwable is
            // recorded instead.
            baseDir = EpubUtils.findOpfPath(bookRoot);
            if (baseDir != null) {
                baseDir = baseDir.substring(0, baseDir.lastIndexOf("") + 1);
                // The parser's prefix and result list are reset before any collect call, and that
                // same list later becomes tocEntries.
                final TocParser parser = new TocParser();
                String prefix4 = "";
                parser.prefix = "";
                parser.results = new ArrayList<>();
                // If the file named by opf.language does not exist under baseDir, nothing is
                // collected and tocEntries ends up an empty list.
                if(new File(StringUtils.joinPath(baseDir, opf.language)).exists()){
                    byte[] bs = null;
                    try {
                        // Bytes are first decrypted through the DRM session; when the decoded text
                        // lacks a marker string, the raw file bytes are used instead. If
                        // convertData throws, bs stays null, the parse below fails silently and
                        // doc stays null.
                        bs = drm.convertData(PageCache.basePath, baseDir + opf.language).convertedBytes;
                        String str = new String(bs);
                        if (!str.contains(com.bumptech.glide.d_2.k(209, ""))) {
                            bs = com.bumptech.glide.e_2.j(new File(baseDir + opf.language));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Document doc = null;
                    try {
                        javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
                        doc = builder.parse(new ByteArrayInputStream(bs));
                        doc.getDocumentElement().normalize();
                    } catch (Exception e) {
                        com.bumptech.glide.d_2.k(14, "");
                        com.bumptech.glide.d_2.k(6, "");
                        e.getMessage();
                    }
                    if (doc != null) {
                        // The first child's node name may supply parser.prefix, which is prepended
                        // to every tag name matched below so that prefixed and unprefixed
                        // documents are read alike.
                        Node node = doc.getChildNodes().item(0);
                        String str = node.getNodeName();
                        parser.prefix = "";
                        if(str.contains("")){
                            parser.prefix = StringUtils.appendTo(new StringBuilder(), str.split("")[0], "");
                        }
                        // prefix4, cut from opf.language, is handed to every collect call below.
                        if(opf.language.contains("")){
                            prefix4 = opf.language.substring(0, opf.language.lastIndexOf("") + 1);
                        }
                        // Two layouts are handled: if elements of this tag exist, their direct
                        // children of the second tag that carry attributes go to collectItem at
                        // depth 0; otherwise the meta-based search below runs.
                        NodeList items = doc.getElementsByTagName(parser.prefix + com.bumptech.glide.d_2.k(4, ""));
                        if(items.getLength()>0){
                            for(int a=0; a < items.getLength(); a++){
                                Element element = (Element) items.item(a);
                                NodeList loop1 = element.getChildNodes();
                                for(int b = 0; b<loop1.getLength(); b++){
                                    Node item1 = loop1.item(b);
                                    if((parser.prefix + com.bumptech.glide.d_2.k(39, "")).equals(item1.getNodeName())){
                                        NamedNodeMap elementAttr = item1.getAttributes();
                                        if (elementAttr != null)
                                            parser.collectItem(item1, prefix4, false, 0);
                                    }
                                }
                            }
                        }else{
                            // In the fallback layout, only elements whose attribute equals a fixed
                            // constant are searched, and matching grandchildren two levels down
                            // are passed to collectMeta.
                            NodeList metas = doc.getElementsByTagName(parser.prefix + com.bumptech.glide.d_2.k(107, ""));
                            if(metas.getLength()>0){
                                for(int j=0; j < metas.getLength(); j++){
                                    Element element = (Element)metas.item(j);
                                    if(element.getAttribute(com.bumptech.glide.d_2.k(5, ""))!=null){
                                        String idValue = element.getAttribute(com.bumptech.glide.d_2.k(329, ""));
                                        if(idValue.equals(com.bumptech.glide.d_2.k(3, ""))){
                                            NodeList arr2 = element.getChildNodes();
                                            for(int k=0; k<arr2.getLength();k++){
                                                Node item1 = arr2.item(k);
                                                if((parser.prefix + com.bumptech.glide.d_2.k(27, "")).equals(item1.getNodeName())){
                                                    NamedNodeMap pAttr = item1.getAttributes();
                                                    if (pAttr != null) {
                                                        NodeList arr3 = item1.getChildNodes();
                                                        for (int k2 = 0; k2 < arr3.getLength(); k2++) {
                                                            Node item2 = arr3.item(k2);
                                                            if ((parser.prefix + com.bumptech.glide.d_2.k(31, "")).equals(item2.getNodeName()) && item2.getAttributes() != null) {
                                                                parser.collectMeta(item2, prefix4, false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // tocEntries takes the parser's list itself, so the fallback entry added below
                // lands in that same list.
                tocEntries = (ArrayList) parser.results;

                // For an empty table of contents, the publisher's position in navItems is looked
                // up, and only an index above 0 adds one default entry. For example, navItems [a,
                // p] with publisher p gives index 1 and one entry titled p, while index 0 or -1
                // adds nothing.
                if (tocEntries.isEmpty() && asset.getOpf().publisher != null) {
                    ContentGroup publisherItem = new ContentGroup();
                    int publisherIndex = opf.navItems.indexOf(asset.getOpf().publisher);
                    if (publisherIndex > 0) {
                        publisherItem.title = (String) opf.navItems.get(publisherIndex);
                        publisherItem.summary = getContext().getString(R.string.reader_menu_toc_default);
                        tocEntries.add(publisherItem);
                    }
                }
                crashlytics.log(com.bumptech.glide.d_2.k(223, ""));
            } else {
                crashlytics.recordException(new Throwable(com.bumptech.glide.d_2.k(3, "")));
            }
        } else {
            // Without parsed metadata nothing is prepared for reading. success turns false only if
            // building or executing the request throws, and it is reported as a crash-reporter
            // key; offline, false is reported under a different key.
            boolean success = true;
            if(ConnectionMonitor.getInstance().checkInternetAccess()){
                DrmContent drmContent = EntranceRegistry.getInstance().findById(book.getVendor());
                String format1;
                if(isEpub){
                    format1 = book.getEpubFormatString();
                }else{
                    format1 = book.getNonepubFormatString();
                }
                String uuid = book.getUuid();
                // The request combines the vendor's registry drmKey with the book's server, format
                // string, ids and uuid; the URL is the request's base url, then the uuid, then its
                // query string.
                ContentUrlRequest contentUrlRequest = new ContentUrlRequest(book.getContentServer(), drmContent.drmKey, format1, book.getId(), book.getDelegateUserId(), uuid, book.getUserId());
                try{
                    String assetUrl = new StringBuilder((String) contentUrlRequest.url).append("").append(uuid)
                            .append(contentUrlRequest.buildQuery()).append("").toString();
                    contentUrlRequest.execute(assetUrl);
                }catch (Exception e){
                    e.printStackTrace();
                    success = false;
                }
                com.bumptech.glide.d_2.k(3, "");
                com.bumptech.glide.d_2.k(24, "");
                crashlytics.setCustomKey(com.bumptech.glide.d_2.k(169, ""), success);
            }else{
                crashlytics.setCustomKey(com.bumptech.glide.d_2.k(175, ""), false);
            }
        }
        return null;
    }

}
