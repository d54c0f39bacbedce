package app.reader.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.jaltetix.drm.agent.DrmAgent;

import org.sqlite.database.sqlite.SQLiteDatabase;

import java.security.PublicKey;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.pageview.PageInfo;
import app.pageview.PageItem;
import com.ralrelix.domain.AbstractDRMHelper;

import app.codec.Base64Codec;
import app.drm.CryptoUtils;
import app.drm.DrmClient;
import app.rights.AgentDatabase;

/**
 * The DRM agent's helpers, by kind. 7: the Domain table of the agent database (the domain the
 * device joined and when it last checked in; value holds the agent, then the bean's last-used
 * Date). 10: the device's registration on the DRM server (domain, device id). 11: the pages of a
 * page book from its OPF. As a file-browser
 * row it holds the File (file) and its thumbnail Bitmap (bitmap).
 */
public final class OpfParser {
    public final int kind;
    public Object value;
    public Object database;
    public String domain;
    public String deviceId;
    public Object file;
    public Object bitmap;

    public OpfParser(int kind) {
        this.kind = kind;
        if (kind == 7) {
            SQLiteDatabase db = AgentDatabase.getDatabase();
            db.execSQL("create table if not exists Domain(domain varchar(200) primary key, updateTime long)");
            this.database = db;
        }
    }

    public OpfParser(AbstractDRMHelper drmHelper, int kind) {
        this.kind = kind;
        this.value = drmHelper;
    }

    /**
     * Kind 11: the page of a page book that the OPF manifest item navId (its href, as the callers
     * pass the metadata's navItems, or its id) names: its image (the item's
     * href under basePath) and its links, the manifest items that the item's media-overlay names
     * (audio and video of the page). The item frames the whole page: its size and bounds are
     * the image's, in the page units that the renderers read. Null when the manifest has no
     * such item or it links nothing (a page without media has no item).
     */
    public List<PageItem> parse(String basePath, String navId, Document opf) {
        Element item = findItem(opf, navId);
        if (item == null) {
            return null;
        }
        PageItem page = new PageItem();
        page.imagePath = basePath + item.getAttribute("href");
        page.links = new ArrayList<PageInfo>();
        for (String ref : item.getAttribute("media-overlay").split(" ")) {
            Element linked = ref.isEmpty() ? null : findItem(opf, ref);
            if (linked != null) {
                page.links.add(new PageInfo(linked.getAttribute("media-type"), basePath + linked.getAttribute("href"), ref));
            }
        }
        if (page.links.isEmpty()) {
            return null;
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page.imagePath, size);
        page.width = Math.max(size.outWidth, 0);
        page.height = Math.max(size.outHeight, 0);
        page.bounds = new RectF(0, 0, page.width, page.height);
        List<PageItem> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }

    private static Element findItem(Document opf, String id) {
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        if (items.getLength() == 0) {
            items = opf.getElementsByTagName("item");
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element element = (Element) items.item(i);
            if (id.equals(element.getAttribute("id")) || id.equals(element.getAttribute("href"))) {
                return element;
            }
        }
        return null;
    }

    public OpfParser(String domain, String deviceId, int kind) {
        this.kind = kind;
        this.domain = domain;
        this.deviceId = deviceId;
    }

    /** The Domain row, its value the Date it was last used, or null. */
    public OpfParser findDomain(String domain) {
        Cursor cursor = ((SQLiteDatabase) database).query("Domain", new String[]{"updateTime"}, "domain=?",
                new String[]{domain}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            OpfParser bean = new OpfParser(domain, null, 7);
            bean.value = new Date(cursor.getLong(0));
            return bean;
        } finally {
            cursor.close();
        }
    }

    public void insertDomain(String domain, Date date) {
        ContentValues values = new ContentValues();
        values.put("domain", domain);
        values.put("updateTime", date.getTime());
        ((SQLiteDatabase) database).insert("Domain", null, values);
    }

    public void updateDomain(OpfParser bean) {
        ContentValues values = new ContentValues();
        values.put("updateTime", ((Date) bean.value).getTime());
        ((SQLiteDatabase) database).update("Domain", values, "domain=?", new String[]{bean.domain});
    }

    /** The device as the DRM server knows it (responseCode, responseBody). */
    public HashMap fetchDevice(DrmAgent agent) throws Exception {
        PublicKey riPublicKey = CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(agent.getRiKeyPath()));
        long timestamp = System.currentTimeMillis() / 1000;
        byte[] messageDigest = agent.getMessageDigest(CryptoUtils.sha256(new StringBuffer("/drm/domains/")
                .append(domain).append("/devices/").append(deviceId).append("||").append(timestamp).toString()));
        if (messageDigest == null) {
            // Not signed: the check cannot be made (as DrmAgent.getDevices).
            throw new Exception("N001");
        }
        return new DrmClient(agent.getDrmInfo().serverUrl, agent.getDrmInfo().apiKey)
                .getDevice(domain, deviceId, riPublicKey, timestamp, new String(Base64Codec.encode(messageDigest)));
    }

    /** The device's registration, or null when the server no longer has it or cannot be asked. */
    public HashMap fetchRegistration(DrmAgent agent) {
        try {
            HashMap result = fetchDevice(agent);
            return result != null && "200".equals(result.get("responseCode")) ? result : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static OpfParser instance;

    /** The one notifier that app.reader.TimeoutThread calls when a screen's start thread ends. */
    public static synchronized OpfParser getInstance() {
        if (instance == null) {
            instance = new OpfParser(0);
        }
        return instance;
    }

    /**
     * Each screen (readers, store, thumbnails) starts a TimeoutThread at the end of onCreate, which
     * ends here. What the first build ran at this point cannot be told from its callers, so nothing
     * is done yet.
     */
    public void onThreadFinished() {
    }
}
