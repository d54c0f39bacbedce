/*
 * Keeps a local SQLite store of per-user assets and their formats, the page download queue, EPUB
 * CFI annotations and bookmarks, pen marks and memos, asset bookmarks, reading progress and
 * statistics, tags, entrance and area lookups, users, sync markers and sync timestamps. An
 * instance is built with a table type from 1 to 26. The constructor takes the shared database from
 * DatabaseProvider and creates that one table if it is absent, while the instance methods read and
 * write whatever table they name, so that table must already exist. Static *FromCursor helpers
 * turn the current cursor row into a domain object, and the find and load methods wrap them;
 * insert and update methods fill ContentValues from the same objects using the same
 * column-to-field pairings. Synced tables can hold several rows for one logical item, and many
 * finders order by syncUpdateTime descending so the newest row decides.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrelix.Collect;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ContentEntry;
import com.ralrelix.domain.ContentItem;
import com.ralrelix.domain.DPage;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EditRecord;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EventLog;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.SessionInfo;
import com.ralrelix.domain.Marquee;
import com.ralrelix.domain.NamePair;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.ReadingRecord;
import com.ralrelix.domain.ReadingTotal;
import com.ralrelix.domain.ResourceType;
import com.ralrelix.domain.DomainConfig;
import com.ralrelix.domain.TextTriplet;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.vo.CommonUtils;
import com.jaltetix.cert.manager.HostData;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.sqlite.database.sqlite.SQLiteConstraintException;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteStatement;

import codec.ByteEncryptor;
import database.DatabaseProvider;
import model.Annotation;
import pen.PenMark;
import pen.PenMode;
import com.google.gson.Gson;
import app.sort.ItemComparator;

/**
 * Every instance method works through the db field, while the static helpers need only a cursor
 * already positioned on a row. The instance methods are not tied to tableType: any instance can
 * reach any table that has been created.
 */
public final class SyncDatabase {
    /**
     * Chosen once in the constructor to pick the table to create. loadAllRecords reads
     * ReadingTotal when it is 18 and User otherwise; loadEntrances reads Entrance when it is 9 and
     * Libtype otherwise.
     */
    public final int tableType;
    /**
     * The database that the provider uses as its underlying data store
     */
    public SQLiteDatabase db;

    /**
     * Each numbered case gets the same database from DatabaseProvider and runs CREATE TABLE IF NOT
     * EXISTS. Building an instance twice is therefore harmless, and an existing table's columns
     * are never changed. A tableType outside 1 to 26 falls to default and leaves db null, so any
     * later query through that instance throws NullPointerException. Synced tables end with the
     * same five columns: syncObjectId, syncCreateTime, syncUpdateTime, syncTime and syncStatus.
     * syncStatus defaults to the text of AccountStatus.ACTIVE.
     */
    public SyncDatabase(int tableType) {
        this.tableType = tableType;
        switch (this.tableType) {
            case 1:
                db = DatabaseProvider.getDatabase();
                // theKey is the primary key, so there is at most one row per key.
                // insertCloudSyncTime cannot replace an existing row, because the constraint error
                // is swallowed; updateCloudSyncTime changes the value instead.
                db.execSQL("create table if not exists CloudSyncTime(theKey varchar(200),timeValue long default 0,primary key(theKey));");
                break;
            case 2:
                db = DatabaseProvider.getDatabase();
                db.execSQL("create table if not exists Area(cid varchar(20),codeName varchar(20),sort INTEGER,primary key(cid));");
                break;
            case 3:
                db = DatabaseProvider.getDatabase();
                // bookmarkSerialId is declared INTEGER and named as the primary key, which makes
                // it SQLite's rowid alias: insert assigns it and returns it. Nothing stops several
                // rows from sharing assetSerialId and itemId. findBookmarkedItemIds and
                // findAssetBookmark let the newest row by syncUpdateTime stand for the item.
                db.execSQL("create table if not exists AssetBookmark(bookmarkSerialId INTEGER,"
                        + "assetSerialId Integer not null, "
                        + "itemId varchar(200) not null,"
                        + "bookmarkText varchar(200),"
                        + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(bookmarkSerialId),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 4:
                db = DatabaseProvider.getDatabase();
                // serialId is the rowid alias, and insertAsset returns it as the new asset's key.
                // downloadEpubStatus and downloadHejStatus start at -1 unless insertAsset sets
                // them to 0 for a format that is present. expireDateHash stores the digest from
                // expireDateHash(), and assetsFromCursor checks it before trusting expireDate.
                // status holds the value the expireAssets and markAssets methods compare and
                // rewrite.
                db.execSQL("create table if not exists Asset(serialId INTEGER, "
                        + "userId varchar(200) not null, "
                        + "vendor varchar(200) not null,"
                        + "uuid varchar(200) not null, "
                        + "id varchar(200) not null, "
                        + "type varchar(200)," + "title varchar(200)," + "author varchar(200)," + "coverUrl varchar(200)," + "coverSizeW varchar(200)," + "coverSizeH varchar(200)," + "publishDate varchar(200)," + "startDate long," + "expireDate long," + "expireDateHash varchar(255),"
                        + "renewDay int,"
                        + "refType varchar(200),"
                        + "refId varchar(200),"
                        + "publisher varchar(200),"
                        + "ralrelixType varchar(100)," + "ecourseOpen int default 0," + "downloadEpubStatus int(20) default -1," + "downloadHejStatus int(20) default -1," + "status int default 0,"
                        + "contentServer varchar(200)," + "contentType int default 0," + "allowGBConvert varchar(100) default 'Y'," + "allowTTS varchar(100) default 'N'," + "isMedia varchar(100) default 'N',"
                        + "epubLayout varchar(100) ," + "ownerCode varchar(200)," + "ownerName varchar(200)," + "categoryCode varchar(200)," + "categoryName varchar(200)," + "readingId varchar(200)," + "readingType varchar(200),"
                        + "primary key(serialId));");
                break;
            case 5:
                db = DatabaseProvider.getDatabase();
                // The key includes isNewFile, so one asset and mimetype can have two rows, one for
                // each isNewFile value. updateAssetFormat and the update fallback in
                // saveAssetFormat match on asset and mimetype only, so they change both rows.
                db.execSQL("create table if not exists AssetFormat("
                        + "assetSerialId Integer not null, "
                        + "mimetype varchar(200) not null," + "size Integer default 0," + "downloadedItem Integer default 0, " + "totalItemOrSize Integer default 0, " + "isNewFile Integer default 0," + "lastReadTime long default 0,"
                        + "primary key(assetSerialId, mimetype, isNewFile),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 6:
                db = DatabaseProvider.getDatabase();
                // Keeps one row per tag change instead of one per tag. findActiveTagIds orders
                // rows by syncUpdateTime descending and lets the first row seen for each tagId
                // decide whether that tag counts.
                db.execSQL("create table if not exists AssetTag ("
                        + "assetTagSerialId INTEGER,"
                        + "vendor varchar(200) not null,"
                        + "userId varchar(200) not null, "
                        + "brn varchar(200) not null,"
                        + "tagId INTEGER,"
                        + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(assetTagSerialId));");
                break;
            case 7:
                db = DatabaseProvider.getDatabase();
                // The key is vendor, userId and uuid. insertCollect uses insert, which reports a
                // duplicate key by returning -1 rather than throwing, so a second save of the same
                // item is dropped silently.
                db.execSQL("create table if not exists Collect("
                        + "vendor varchar(100), uuid varchar(100), userId varchar(100), coverUrl varchar(200), title varchar(200),"
                        + " brn varchar(100), type varchar(50), coverSizeW int,"
                        + "coverSizeH int,"
                        + "collectedDate long,"
                        + "epubFormatString varchar(200),"
                        + "nonepubFormatString varchar(200),"
                        + "primary key (vendor, userId, uuid));");
                break;
            case 8:
                db = DatabaseProvider.getDatabase();
                // There is no primary key, so the same page can be queued twice. nextPendingDPage
                // orders by assetSeq and then pageSeq, and it ignores rows whose requestCount is
                // above 3. isEpub is written as a boolean and read back as 1 or 0.
                db.execSQL("create table if not exists DPage(userId varchar(200),"
                        + "vendor varchar(200),"
                        + "assetId varchar(100), assetSeq int(100), pageId varchar(100), pageSeq int(100)," + "dPageType varchar(200)," + "mediaType varchar(200)," + "assetSerialId varchar(200),"
                        + " isEpub int(100) default 0, "
                        + "requestCount int(100) default 0, "
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 9:
                db = DatabaseProvider.getDatabase();
                // One row per vendor. colibs holds the chapterList pairs as text of the form
                // first,second; and entranceFromCursor splits it back. disable is text, and
                // loadEntrances joins only rows whose value is '0'.
                db.execSQL("create table if not exists Entrance("
                        + "vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50)," + "sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),"
                        + "ralrelixType varchar(200), "
                        + " disable varchar(10) default '0', "
                        + "loginAPI varchar(200), "
                        + "loginRequire varchar(50) default '0',"
                        + "serviceEndpoint varchar(200), " + "assetType varchar(50), " + "serviceVersion varchar(200),"
                        + "colibs varchar(300), "
                        + "areaStr varchar(200), " + "isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
                break;
            case 10:
                db = DatabaseProvider.getDatabase();
                // Each event is one row keyed by a rowid-alias eventSerialId. Duplicate eventUUID
                // values are not prevented by the schema.
                db.execSQL("create table if not exists EventLog("
                        + "eventSerialId INTEGER,"
                        + "eventUUID varchar(200) not null, "
                        + "vendor varchar(200) not null,"
                        + "uid varchar(200) not null,"
                        + "brn varchar(200) not null,"
                        + "assetUUID varchar(200) not null,"
                        + "mediaType int default 0,"
                        + "eventType varchar(200) not null,"
                        + "parentUUID varchar(200),"
                        + "startTime long default 0,"
                        + "endTime long default 0,"
                        + "tag varchar(200),"
                        + "globalPages int default 0,"
                        + "globalRangeStart double default 0,"
                        + "globalRangeEnd double default 0,"
                        + "localPages int default 0,"
                        + "localRangeStart double default 0,"
                        + "localRangeEnd double default 0,"
                        + "spineIndex int default 0," + "refId varchar(200)," + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(eventSerialId));");
                break;
            case 11:
                db = DatabaseProvider.getDatabase();
                // Lookup rows keyed by id. loadEntrances joins them with MultiLibtype for a
                // per-language description, ordered as the join returns them.
                db.execSQL("create table if not exists Libtype(id varchar(20),libType varchar(20),appCode varchar(20),description varchar(100),sort INTEGER,primary key(id));");
                break;
            case 12:
                db = DatabaseProvider.getDatabase();
                // checked is stored as an integer. marqueeFromCursor reads 1 as checked, and
                // markMarqueeChecked writes 1.
                db.execSQL("create table if not exists Marquee(uuid varchar(200),vendor varchar(50),msg varchar(20),action varchar(50),value varchar(100),publishDate varchar(100),checked INTEGER default 0," + "userMessage varchar(200), internalMessage varchar(200), code INTEGER, traceSn varchar(200), primary key(uuid));");
                break;
            case 13:
                db = DatabaseProvider.getDatabase();
                // The key is cid plus language, so each area has at most one localised name per
                // language. findAreas joins on both.
                db.execSQL("create table if not exists MultiArea(cid varchar(20),language varchar(20) not null,multiCodeName varchar(20),primary key(cid, language));");
                break;
            case 14:
                db = DatabaseProvider.getDatabase();
                // The key is vendor plus language. loadEntrances and findEntranceWithMulti take
                // multiHelp and multiDescription from here in place of Entrance's help and
                // description.
                db.execSQL("create table if not exists MultiEntrance(vendor varchar(200) not null,language varchar(30) not null,multiHelp varchar(200), multiDescription varchar(200),primary key(vendor, language));");
                break;
            case 15:
                db = DatabaseProvider.getDatabase();
                // The key is id plus language. libTypeFromCursor reads multiDescription from this
                // table through the join.
                db.execSQL("create table if not exists MultiLibtype(id varchar(20),language varchar(20) not null, multiDescription varchar(100),primary key(id, language));");
                break;
            case 16:
                db = DatabaseProvider.getDatabase();
                // Several progress rows can exist per asset. findLatestReadingProgress keeps only
                // ACTIVE rows for the given assetType and takes the one with the highest
                // syncUpdateTime.
                db.execSQL("create table if not exists ReadingProgress("
                        + "progressSerialId Integer,"
                        + "assetSerialId varchar(200) not null,"
                        + "itemId varchar(100) ,"
                        + "device varchar(100) not null,"
                        + "assetType varchar(100) not null,"
                        + "position long default 0,"
                        + "progress float default 0,"
                        + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(progressSerialId),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 17:
                db = DatabaseProvider.getDatabase();
                // uuid is a text primary key and is not generated, so insertReadingRecord must
                // supply a unique uuid. A duplicate fails the insert and is swallowed.
                db.execSQL("create table if not exists ReadingRecord("
                        + "uuid varchar(200) not null,"
                        + "assetSerialId Integer not null, "
                        + "vendor varchar(200), "
                        + "ownerCode varchar(200), "
                        + "userId varchar(200), "
                        + "type varchar(200), "
                        + "assetUUID varchar(200), "
                        + "categoryName varchar(200), "
                        + "brn varchar(100), "
                        + "refId varchar(200), "
                        + "startDate long, "
                        + "os varchar(100), "
                        + "platform varchar(100), "
                        + "year int, "
                        + "month int, "
                        + "date int, "
                        + "hour int, "
                        + "duration int, "
                        + "readingId varchar(200), "
                        + "readingType varchar(200), "
                        + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(uuid),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                new Gson();
                break;
            case 18:
                db = DatabaseProvider.getDatabase();
                // serialId is the rowid alias, so insertReadingTotal leaves it out and SQLite
                // assigns it. updateReadingTotal then finds the row by that id.
                db.execSQL("create table if not exists ReadingTotal("
                        + "serialId INTEGER,"
                        + "vendor varchar(200), "
                        + "library varchar(200), "
                        + "ownerCode varchar(200), "
                        + "userId varchar(200), "
                        + "totals long, "
                        + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(serialId));");
                new Gson();
                break;
            case 19: // SyncData
                db = DatabaseProvider.getDatabase();
                // Each row records one edit: the user, vendor, brn and itemId it concerns, its
                // type and status, and updateTime. findSyncData looks rows up by those keys,
                // restricted to one type.
                db.execSQL("create table if not exists SyncData (" + "serialId INTEGER," + "userId varchar(200) not null," + "vendor varchar(200) not null," + "brn varchar(200) not null," + "itemId varchar(200),"
                        + "type varchar(200)," + "status varchar(200)," + "updateTime long default 0," + "primary key(serialId));");
                break;
            case 20:
                db = DatabaseProvider.getDatabase();
                // Each tag change is a row with its own syncStatus. findTags returns only rows
                // that are currently ACTIVE and does not collapse repeated rows.
                db.execSQL("create table if not exists Tag ("
                        + "tagSerialId INTEGER,"
                        + "userId varchar(200) not null,"
                        + "vendor varchar(200) not null,"
                        + "tag varchar(200),"
                        + "color INTEGER,"
                        + "syncObjectId varchar(200),"
                        + "syncCreateTime long default 0,"
                        + "syncUpdateTime long default 0,"
                        + "syncTime long default 0,"
                        + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',"
                        + "primary key(tagSerialId)" + ");");
                break;
            case 21:
                db = DatabaseProvider.getDatabase();
                // The key is (userId, vendor). domainId is not null, so an insertUser call whose
                // domainId is null fails, and that failure is caught there.
                db.execSQL("create table if not exists User("
                        + "account varchar(200) not null, "
                        + "userId varchar(200) not null, "
                        + "serialId varchar(200),"
                        + "password varchar(200), "
                        + "vendor varchar(200), "
                        + "email varchar(200), "
                        + "ralrelixType varchar(100)," + "colibId varchar(100)," + "isLogin int default 0," + "domainId varchar(200) not null, " + "primary key(userId, vendor));");
                break;
            case 22:
                db = DatabaseProvider.getDatabase();
                // A note is found by asset, item and cfi, and its syncStatus is set independently
                // of other rows. Several rows may share a cfi; findEpubCfiAnnotations keeps the
                // newest one per cfi.
                db.execSQL("create table if not exists EpubCFIAnnotation("
                        + "cfiAnnoSerialId Integer,"
                        + "assetSerialId Integer not null, "
                        + "itemId varchar(100) not null,"
                        + "cfi varchar(100) not null," + "text text not null," + "notes text null," + "color text null,"
                        + "syncObjectId varchar(200)," + "syncCreateTime long default 0," + "syncUpdateTime long default 0," + "syncTime long default 0," + "syncStatus varchar(100) default '" + AccountStatus.ACTIVE
                        + "'," + "primary key(cfiAnnoSerialId),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 23:
                db = DatabaseProvider.getDatabase();
                // cfiBookmarkSerialId is the rowid alias. Rows sharing asset, item and cfi are
                // resolved newest-first by findLatestEpubCfiBookmark and loadBookmarks.
                db.execSQL("create table if not exists EpubCFIBookmark("
                        + "cfiBookmarkSerialId Integer,"
                        + "assetSerialId Integer not null, "
                        + "itemId varchar(100) not null,"
                        + "cfi varchar(100) not null," + "syncObjectId varchar(200)," + "syncCreateTime long default 0," + "syncUpdateTime long default 0," + "syncTime long default 0," + "syncStatus varchar(100) default '"
                        + AccountStatus.ACTIVE + "'," + "primary key(cfiBookmarkSerialId),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 24:
                db = DatabaseProvider.getDatabase();
                // pageNumber is left out of the key, so one layout (item, small ncx, screen size,
                // font size and font name) stores exactly one page number. insertEpubExSmallNcx
                // returns false when that layout already exists.
                db.execSQL("create table if not exists EpubExSmallNcx("
                        + "assetSerialId Integer not null, "
                        + "itemId varchar(100) not null,"
                        + "smallNcx varchar(100) not null,"
                        + "screenWidth int default 0,"
                        + "screenHeight int default 0,"
                        + "fontSize int default 0,"
                        + "pageNumber int default 0,"
                        + "fontName varchar(100) default 'default',"
                        + "primary key(assetSerialId,itemId,smallNcx,screenWidth,screenHeight,fontSize,fontName),"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 25:
                db = DatabaseProvider.getDatabase();
                // point holds the serialised stroke that penMarkFromCursor parses. penStyle is
                // compared with PenMode.STRAIGHT.value to choose the PenMark constructor mode.
                db.execSQL("create table if not exists PenMark("
                        + "penMarkSerialId INTEGER,"
                        + "assetSerialId Integer not null,"
                        + "itemId varchar(100) not null,"
                        + "penUuid varchar(200) not null,"
                        + "pageWidth int(100) not null,"
                        + "pageHeight int(100) not null,"
                        + "penSize float(100) default 3," + "penColor int(100) default 0," + "penAlpha float(1) default 1," + "point text not null,"
                        + "penStyle int not null,"
                        + "syncObjectId varchar(200)," + "syncCreateTime long default 0," + "syncUpdateTime long default 0," + "syncTime long default 0," + "syncStatus varchar(100) default '"
                        + AccountStatus.ACTIVE + "'," + "primary key(penMarkSerialId)"
                        + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            case 26:
                db = DatabaseProvider.getDatabase();
                // point and memoStyle are required. memoUuid is what findPenMemos uses to keep
                // only the newest row of each memo.
                db.execSQL("create table if not exists PenMemo("
                        + "memoSerialId Integer ,"
                        + "assetSerialId Integer not null,"
                        + "itemId varchar(100) not null,"
                        + "memoUuid varchar(200),"
                        + "pageWidth int(100) not null,"
                        + "pageHeight int(100) not null,"
                        + "memoText text,"
                        + "point text not null," + "memoStyle varchar(100) not null," + "syncObjectId varchar(200)," + "syncCreateTime long default 0," + "syncUpdateTime long default 0," + "syncTime long default 0," + "syncStatus varchar(100) default '"
                        + AccountStatus.ACTIVE + "'," + "primary key(memoSerialId)"
                        + ",FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            default:
                break;
        }
    }

    /**
     * Reads by position, so the cursor's columns must follow the projection in nextPendingDPage.
     * Positions 0 to 3 are userId, vendor, assetId and pageId, 5 is mediaType and 6 is
     * assetSerialId. Position 4 (dPageType) is resolved by the caller into type, and position 7
     * (assetSeq) is not used. isEpub is true only when position 8 reads as the text "1".
     */
    public static DPage pageFromCursor(Cursor cursor, ResourceType type) {
        DPage p = new DPage(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(5),
                cursor.getString(6),
                type,
                cursor.getString(8).equals("1"));

        p.requestCount = cursor.getInt(9);
        return p;
    }

    /**
     * Builds a 32-character lowercase hex MD5 string that binds an expire date to one user, vendor
     * and asset. insertAsset and updateAsset store it, and assetsFromCursor recomputes it to check
     * the stored date. Callers pass only non-zero dates.
     */
    public static String expireDateHash(String userId, String vendor, String uuid, String expireDate) {
        String result = "";
        try {
            // Interleaves the first three characters of expireDate with the ids. For example,
            // expireDate "12345" gives "1" + userId + "2" + vendor + "3" + uuid + "45". A date
            // shorter than three characters throws here, the exception is caught, and the method
            // returns "".
            String encryptKey = expireDate.substring(0, 1) + userId + expireDate.substring(1, 2) + vendor + expireDate.substring(2, 3) + uuid + expireDate.substring(3);
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            // A fixed suffix is appended before hashing, so the digest cannot be reproduced from
            // the ids and date alone.
            localMessageDigest.update((encryptKey + "REPLACE_WITH_EXPIRE_DATE_SALT").getBytes());
            byte[] localObject = localMessageDigest.digest();
            for (int i = 0; i < localObject.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255. Adding 256 forces exactly
                // three hex digits, and substring(1) drops the leading 1, which keeps a leading
                // zero. For example, byte 0x0a gives 266, then "10a", then "0a"; byte -1 gives
                // 255, then 511, then "1ff", then "ff".
                int j = localObject[i] & 0xFF;
                j += 256;
                String str = Integer.toString(j, 16);
                result += str.substring(1);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

    /**
     * The ContentEntry constructor takes assetSerialId and itemId. id carries bookmarkSerialId and
     * mimeType carries bookmarkText. insertAssetBookmark writes the same row from title, href and
     * mimeType, and updateAssetBookmark from mimeType and id.
     */
    public static ContentEntry assetBookmarkFromCursor(Cursor cursor) {
        String assetSerialId = cursor.getString(cursor.getColumnIndex("assetSerialId"));
        String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        ContentEntry bookmark = new ContentEntry(assetSerialId, itemId);
        bookmark.id = cursor.getString(cursor.getColumnIndex("bookmarkSerialId"));
        bookmark.mimeType = cursor.getString(cursor.getColumnIndex("bookmarkText"));
        bookmark.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        bookmark.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        bookmark.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        bookmark.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        bookmark.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return bookmark;
    }

    /**
     * Chooses which of an asset's mimetypes to record for download and returns them mapped to
     * their sizes. An lpf+zip key is returned alone. Otherwise the result holds at most one
     * epub+zip key and at most one key of the chosen hej family. The input map is not changed, and
     * an empty input gives an empty result.
     */
    public static HashMap selectFormatsForDownload(HashMap<String, Long> formats) {
        HashMap<String, Long> formatsInDb = new HashMap<>();
        Iterator localIterator = formats.keySet().iterator();
        String str = "";
        // Joins every key into one string so that the family checks below see all formats at once.
        // For example, keys application/epub+zip and application/phej+zip give
        // "application/epub+zip;application/phej+zip;".
        while (localIterator.hasNext()) {
            String str1 = (String) localIterator.next();
            str = str + str1 + ";";
        }
        String lpfFormat = null;
        String str4;
        String str2;
        if (str.contains("epub+zip")) {
            str4 = "epub+zip";
        } else {
            str4 = null;
        }
        // Only one non-EPUB family is chosen, in the order phej, then hej, then lowhej, by the
        // first test that matches anywhere in the joined string. For example, with both a phej+
        // key and a hej+ key present, str2 becomes "phej" and hej keys are not returned.
        if ((str.contains("phej+")) || (str.contains("/phej"))) {
            str2 = "phej";
        } else if ((str.contains("hej+")) || (str.contains("/hej"))) {
            str2 = "hej";
        } else if ((str.contains("lowhej+")) || (str.contains("/lowhej"))) {
            str2 = "lowhej";
        } else {
            str2 = null;
        }
        String epubFormat = null;
        String nonepubFormat = null;
        // HashMap iteration order is unspecified. When two keys qualify for the same slot, which
        // one becomes epubFormat or nonepubFormat is not fixed. Later lpf+zip keys overwrite
        // earlier ones in lpfFormat.
        for (String key : formats.keySet()) {
            if (key.contains("epub+zip")) {
                if ((epubFormat == null) && (str4 != null) && (key.contains(str4))) {
                    epubFormat = key;
                }
                continue;
            }
            if (key.contains("lpf+zip")) {
                lpfFormat = key;
                continue;
            }
            if ((nonepubFormat == null) && (str2 != null) && ((key.contains(str2.concat("+"))) || (key.contains("/".concat(str2))))) {
                nonepubFormat = key;
            }
        }
        // Any lpf+zip key replaces the whole selection, even when EPUB or hej formats were also
        // found.
        if (lpfFormat != null) {
            formatsInDb.put(lpfFormat, formats.get(lpfFormat));
            return formatsInDb;
        }
        if (epubFormat != null) {
            formatsInDb.put(epubFormat, formats.get(epubFormat));
        }
        if (nonepubFormat != null) {
            formatsInDb.put(nonepubFormat, formats.get(nonepubFormat));
        }
        return formatsInDb;
    }

    /**
     * Fills ContentItem fields with AssetTag columns: name is assetTagSerialId, checksum is
     * vendor, url is userId, sizeText is brn and note is tagId. updateAssetTag writes them back
     * with the same pairing, so the two must change together.
     */
    public static ContentItem assetTagFromCursor(Cursor cursor) {
        ContentItem tag = new ContentItem();
        tag.name = cursor.getString(cursor.getColumnIndex("assetTagSerialId"));
        tag.checksum = cursor.getString(cursor.getColumnIndex("vendor"));
        tag.url = cursor.getString(cursor.getColumnIndex("userId"));
        tag.sizeText = cursor.getString(cursor.getColumnIndex("brn"));
        tag.note = cursor.getString(cursor.getColumnIndex("tagId"));
        tag.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        tag.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        tag.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        tag.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        tag.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return tag;
    }

    /**
     * Applies the same rules as selectFormatsForDownload without the lpf+zip override. It gives
     * one epub+zip key and one key of the first hej family found, in the order phej, hej, lowhej.
     * insertCollect uses the result to decide which mimetypes it stores.
     */
    public static HashMap selectFormatsForCollect(HashMap<String, Long> formats) {
        HashMap<String, Long> availableFormats = new HashMap<>();
        Iterator localIterator = formats.keySet().iterator();
        String str = "";
        while (localIterator.hasNext()) {
            String str1 = (String) localIterator.next();
            str = str + str1 + ";";
        }
        String str4;
        String str2;
        if (str.contains("epub+zip"))
            str4 = "epub+zip";
        else
            str4 = null;
        if ((str.contains("phej+")) || (str.contains("/phej")))
            str2 = "phej";
        else if ((str.contains("hej+")) || (str.contains("/hej")))
            str2 = "hej";
        else if ((str.contains("lowhej+")) || (str.contains("/lowhej")))
            str2 = "lowhej";
        else
            str2 = null;
        String epubFormat = null;
        String nonepubFormat = null;
        // Each key is added as soon as it qualifies, and the epubFormat and nonepubFormat markers
        // stop a second key of the same kind. For example, {application/epub+zip,
        // application/hej+zip, text/plain} gives the first two.
        for (String key : formats.keySet()) {
            if (key.contains("epub+zip")) {
                if ((epubFormat == null) && (str4 != null) && (key.contains(str4))) {
                    availableFormats.put(key, formats.get(key));
                    epubFormat = key;
                }
                continue;
            }
            if ((nonepubFormat == null) && (str2 != null) && ((key.contains(str2.concat("+"))) || (key.contains("/".concat(str2))))) {
                availableFormats.put(key, formats.get(key));
                nonepubFormat = key;
            }
        }
        return availableFormats;
    }

    /**
     * ReadingProgress is built from assetSerialId, the AssetType that matches the stored assetType
     * text, and device. The other columns are then set field by field. position is read as a long
     * and progress as a float, matching what insertReadingProgress writes.
     */
    public static ReadingProgress progressFromCursor(Cursor cursor) {
        String progressSerialId = cursor.getString(cursor.getColumnIndex("progressSerialId"));
        String assetSerialId = cursor.getString(cursor.getColumnIndex("assetSerialId"));
        String assetType = cursor.getString(cursor.getColumnIndex("assetType"));
        ReadingProgress progress = new ReadingProgress(assetSerialId, AssetType.getAssetType(assetType), cursor.getString(cursor.getColumnIndex("device")));
        progress.progressSerialId = progressSerialId;
        progress.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        progress.position = cursor.getLong(cursor.getColumnIndex("position"));
        progress.progress = cursor.getFloat(cursor.getColumnIndex("progress"));
        progress.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        progress.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        progress.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        progress.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        progress.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return progress;
    }

    /**
     * Maps each ReadingRecord column to its setter by name. syncStatus text becomes an
     * AccountStatus through AccountStatus.getStatus.
     */
    public static ReadingRecord readingRecordFromCursor(Cursor cursor) {
        ReadingRecord record = new ReadingRecord();
        record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        record.setAssetSerialId(cursor.getString(cursor.getColumnIndex("assetSerialId")));
        record.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        record.setOwnerCode(cursor.getString(cursor.getColumnIndex("ownerCode")));
        record.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        record.setType(cursor.getString(cursor.getColumnIndex("type")));
        record.setAssetUUID(cursor.getString(cursor.getColumnIndex("assetUUID")));
        record.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
        record.setBrn(cursor.getString(cursor.getColumnIndex("brn")));
        record.setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")));
        record.setOs(cursor.getString(cursor.getColumnIndex("os")));
        record.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
        record.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        record.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
        record.setDate(cursor.getInt(cursor.getColumnIndex("date")));
        record.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
        record.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        record.setReadingId(cursor.getString(cursor.getColumnIndex("readingId")));
        record.setReadingType(cursor.getString(cursor.getColumnIndex("readingType")));
        record.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        record.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        record.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        record.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        record.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return record;
    }

    /**
     * Reads serialId as text, while insertReadingTotal never writes it. The value comes from the
     * rowid alias and is what updateReadingTotal uses as its key.
     */
    public static ReadingTotal readingTotalFromCursor(Cursor cursor) {
        ReadingTotal total = new ReadingTotal();
        total.setSerialId(cursor.getString(cursor.getColumnIndex("serialId")));
        total.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        total.setLibrary(cursor.getString(cursor.getColumnIndex("library")));
        total.setOwnerCode(cursor.getString(cursor.getColumnIndex("ownerCode")));
        total.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        total.setTotals(cursor.getLong(cursor.getColumnIndex("totals")));
        total.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        total.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        total.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        total.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        total.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return total;
    }

    /**
     * SyncData rows carry no sync tail columns. updateTime is read as a long into
     * EditRecord.updateTime.
     */
    public static EditRecord syncDataFromCursor(Cursor cursor) {
        EditRecord edit = new EditRecord();
        edit.serialId = cursor.getString(cursor.getColumnIndex("serialId"));
        edit.userId = cursor.getString(cursor.getColumnIndex("userId"));
        edit.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
        edit.brn = cursor.getString(cursor.getColumnIndex("brn"));
        edit.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        edit.type = cursor.getString(cursor.getColumnIndex("type"));
        edit.status = cursor.getString(cursor.getColumnIndex("status"));
        edit.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        return edit;
    }

    /**
     * Fills DomainConfig fields with Tag columns: appId is tagSerialId, channel is userId,
     * domainName is vendor, secret is the tag text and timeout is color.
     */
    public static DomainConfig tagFromCursor(Cursor cursor) {
        DomainConfig tag = new DomainConfig();
        tag.appId = cursor.getString(cursor.getColumnIndex("tagSerialId"));
        tag.channel = cursor.getString(cursor.getColumnIndex("userId"));
        tag.domainName = cursor.getString(cursor.getColumnIndex("vendor"));
        tag.secret = cursor.getString(cursor.getColumnIndex("tag"));
        tag.timeout = cursor.getInt(cursor.getColumnIndex("color"));
        tag.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        tag.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        tag.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        tag.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        tag.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return tag;
    }

    /**
     * notes and color may be null in the schema, and they pass through unchanged. cfiAnnoSerialId
     * is read as text.
     */
    public static EpubCFIAnnotation annotationFromCursor(Cursor cursor) {
        EpubCFIAnnotation annotation = new EpubCFIAnnotation();
        annotation.setCfiAnnoSerialId(cursor.getString(cursor.getColumnIndex("cfiAnnoSerialId")));
        annotation.setAssetSerialId(cursor.getString(cursor.getColumnIndex("assetSerialId")));
        annotation.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
        annotation.setColor(cursor.getString(cursor.getColumnIndex("color")));
        annotation.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        annotation.setCfi(cursor.getString(cursor.getColumnIndex("cfi")));
        annotation.setText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        annotation.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        annotation.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        annotation.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        annotation.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return annotation;
    }

    /**
     * Carries the row's serial id, which updateEpubCfiBookmark later uses as its key.
     */
    public static EpubCFIBookmark bookmarkFromCursor(Cursor cursor) {
        EpubCFIBookmark bookmark = new EpubCFIBookmark();
        bookmark.setCfiBookmarkSerialId(cursor.getString(cursor.getColumnIndex("cfiBookmarkSerialId")));
        bookmark.setAssetSerialId(cursor.getString(cursor.getColumnIndex("assetSerialId")));
        bookmark.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
        bookmark.setCfi(cursor.getString(cursor.getColumnIndex("cfi")));
        bookmark.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        bookmark.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        bookmark.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        bookmark.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        bookmark.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return bookmark;
    }

    /**
     * Rebuilds a stroke from its stored page size, item, asset, style, paint settings and
     * serialised points.
     */
    public static PenMark penMarkFromCursor(Cursor cursor) {
        String penMarkSerialId = cursor.getString(cursor.getColumnIndex("penMarkSerialId"));
        int pageWidth = cursor.getInt(cursor.getColumnIndex("pageWidth"));
        int pageHeight = cursor.getInt(cursor.getColumnIndex("pageHeight"));
        String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        String assetSerialId = cursor.getString(cursor.getColumnIndex("assetSerialId"));
        PenMark penMark;
        // Only PenMode.STRAIGHT chooses constructor mode 1; every other stored style is read with
        // mode 0.
        if (cursor.getInt(cursor.getColumnIndex("penStyle")) == PenMode.STRAIGHT.value) {
            penMark = new PenMark(pageWidth, pageHeight, itemId, assetSerialId, 1);
        } else {
            penMark = new PenMark(pageWidth, pageHeight, itemId, assetSerialId, 0);
        }
        penMark.penMarkSerialId = penMarkSerialId;
        penMark.setColor(cursor.getInt(cursor.getColumnIndex("penColor")));
        penMark.setPenSize(cursor.getFloat(cursor.getColumnIndex("penSize")));
        penMark.setAlpha(cursor.getFloat(cursor.getColumnIndex("penAlpha")));
        // points are stored as "{x,y};{x,y,pressure};..."
        String[] points = cursor.getString(cursor.getColumnIndex("point")).split(";");
        // Removes the braces and splits each point on commas. For example,
        // "{1.0,2.0};{3.0,4.0,0.5}" gives addPoint(1.0, 2.0) and then addPressurePoint(3.0, 4.0,
        // 0.5). A piece with another count of values is skipped, and a value that is not a number
        // throws NumberFormatException to the caller.
        for (int i = 0; i < points.length; i++) {
            String[] coords = points[i].replace("{", "").replace("}", "").split(",");
            if (coords.length == 2) {
                penMark.addPoint(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));
            } else if (coords.length == 3) {
                penMark.addPressurePoint(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]), Float.parseFloat(coords[2]));
                // Set as soon as any point carries a pressure value, so one pressure point marks
                // the whole mark.
                penMark.deviceType = "eink";
            }
        }
        penMark.penUuid = cursor.getString(cursor.getColumnIndex("penUuid"));
        penMark.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        penMark.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        penMark.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        penMark.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        penMark.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return penMark;
    }

    /**
     * Parses points the same way as penMarkFromCursor but keeps only two-value points, so a
     * pressure value stored for a memo is dropped.
     */
    public static Annotation penMemoFromCursor(Cursor cursor) {
        String memoSerialId = cursor.getString(cursor.getColumnIndex("memoSerialId"));
        int pageWidth = cursor.getInt(cursor.getColumnIndex("pageWidth"));
        int pageHeight = cursor.getInt(cursor.getColumnIndex("pageHeight"));
        String memoUuid = cursor.getString(cursor.getColumnIndex("memoUuid"));
        String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        String assetSerialId = cursor.getString(cursor.getColumnIndex("assetSerialId"));
        Annotation annotation = new Annotation(pageWidth, pageHeight, memoUuid, itemId, assetSerialId);
        annotation.memoSerialId = memoSerialId;
        String[] points = cursor.getString(cursor.getColumnIndex("point")).split(";");
        for (int i = 0; i < points.length; i++) {
            String[] coords = points[i].replace("{", "").replace("}", "").split(",");
            if (coords.length == 2) {
                annotation.addPoint(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));
            }
        }
        annotation.memoText = cursor.getString(cursor.getColumnIndex("memoText"));
        annotation.memoStyle = cursor.getString(cursor.getColumnIndex("memoStyle"));
        annotation.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        annotation.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        annotation.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        annotation.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        annotation.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return annotation;
    }

    /**
     * Returns null, not an empty array, when the text is not a JSON array. Only a valid array
     * gives an array of the same length.
     */
    public static String[] parseJsonStringArray(String json) {
        String[] result = null;
        try {
            JSONArray array = new JSONArray(json);
            result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The brn column is read into Collect's id, the same pairing insertCollect uses when it saves
     * collect.getId().
     */
    public static Collect collectFromCursor(Cursor cursor) {
        Collect collect = new Collect();
        collect.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        collect.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        collect.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        collect.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        collect.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
        collect.setType(cursor.getString(cursor.getColumnIndex("type")));
        collect.setId(cursor.getString(cursor.getColumnIndex("brn")));
        collect.setCoverSizeH(cursor.getInt(cursor.getColumnIndex("coverSizeH")));
        collect.setCoverSizeW(cursor.getInt(cursor.getColumnIndex("coverSizeW")));
        collect.setCollectedDate(cursor.getLong(cursor.getColumnIndex("collectedDate")));
        collect.setEpubFormatString(cursor.getString(cursor.getColumnIndex("epubFormatString")));
        collect.setNonepubFormatString(cursor.getString(cursor.getColumnIndex("nonepubFormatString")));
        return collect;
    }

    /**
     * multiCodeName comes from MultiArea, so the cursor must be the Area–MultiArea join from
     * findAreas. The integer sort column is turned into decimal text in third, for example 3
     * becomes "3".
     */
    public static TextTriplet areaFromCursor(Cursor cursor) {
        TextTriplet area = new TextTriplet();
        area.first = cursor.getString(cursor.getColumnIndex("cid"));
        area.second = cursor.getString(cursor.getColumnIndex("multiCodeName"));
        area.third = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
        return area;
    }

    /**
     * Reverses insertEntrance's column-to-field pairing, for example homepage into contentId and
     * help into seed. Changing one side without the other breaks the round trip. isSelected counts
     * as true for any value above 0.
     */
    public static DrmContent entranceFromCursor(Cursor cursor) {
        DrmContent entr = new DrmContent();
        entr.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        entr.contentId = cursor.getString(cursor.getColumnIndex("homepage"));
        entr.seed = cursor.getString(cursor.getColumnIndex("help"));
        entr.token = cursor.getString(cursor.getColumnIndex("description"));
        entr.licenseUrl = cursor.getString(cursor.getColumnIndex("type"));
        entr.deviceId = cursor.getString(cursor.getColumnIndex("historyLend"));
        entr.sessionId = cursor.getString(cursor.getColumnIndex("loginMethod"));
        entr.userKey = cursor.getString(cursor.getColumnIndex("deviceLimit"));
        entr.accountId = cursor.getString(cursor.getColumnIndex("sort"));
        entr.bookTitle = cursor.getString(cursor.getColumnIndex("longitude"));
        entr.bookAuthor = cursor.getString(cursor.getColumnIndex("latitude"));
        entr.publisherName = cursor.getString(cursor.getColumnIndex("libtype"));
        entr.isbnCode = cursor.getString(cursor.getColumnIndex("ralrelixType"));
        entr.coverUrl = cursor.getString(cursor.getColumnIndex("disable"));
        entr.expireDate = cursor.getString(cursor.getColumnIndex("loginAPI"));
        entr.loginRequired = cursor.getString(cursor.getColumnIndex("loginRequire"));
        entr.status = cursor.getString(cursor.getColumnIndex("serviceEndpoint"));
        entr.copyright = cursor.getString(cursor.getColumnIndex("assetType"));
        entr.rightsInfo = cursor.getString(cursor.getColumnIndex("serviceVersion"));
        entr.loaded = cursor.getInt(cursor.getColumnIndex("isSelected")) > 0;
        entr.locale = cursor.getString(cursor.getColumnIndex("areaStr"));
        entr.state = cursor.getInt(cursor.getColumnIndex("defaultPin"));
        entr.contentCode = cursor.getString(cursor.getColumnIndex("contentServer"));
        entr.retryCount = cursor.getInt(cursor.getColumnIndex("contentType"));
        entr.region = cursor.getString(cursor.getColumnIndex("onlineRead"));
        // colibs are stored as "first,second;first,second;..."
        String colibs = cursor.getString(cursor.getColumnIndex("colibs"));
        ArrayList list = new ArrayList();
        // chapterList is set only when colibs has text, so an entrance saved without pairs keeps
        // the field's default. split drops the trailing empty piece. For example, "a,b;c,d;" gives
        // the pairs (a,b) and (c,d). A pair without a comma makes parts[1] throw
        // ArrayIndexOutOfBoundsException.
        if (colibs != null && colibs.length() > 0) {
            String[] pairs = colibs.split(";");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                if (pair.length() > 0) {
                    String[] parts = pair.split(",");
                    list.add(new NamePair(parts[0], parts[1]));
                }
            }
            entr.chapterList = list;
        }
        return entr;
    }

    /**
     * Matches entranceFromCursor except that seed and token come from MultiEntrance's multiHelp
     * and multiDescription. The cursor must come from the Entrance–MultiEntrance join.
     */
    public static DrmContent entranceWithMultiFromCursor(Cursor cursor) {
        DrmContent entr = new DrmContent();
        entr.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        entr.contentId = cursor.getString(cursor.getColumnIndex("homepage"));
        entr.seed = cursor.getString(cursor.getColumnIndex("multiHelp"));
        entr.token = cursor.getString(cursor.getColumnIndex("multiDescription"));
        entr.licenseUrl = cursor.getString(cursor.getColumnIndex("type"));
        entr.deviceId = cursor.getString(cursor.getColumnIndex("historyLend"));
        entr.sessionId = cursor.getString(cursor.getColumnIndex("loginMethod"));
        entr.userKey = cursor.getString(cursor.getColumnIndex("deviceLimit"));
        entr.accountId = cursor.getString(cursor.getColumnIndex("sort"));
        entr.bookTitle = cursor.getString(cursor.getColumnIndex("longitude"));
        entr.bookAuthor = cursor.getString(cursor.getColumnIndex("latitude"));
        entr.publisherName = cursor.getString(cursor.getColumnIndex("libtype"));
        entr.isbnCode = cursor.getString(cursor.getColumnIndex("ralrelixType"));
        entr.coverUrl = cursor.getString(cursor.getColumnIndex("disable"));
        entr.expireDate = cursor.getString(cursor.getColumnIndex("loginAPI"));
        entr.loginRequired = cursor.getString(cursor.getColumnIndex("loginRequire"));
        entr.status = cursor.getString(cursor.getColumnIndex("serviceEndpoint"));
        entr.copyright = cursor.getString(cursor.getColumnIndex("assetType"));
        entr.rightsInfo = cursor.getString(cursor.getColumnIndex("serviceVersion"));
        entr.loaded = cursor.getInt(cursor.getColumnIndex("isSelected")) > 0;
        entr.locale = cursor.getString(cursor.getColumnIndex("areaStr"));
        entr.state = cursor.getInt(cursor.getColumnIndex("defaultPin"));
        entr.contentCode = cursor.getString(cursor.getColumnIndex("contentServer"));
        entr.retryCount = cursor.getInt(cursor.getColumnIndex("contentType"));
        entr.region = cursor.getString(cursor.getColumnIndex("onlineRead"));
        String colibs = cursor.getString(cursor.getColumnIndex("colibs"));
        ArrayList list = new ArrayList();
        if (colibs != null && colibs.length() > 0) {
            String[] pairs = colibs.split(";");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                if (pair.length() > 0) {
                    String[] parts = pair.split(",");
                    list.add(new NamePair(parts[0], parts[1]));
                }
            }
            entr.chapterList = list;
        }
        return entr;
    }

    /**
     * multiDescription exists only in MultiLibtype, so the cursor must come from the joined query
     * in loadEntrances. sort becomes the count field.
     */
    public static SessionInfo libTypeFromCursor(Cursor cursor) {
        SessionInfo libType = new SessionInfo();
        libType.id = cursor.getString(cursor.getColumnIndex("id"));
        libType.title = cursor.getString(cursor.getColumnIndex("libType"));
        libType.url = cursor.getString(cursor.getColumnIndex("appCode"));
        libType.token = cursor.getString(cursor.getColumnIndex("multiDescription"));
        libType.count = cursor.getInt(cursor.getColumnIndex("sort"));
        return libType;
    }

    /**
     * Maps the Marquee columns to setters. checked is true only for the stored value 1.
     */
    public static Marquee marqueeFromCursor(Cursor cursor) {
        Marquee marquee = new Marquee();
        marquee.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        marquee.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        marquee.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        marquee.setAction(cursor.getString(cursor.getColumnIndex("action")));
        marquee.setValue(cursor.getString(cursor.getColumnIndex("value")));
        marquee.setPublishDate(cursor.getString(cursor.getColumnIndex("publishDate")));
        marquee.setChecked(cursor.getInt(cursor.getColumnIndex("checked")) == 1);
        marquee.setUserMessage(cursor.getString(cursor.getColumnIndex("userMessage")));
        marquee.setInternalMessage(cursor.getString(cursor.getColumnIndex("internalMessage")));
        marquee.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        marquee.setTraceSn(cursor.getString(cursor.getColumnIndex("traceSn")));
        return marquee;
    }

    /**
     * The loop does not move the cursor, so every pass maps the first row again and the result is
     * the first matching row. It returns null when there is no row or when the query throws.
     */
    public ReadingTotal findReadingTotal(String vendor, String userId) {
        Cursor cursor = null;
        ReadingTotal total = null;
        try {
            cursor = db.query("ReadingTotal", null, "vendor=? and userId=?",
                    new String[]{vendor, userId}, null, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    total = readingTotalFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return total;
    }

    /**
     * The row is found by userId and vendor, the User primary key, so neither changes here;
     * ralrelixType and colibId are not rewritten. isLogin is stored as 1 or 0, and findUser compares
     * it with 1. The password is encrypted with CommonUtils.encrypt and turned into text by
     * ByteEncryptor.encode before it is stored.
     */
    public void updateUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("email", user.email);
        values.put("isLogin", Integer.valueOf(user.loggedIn ? 1 : 0));
        values.put("domainId", user.domainId);
        values.put("userId", user.userId);
        values.put("account", user.account);
        byte[] encrypted = CommonUtils.encrypt(user.password.getBytes());
        String encoded = null;
        try {
            encoded = ByteEncryptor.encode(encrypted.length, encrypted);
        } catch (IOException e) {
        }
        values.put("password", new String(encoded));
        values.put("serialId", user.serialId);
        // The update count is ignored, so when no row matches userId and vendor nothing is written
        // and nothing is reported.
        db.update("User", values, "userId=? and vendor=?", new String[]{user.userId, user.vendor});
    }

    /**
     * 回傳指定bookmark
     */
    public EpubCFIBookmark findLatestEpubCfiBookmark(String assetSerialId,
                                                     String itemId, String cfi) {
        // With limit "1" and syncUpdateTime descending, the result is the newest row for that
        // asset, item and cfi, whatever its syncStatus. It returns null when there is no row or on
        // error.
        Cursor cursor = null;
        EpubCFIBookmark bookmark = null;
        try {
            cursor = db.query("EpubCFIBookmark", null,
                    "assetSerialId=? and itemId=? and cfi=?", new String[]{
                            assetSerialId, itemId, cfi
                    }, null, null, "syncUpdateTime desc", "1");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    bookmark = bookmarkFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return bookmark;
    }

    /**
     * 往database更新EpubCFIAnnotation
     */
    public void updateEpubCfiAnnotation(EpubCFIAnnotation annotation) {
        try {
            // Rewrites the editable text fields and the sync fields but not syncCreateTime, cfi or
            // assetSerialId. A null syncObjectId leaves the stored one as it is. Errors are
            // swallowed.
            ContentValues values = new ContentValues();
            values.put("itemId", annotation.getItemId());
            values.put("text", annotation.getText());
            values.put("notes", annotation.getNotes());
            values.put("color", annotation.getColor());
            values.put("syncUpdateTime",
                    annotation.getSyncUpdateTime());
            values.put("syncStatus", annotation
                    .getSyncStatus().getValue());
            values.put("syncTime", annotation.getSyncTime());
            if (annotation.getSyncObjectId() != null) {
                values.put("syncObjectId",
                        annotation.getSyncObjectId());
            }
            db.update(
                    "EpubCFIAnnotation",
                    values,
                    "cfiAnnoSerialId=?",
                    new String[]{annotation.getCfiAnnoSerialId()});
        } catch (Exception e) {
            e.toString();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    public ArrayList findMarquees(String vendor) {
        Cursor cursor = null;
        // publishDate is a text column, so descending order follows string comparison. No catch is
        // present, so a query failure reaches the caller.
        ArrayList list = new ArrayList();
        try {
            cursor = db.query("Marquee", null, "vendor=?",
                    new String[]{vendor}, null, null, "publishDate desc");
            if (cursor.moveToFirst()) {
                int size = cursor.getCount();
                for (int i = 0; i < size; i++) {
                    Marquee marquee = marqueeFromCursor(cursor);
                    list.add(marquee);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * 往database更新bookmark
     */
    public void updateEpubCfiBookmark(EpubCFIBookmark bookmark) {
        // Changes only sync state: cfi, item and syncCreateTime stay as stored. A null
        // syncObjectId leaves the stored value. Update failures are swallowed.
        ContentValues values = new ContentValues();
        values.put("syncUpdateTime",
                bookmark.getSyncUpdateTime());
        values.put("syncStatus", bookmark.getSyncStatus()
                .getValue());
        values.put("syncTime", bookmark.getSyncTime());
        if (bookmark.getSyncObjectId() != null) {
            values.put("syncObjectId",
                    bookmark.getSyncObjectId());
        }
        try {
            db.update("EpubCFIBookmark",
                    values,
                    "cfiBookmarkSerialId=?",
                    new String[]{bookmark.getCfiBookmarkSerialId()});
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
    }

    /**
     * 往database查找最新PenMark
     */
    public PenMark findPenMark(String assetSerialId, String point, String penUuid) {
        // Finds marks for the same asset and penUuid whose stored point text differs from the
        // given one. The cursor is ordered by syncUpdateTime descending and not moved, so the
        // result is the newest such mark, or null.
        Cursor cursor = null;
        PenMark penMark = null;
        try {
            cursor = this.db.query("PenMark",
                    null
                    , "assetSerialId=? and point !=? and penUuid=?"
                    , new String[]{assetSerialId, point, penUuid}
                    , null
                    , null
                    , "syncUpdateTime desc"
            );
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    penMark = penMarkFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return penMark;
    }

    /**
     * Updates the data, domain and createTime of the Cp row keyed by cpcmh, host and type.
     * createTime is whole seconds, so 1234567 ms stores 1234. It throws when no row changed,
     * including when no row matches, so a caller can fall back to insertCpData.
     */
    public void updateCpData(String cpcmh, HostData hostData, String data, String domain)
            throws Exception {
        int rowId;
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("domain", domain);
        values.put("createTime", Long.valueOf(new Date().getTime() / 1000L));
        try {
            rowId = this.db.update("Cp", values, "cpcmh=? and host=? and type=?",
                    new String[]{cpcmh, hostData.getHost(), hostData.getType()});
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
            rowId = -1;
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        if (rowId <= 0)
            throw new Exception("update Cp exception.");
    }

    /**
     * Returns the newest ACTIVE progress for the asset and asset type, or null. Query errors are
     * swallowed and also give null.
     */
    public ReadingProgress findLatestReadingProgress(String assetSerialId, String assetType) {
        Cursor cursor = null;
        ReadingProgress progress = null;
        try {
            cursor = db.query("ReadingProgress", null, "assetSerialId=? and assetType=? and syncStatus=?",
                    new String[]{assetSerialId, assetType, AccountStatus.ACTIVE.getValue()}, null, null, "syncUpdateTime desc", "1");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    progress = progressFromCursor(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return progress;
    }

    /**
     * 更新單一欄位
     */
    public void updateAssetColumn(String serialId, String column, String val) {
        // column is used unchecked as the column name and val is stored as text. assetsFromCursor
        // uses this to reset expireDate to "0". There is no catch, so a bad column name throws to
        // the caller.
        ContentValues values = new ContentValues();
        values.put(column, val);
        try {
            db.update("Asset", values, "serialId=?", new String[]{
                    serialId
            });
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Runs the same query as findLatestReadingProgress.
     */
    public ReadingProgress findReadingProgressByAsset(String assetSerialId, String assetType) {
        // Rows that are not ACTIVE are skipped, so a deleted latest row lets an older ACTIVE row
        // be returned.
        Cursor cursor = null;
        ReadingProgress progress = null;
        try {
            cursor = db.query("ReadingProgress", null, "assetSerialId=? and assetType=? and syncStatus=?",
                    new String[]{assetSerialId, assetType, AccountStatus.ACTIVE.getValue()}, null, null, "syncUpdateTime desc", "1");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    progress = progressFromCursor(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return progress;
    }

    /**
     * 往database更新PenMark
     */
    public void updatePenMark(PenMark penMark) {
        // Writes only sync state for one mark, found by penMarkSerialId. The stroke data stays as
        // stored. A null syncObjectId leaves the stored value.
        ContentValues values = new ContentValues();
        values.put("syncUpdateTime", penMark.getSyncUpdateTime());
        values.put("syncStatus", penMark.getSyncStatus().getValue());
        values.put("syncTime", penMark.getSyncTime());
        if (penMark.getSyncObjectId() != null) {
            values.put("syncObjectId", penMark.getSyncObjectId());
        }
        try {
            db.update("PenMark", values, "penMarkSerialId=?", new String[]{
                    penMark.penMarkSerialId
            });
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
    }

    /**
     * Rows come newest first, and the first row seen for each tagId decides. For example, if tag 5
     * has a newer DELETED row and an older ACTIVE row, 5 is left out. Each tagId appears at most
     * once in the result.
     */
    public ArrayList findActiveTagIds(String vendor, String userId, String brn) {
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = this.db.query("AssetTag", null, "vendor=? and userId=? and brn=?", new String[]{
                    vendor, userId, brn
            }, null, null, "syncUpdateTime desc");
            if (cursor.moveToFirst()) {
                List tagIdList = new ArrayList();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
                    String tagStatus = cursor.getString(cursor.getColumnIndex("syncStatus"));
                    if (!tagIdList.contains(tagId)) {
                        tagIdList.add(tagId);
                        if (tagStatus.equals(AccountStatus.ACTIVE.getValue())) {
                            list.add(tagId);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Finds the row by the entry's id (bookmarkSerialId) and rewrites the text and sync fields. It
     * returns true only when at least one row changed.
     */
    public boolean updateAssetBookmark(ContentEntry assetBookmark) {
        boolean rc = false;
        try {
            ContentValues values = new ContentValues();
            values.put("bookmarkText", assetBookmark.mimeType);
            values.put("syncUpdateTime", assetBookmark.getSyncUpdateTime());
            values.put("syncTime", assetBookmark.getSyncTime());
            values.put("syncStatus", assetBookmark.getSyncStatus().getValue());
            if (assetBookmark.getSyncObjectId() != null) {
                values.put("syncObjectId", assetBookmark.getSyncObjectId());
            }
            if (db.update("AssetBookmark", values, "bookmarkSerialId=?", new String[]{assetBookmark.id}) > 0) {
                rc = true;
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        return rc;
    }

    /**
     * The implicit join gives one row per AssetFormat, so an asset with two formats appears twice,
     * each time with one Format. Only assets whose status is 0 are included, ordered by title.
     * Assets whose expire-date hash fails are left out by assetsFromCursor.
     */
    public ArrayList findDownloadedAssets(UserInfo user) {
        Cursor cursor = null;
        ArrayList assets = new ArrayList();
        try {
            cursor = db.query("Asset,AssetFormat"
                    , null
                    , "Asset.userId=? and Asset.vendor=? and AssetFormat.assetSerialId = Asset.serialId and Asset.status='0'"
                    , new String[]{user.userId, user.vendor}
                    , null
                    , null
                    , "Asset.title");
            if (cursor.moveToFirst()) {
                assets = assetsFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return assets;
    }

    /**
     * Writes position, progress, itemId and sync state to the row with progressSerialId. It
     * returns true when at least one row changed, and false when none matched or the update threw.
     */
    public boolean updateReadingProgress(ReadingProgress progress) {
        boolean rc = false;
        ContentValues values = new ContentValues();
        values.put("position", Long.valueOf(progress.position));
        values.put("progress", Float.valueOf(progress.progress));
        values.put("itemId", progress.itemId);
        values.put("syncUpdateTime", Long.valueOf(progress.getSyncUpdateTime()));
        values.put("syncStatus", progress.getSyncStatus().getValue());
        values.put("syncTime", Long.valueOf(progress.getSyncTime()));
        if (progress.getSyncObjectId() != null) {
            values.put("syncObjectId", progress.getSyncObjectId());
        }
        try {
            if (db.update("ReadingProgress", values, "progressSerialId=?", new String[]{progress.progressSerialId}) > 0L) {
                rc = true;
            }
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Same join as findDownloadedAssets but for status other than 0, with no ordering. An asset is
     * listed once per format row.
     */
    public ArrayList findNotDownloadedAssets(UserInfo user) {
        Cursor cursor = null;
        ArrayList assets = new ArrayList();
        try {
            cursor = this.db.query("Asset,AssetFormat",
                    null,
                    "Asset.userId=? and Asset.vendor=? and AssetFormat.assetSerialId = Asset.serialId and Asset.status != '0'",
                    new String[]{user.userId, user.vendor},
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                assets = assetsFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return assets;
    }

    /**
     * Rewrites the whole memo, including its points serialised by pointsString, by memoSerialId.
     * It returns true when a row changed.
     */
    public boolean updatePenMemo(Annotation annotation) {
        boolean rc = false;
        ContentValues values = new ContentValues();
        values.put("pageWidth", annotation.pageWidth);
        values.put("pageHeight", annotation.pageHeight);
        values.put("itemId", annotation.itemId);
        values.put("memoText", annotation.memoText);
        values.put("point", annotation.pointsString());
        values.put("memoStyle", annotation.memoStyle);
        values.put("syncUpdateTime", annotation.getSyncUpdateTime());
        values.put("syncStatus", annotation.getSyncStatus().getValue());
        values.put("syncTime", annotation.getSyncTime());
        if (annotation.getSyncObjectId() != null) {
            values.put("syncObjectId", annotation.getSyncObjectId());
        }
        String memoSerialId = annotation.memoSerialId;
        try {
            if (this.db.update("PenMemo", values, "memoSerialId=?", new String[]{
                    memoSerialId
            }) > 0) {
                rc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Synchronized on the instance, so callers sharing one instance cannot pick pages at the same
     * moment. It returns the first queued page for any registered entrance's user whose asset
     * download status equals downloadStatus and whose pageId is not in skippingPageIds. It returns
     * null when there is none.
     */
    public synchronized DPage nextPendingDPage(String downloadStatus, ArrayList<String> skippingPageIds) {
        ArrayList<String> param = new ArrayList<>();
        String userVendor = "";
        EntranceRegistry rgstry = EntranceRegistry.getInstance();
        rgstry.loadEntrances();
        for (DrmContent ent : (ArrayList<DrmContent>) rgstry.entries) {
            UserInfo user = ent.contentInfo;
            // Adds one "(userId and vendor)" group per entrance, joined by "or". The vendor value
            // is the entrance's drmKey, the same field insertEntrance stores as vendor.
            userVendor = userVendor + "(DPage.userId=? and DPage.vendor=?) or ";
            param.add(user.userId);
            param.add(ent.drmKey);
        }
        DPage page = null;
        // No entrances means no user filter can be built, so no page is returned.
        if (userVendor.length() == 0) {
            return null;
        }
        // Cuts from the last "or" to drop the trailing joiner. For two entrances the text becomes
        // "(DPage.userId=? and DPage.vendor=?) or (DPage.userId=? and DPage.vendor=?) " and the
        // parameters become u1, k1, u2, k2, then the status twice.
        userVendor = userVendor.substring(0, userVendor.lastIndexOf("or"));
        // the download status is bound as a parameter for both status comparisons
        param.add(downloadStatus);
        param.add(downloadStatus);

        String[] sqlValues = new String[param.size()];
        param.toArray(sqlValues);

        // The projection order is the contract pageFromCursor reads by position; reordering it
        // changes which fields each DPage gets. EPUB pages are tested against downloadEpubStatus
        // and other pages against downloadHejStatus, and pages with requestCount above 3 are
        // skipped.
        Cursor cursor = db.query("DPage,Asset",
                new String[]{"DPage.userId", "DPage.vendor", "DPage.assetId", "DPage.pageId", "DPage.dPageType",
                        "DPage.mediaType", "DPage.assetSerialId", "DPage.assetSeq", "DPage.isEpub", "DPage.requestCount"},
                "(" + userVendor
                        + ") and Asset.serialId = DPage.assetSerialId and ((DPage.isEpub = 1 and Asset.downloadEpubStatus=?"
                        + ") or (DPage.isEpub = 0 and Asset.downloadHejStatus=?)) and requestCount <= 3", sqlValues, null,
                null, "assetSeq asc,pageSeq asc");
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Finds the ResourceType whose value equals the stored dPageType text. An unknown
                // text leaves resourceType null, and the page is still built.
                String dPageType = cursor.getString(4);
                ResourceType resourceType = null;
                ResourceType[] arrayOfResourceType = ResourceType.values();
                int j = arrayOfResourceType.length;
                for (int k = 0; k < j; k++) {
                    ResourceType e = arrayOfResourceType[k];
                    if (e.value.equals(dPageType)) {
                        resourceType = e;
                        break;
                    }
                }
                DPage candidate = pageFromCursor(cursor, resourceType);
                if (!skippingPageIds.contains(candidate.pageId)) {
                    page = candidate;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
            return page;
        }

        Thread.currentThread().getName();
        cursor.close();
        return null;
    }

    /**
     * Rewrites the descriptive columns of the asset found by uuid, vendor and userId. The status,
     * download-status and format columns are left as they are.
     */
    public void updateAsset(String uuid, String vendor, String userId, Asset asset) {
        ContentValues values = new ContentValues();
        values.put("type", asset.getType());
        values.put("title", asset.getTitle());
        values.put("author", asset.getAuthor());
        values.put("coverUrl", asset.getCoverUrl());
        values.put("coverSizeW", asset.getCoverSizeW());
        values.put("coverSizeH", asset.getCoverSizeH());
        values.put("renewDay", asset.getRenewDay());
        values.put("publishDate", asset.getPublishDate());
        values.put("startDate", asset.getStartDate());
        values.put("expireDate", asset.getExpireDate());
        // The hash is built from the asset object's own userId, vendor and uuid, not from the key
        // parameters. If they differ, the next load's hash check resets the date. A zero date
        // leaves the old hash stored, which is harmless because the check skips zero dates.
        if (asset.getExpireDate() != 0L) {
            values.put("expireDateHash", expireDateHash(asset.getUserId(), asset.getVendor(), asset.getUuid(), Long.toString(asset.getExpireDate())));
        }
        values.put("refType", asset.getRefType());
        values.put("refId", asset.getRefId());
        values.put("publisher", asset.getPublisher());
        values.put("ralrelixType", asset.getRalrelixType());
        values.put("ecourseOpen", asset.isEcourseOpen() ? 1 : 0);
        values.put("contentServer", asset.getContentServer());
        values.put("contentType", asset.getContentType());
        values.put("allowGBConvert", asset.getAllowGBConvert());
        values.put("allowTTS", asset.getAllowTTS());
        values.put("isMedia", asset.getIsMedia());
        values.put("epubLayout", asset.getEpubLayout());
        values.put("ownerCode", asset.getOwner());
        values.put("ownerName", asset.getOwnerName());
        values.put("readingId", asset.getReadingId());
        values.put("readingType", asset.getReadingType());
        values.put("categoryCode", asset.getCategoryCode());
        values.put("categoryName", asset.getCategoryName());
        try {
            db.update("Asset", values, "uuid=? and vendor=? and userId=?", new String[]{uuid, vendor, userId});
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Updates every PenMark row for the asset and item, not one mark, setting the same sync times
     * and syncObjectId on all of them. It returns true when any row changed.
     */
    public boolean updatePenMarkSync(PenMark penMark) {
        boolean rc = false;
        ContentValues values = new ContentValues();
        values.put("syncUpdateTime", penMark.getSyncUpdateTime());
        values.put("syncTime", penMark.getSyncTime());
        if (penMark.getSyncObjectId() != null) {
            values.put("syncObjectId", penMark.getSyncObjectId());
        }
        try {
            if (db.update("PenMark", values, "assetSerialId=? and itemId=?", new String[]{
                    penMark.assetSerialId, penMark.itemId
            }) > 0) {
                rc = true;
            }
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Returns 0 when the key has no row or the query fails. Because theKey is the primary key, at
     * most one row is read.
     */
    public long getCloudSyncTime(String theKey) {
        Cursor cursor = null;
        long rc = 0L;
        try {
            cursor = db.query("CloudSyncTime",
                    new String[]{
                            "timeValue"
                    },
                    "theKey=?",
                    new String[]{theKey},
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    rc = cursor.getLong(0);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return rc;
    }

    /**
     * Adds a new key only. For an existing key the primary-key violation is swallowed and the old
     * value is kept, so changing it needs updateCloudSyncTime.
     */
    public void insertCloudSyncTime(long cloudSyncTime, String key) {
        ContentValues values = new ContentValues();
        values.put("theKey", key);
        values.put("timeValue", cloudSyncTime);
        try {
            db.insertOrThrow("CloudSyncTime", null, values);
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
    }

    /**
     * 往database增加一筆Collect
     */
    public void insertCollect(Collect collect) {
        // Stores an item with at most one EPUB and one hej-family mimetype, chosen by
        // selectFormatsForCollect.
        try {
            ContentValues values = new ContentValues();
            values.put("vendor", collect.getVendor());
            values.put("userId", collect.getUserId());
            values.put("uuid", collect.getUuid());
            values.put("coverUrl", collect.getCoverUrl());
            values.put("title", collect.getTitle());
            values.put("brn", collect.getId());
            values.put("coverSizeW", collect.getCoverSizeW());
            values.put("coverSizeH", collect.getCoverSizeH());
            values.put("collectedDate", collect.getCollectedDate());
            values.put("type", collect.getType());
            HashMap<String, Long> availableFormats = new HashMap<String, Long>();
            for (Format f : collect.getFormats()) {
                availableFormats.put(f.getMimetype(), f.getSize());
            }
            HashMap<String, Long> goodFormats = selectFormatsForCollect(availableFormats);
            // epubFormatString is set only for exactly application/epub+zip; any chosen mimetype
            // containing "hej" goes to nonepubFormatString. A chosen type matching neither test is
            // not stored.
            for (Format f : collect.getFormats()) {
                if (goodFormats.get(f.getMimetype()) != null) {
                    if (f.getMimetype().equals("application/epub+zip")) {
                        values.put("epubFormatString", f.getMimetype());
                    } else if (f.getMimetype().contains("hej") || f.getMimetype().contains("phej")) {
                        values.put("nonepubFormatString", f.getMimetype());
                    }
                }
            }
            db.insert("Collect", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row's vendor key comes from drmKey, and the other fields follow the pairing that
     * entranceFromCursor reads back. A second insert for the same vendor fails without an error.
     */
    public void insertEntrance(DrmContent entr) {
        try {
            ContentValues values = new ContentValues();
            values.put("vendor", entr.drmKey);
            values.put("homepage", entr.contentId);
            values.put("help", entr.seed);
            values.put("description", entr.token);
            values.put("type", entr.licenseUrl);
            values.put("historyLend", entr.deviceId);
            values.put("loginMethod", entr.sessionId);
            values.put("deviceLimit", entr.userKey);
            values.put("sort", entr.accountId);
            values.put("longitude", entr.bookTitle);
            values.put("latitude", entr.bookAuthor);
            values.put("libtype", entr.publisherName);
            values.put("ralrelixType", entr.isbnCode);
            values.put("disable", entr.coverUrl);
            values.put("loginAPI", entr.expireDate);
            values.put("loginRequire", entr.loginRequired);
            values.put("serviceEndpoint", entr.status);
            values.put("assetType", entr.copyright);
            values.put("serviceVersion", entr.rightsInfo);
            values.put("areaStr", entr.locale);
            values.put("isSelected", Boolean.valueOf(entr.loaded));
            values.put("defaultPin", Integer.valueOf(entr.state));

            values.put("contentServer", entr.contentCode);
            values.put("contentType", Integer.valueOf(entr.retryCount));
            values.put("onlineRead", entr.region);

            List colibs = entr.chapterList;
            if (colibs != null && colibs.size() > 0) {
                String subLibs = "";
                // Writes every pair as first,second; so the text ends with ";". For example, pairs
                // (a,b) and (c,d) give "a,b;c,d;". A first or second value containing "," or ";"
                // would not split back into the same pairs.
                for (int i = 0; i < entr.chapterList.size(); i++) {
                    subLibs = subLibs + ((NamePair) entr.chapterList.get(i)).first + "," + ((NamePair) entr.chapterList.get(i)).second + ";";
                }
                values.put("colibs", subLibs);
            }

            db.insert("Entrance", null, values);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Writes every ReadingRecord field plus the sync tail. syncObjectId is left unset when null,
     * and the column then stays null.
     */
    public void insertReadingRecord(ReadingRecord record) {
        ContentValues values = new ContentValues();
        values.put("uuid", record.getUuid());
        values.put("assetSerialId", record.getAssetSerialId());
        values.put("vendor", record.getVendor());
        values.put("ownerCode", record.getOwnerCode());
        values.put("userId", record.getUserId());
        values.put("type", record.getType());
        values.put("assetUUID", record.getAssetUUID());
        values.put("categoryName", record.getCategoryName());
        values.put("brn", record.getBrn());
        values.put("startDate", Long.valueOf(record.getStartDate()));
        values.put("os", record.getOs());
        values.put("platform", record.getPlatform());
        values.put("year", Integer.valueOf(record.getYear()));
        values.put("month", Integer.valueOf(record.getMonth()));
        values.put("date", Integer.valueOf(record.getDate()));
        values.put("hour", Integer.valueOf(record.getHour()));
        values.put("duration", Integer.valueOf(record.getDuration()));
        values.put("readingId", record.getReadingId());
        values.put("readingType", record.getReadingType());
        values.put("syncCreateTime", Long.valueOf(record.getSyncCreateTime()));
        values.put("syncUpdateTime", Long.valueOf(record.getSyncUpdateTime()));
        values.put("syncTime", Long.valueOf(record.getSyncTime()));
        values.put("syncStatus", record.getSyncStatus().getValue());
        if (record.getSyncObjectId() != null) {
            values.put("syncObjectId", record.getSyncObjectId());
        }
        try {
            db.insert("ReadingRecord", null, values);
            record.getUuid();
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
    }

    /**
     * serialId is not written, so SQLite assigns the rowid-alias key. The object's own serialId is
     * not updated with it.
     */
    public void insertReadingTotal(ReadingTotal total) {
        ContentValues values = new ContentValues();
        values.put("vendor", total.getVendor());
        values.put("library", total.getLibrary());
        values.put("ownerCode", total.getOwnerCode());
        values.put("userId", total.getUserId());
        values.put("totals", Long.valueOf(total.getTotals()));
        values.put("syncCreateTime", Long.valueOf(total.getSyncCreateTime()));
        values.put("syncUpdateTime", Long.valueOf(total.getSyncUpdateTime()));
        values.put("syncTime", Long.valueOf(total.getSyncTime()));
        values.put("syncStatus", total.getSyncStatus().getValue());
        if (total.getSyncObjectId() != null) {
            values.put("syncObjectId", total.getSyncObjectId());
        }
        try {
            db.insert("ReadingTotal", null, values);
            total.getSerialId();
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
    }

    /**
     * Inserts one edit row. serialId is assigned by SQLite, and updateSyncDataStatus later uses it
     * as the key.
     */
    public void insertSyncData(EditRecord edit) {
        try {
            ContentValues values = new ContentValues();
            values.put("userId", edit.userId);
            values.put("vendor", edit.vendor);
            values.put("brn", edit.brn);
            values.put("itemId", edit.itemId);
            values.put("type", edit.type);
            values.put("status", edit.status);
            values.put("updateTime", Long.valueOf(edit.updateTime));
            db.insert("SyncData", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is encrypted and encoded just as in updateUser. isLogin is written as a Boolean
     * here, while findUser reads it back by comparing with 1.
     */
    public void insertUser(UserInfo user) {
        try {
            ContentValues values = new ContentValues();
            values.put("account", user.account);
            values.put("userId", user.userId);
            values.put("serialId", user.serialId);
            values.put("vendor", user.vendor);
            values.put("email", user.email);
            byte[] encrypted = CommonUtils.encrypt(user.password.getBytes());
            String encoded = null;
            try {
                encoded = ByteEncryptor.encode(encrypted.length, encrypted);
            } catch (IOException e) {
            }
            values.put("password", new String(encoded));
            values.put("ralrelixType", user.ralrelixType);
            values.put("colibId", user.colibId);
            values.put("isLogin", Boolean.valueOf(user.loggedIn));
            values.put("domainId", user.domainId);
            db.insert("User", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new Cp row with createTime in whole seconds. It throws when insert reports -1 or
     * throws itself, so the caller learns that nothing was stored.
     */
    public void insertCpData(String cpcmh, HostData hostData, String data, String domain)
            throws Exception {
        long rowId;
        ContentValues values = new ContentValues();
        values.put("cpcmh", cpcmh);
        values.put("host", hostData.getHost());
        values.put("type", hostData.getType());
        values.put("data", data);
        values.put("domain", domain);
        values.put("createTime", Long.valueOf(new Date().getTime() / 1000L));
        try {
            rowId = this.db.insert("Cp", null, values);
        } catch (Exception e) {
            e.getMessage();
            rowId = -1L;
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        if (rowId < 0L) {
            throw new Exception("Insert Cp exception.");
        }
    }

    /**
     * 往database插入bookmark
     */
    public void insertEpubCfiBookmark(String assetSerialId, String itemId,
                                      EpubCFIBookmark bookmark) {
        // assetSerialId and itemId come from the parameters rather than the bookmark.
        // insertOrThrow failures are swallowed, so the caller is not told whether the row was
        // saved.
        ContentValues values = new ContentValues();
        values.put("assetSerialId", assetSerialId);
        values.put("itemId", itemId);
        values.put("cfi", bookmark.getCfi());
        values.put("syncCreateTime",
                bookmark.getSyncCreateTime());
        values.put("syncUpdateTime",
                bookmark.getSyncUpdateTime());
        values.put("syncTime", bookmark.getSyncTime());
        values.put("syncStatus", bookmark.getSyncStatus().getValue());
        if (bookmark.getSyncObjectId() != null) {
            values.put("syncObjectId",
                    bookmark.getSyncObjectId());
        }
        try {
            if (db.insertOrThrow("EpubCFIBookmark", null, values) != -1L) {
                bookmark.getCfi();
            }
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Inserts the asset and then records its selected formats. It returns true once the Asset row
     * exists, even if saving a format fails.
     */
    public boolean insertAsset(Asset asset) {
        boolean rc = false;
        try {
            ContentValues values = new ContentValues();
            values.put("userId", asset.getUserId());
            values.put("vendor", asset.getVendor());
            values.put("uuid", asset.getUuid());
            values.put("id", asset.getId());
            values.put("type", asset.getType());
            values.put("title", asset.getTitle());
            values.put("author", asset.getAuthor());
            values.put("coverUrl", asset.getCoverUrl());
            values.put("coverSizeW", asset.getCoverSizeW());
            values.put("coverSizeH", asset.getCoverSizeH());
            values.put("renewDay", asset.getRenewDay());
            values.put("publishDate", asset.getPublishDate());
            values.put("startDate", asset.getStartDate());
            values.put("expireDate", asset.getExpireDate());
            if (asset.getExpireDate() != 0L) {
                values.put("expireDateHash", expireDateHash(asset.getUserId(), asset.getVendor(), asset.getUuid(), Long.toString(asset.getExpireDate())));
            }
            values.put("refType", asset.getRefType());
            values.put("refId", asset.getRefId());
            values.put("publisher", asset.getPublisher());
            values.put("ralrelixType", asset.getRalrelixType());
            values.put("ecourseOpen", asset.isEcourseOpen() ? 1 : 0);

            values.put("contentServer", asset.getContentServer());
            values.put("contentType", asset.getContentType());
            values.put("allowGBConvert", asset.getAllowGBConvert());
            values.put("allowTTS", asset.getAllowTTS());
            values.put("isMedia", asset.getIsMedia());
            values.put("epubLayout", asset.getEpubLayout());
            values.put("ownerCode", asset.getOwner());
            values.put("ownerName", asset.getOwnerName());
            values.put("readingId", asset.getReadingId());
            values.put("readingType", asset.getReadingType());
            values.put("categoryCode", asset.getCategoryCode());
            values.put("categoryName", asset.getCategoryName());

            // Sets the matching download-status column to 0 for each present format family: epub
            // for exactly application/epub+zip, hej for mimetypes containing hej or lpf+zip.
            // Columns not set keep their default of -1.
            for (Format f : asset.getFormats()) {
                if (f.getMimetype().equals("application/epub+zip")) {
                    values.put("downloadEpubStatus", Integer.valueOf(0));
                } else if ((f.getMimetype().contains("hej")) || (f.getMimetype().contains("phej")) || (f.getMimetype().contains("lpf+zip"))) {
                    values.put("downloadHejStatus", Integer.valueOf(0));
                }
            }
            // insert returns the new rowid, which is serialId because of the INTEGER primary key,
            // or -1 on failure.
            int assetSerialId = (int) db.insert("Asset", null, values);
            if (assetSerialId != -1) {
                HashMap<String, Long> availableFormats = new HashMap<String, Long>();
                for (Format f : asset.getFormats()) {
                    availableFormats.put(f.getMimetype(), f.getSize());
                }
                HashMap<String, Long> goodFormats = selectFormatsForDownload(availableFormats);
                // Building an instance with type 5 makes sure AssetFormat exists before formats
                // are saved. Only the mimetypes chosen by selectFormatsForDownload are stored.
                SyncDatabase syncDatabase = new SyncDatabase(5);
                for (Format f : asset.getFormats()) {
                    if (goodFormats.get(f.getMimetype()) != null) {
                        syncDatabase.saveAssetFormat(assetSerialId, f);
                    }
                }
                rc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * assetSerialId and itemId are taken from the entry's title and href. It returns true when
     * insert gives a positive rowid.
     */
    public boolean insertAssetBookmark(ContentEntry bookMark) {
        ContentValues values = new ContentValues();
        values.put("assetSerialId", bookMark.title);
        values.put("itemId", bookMark.href);
        values.put("bookmarkText", bookMark.mimeType);
        values.put("syncCreateTime", bookMark.getSyncCreateTime());
        values.put("syncUpdateTime", bookMark.getSyncUpdateTime());
        values.put("syncTime", bookMark.getSyncTime());
        values.put("syncStatus", bookMark.getSyncStatus().getValue());
        if (bookMark.getSyncObjectId() != null) {
            values.put("syncObjectId", bookMark.getSyncObjectId());
        }

        boolean rc = false;
        try {
            if (db.insert("AssetBookmark", null, values) > 0L) {
                rc = true;
            }
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Deletes by all six identifying fields. dPage.dPageType must not be null, because its value
     * is read here.
     */
    public void deleteDPage(DPage dPage) {
        try {
            db.delete("DPage", "userId=? and assetId=? and pageId=? and vendor=? and mediaType=? and dPageType=?", new String[]{dPage.userId, dPage.assetId, dPage.pageId, dPage.vendor, dPage.mediaType, dPage.dPageType.value});
        } catch (Exception e) {
            e.getMessage();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Copies the event fields and sync tail into a new row. It returns true only for a positive
     * rowid.
     */
    public boolean insertEventLog(EventLog eventLog) {
        ContentValues values = new ContentValues();
        values.put("eventUUID", eventLog.eventUuid);
        values.put("vendor", eventLog.vendor);
        values.put("uid", eventLog.uid);
        values.put("brn", eventLog.brn);
        values.put("assetUUID", eventLog.assetUuid);
        values.put("mediaType", eventLog.mediaType);
        values.put("eventType", eventLog.eventType);
        values.put("parentUUID", eventLog.parentUuid);
        values.put("startTime", eventLog.startTime);
        values.put("endTime", eventLog.endTime);
        values.put("tag", eventLog.tag);
        values.put("globalPages", eventLog.globalPages);
        values.put("globalRangeStart", eventLog.globalRangeStart);
        values.put("globalRangeEnd", eventLog.globalRangeEnd);
        values.put("localPages", eventLog.localPages);
        values.put("localRangeStart", eventLog.localRangeStart);
        values.put("localRangeEnd", eventLog.localRangeEnd);
        values.put("spineIndex", eventLog.spineIndex);
        values.put("refId", eventLog.refId);
        values.put("syncCreateTime", eventLog.getSyncCreateTime());
        values.put("syncUpdateTime", eventLog.getSyncUpdateTime());
        values.put("syncTime", eventLog.getSyncTime());
        values.put("syncStatus", eventLog.getSyncStatus().getValue());
        if (eventLog.getSyncObjectId() != null) {
            values.put("syncObjectId", eventLog.getSyncObjectId());
        }
        boolean rc = false;
        try {
            if (db.insert("EventLog", null, values) > 0L) {
                rc = true;
            }
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * 往database刪除Asset
     */
    public void deleteAsset(String serialId) {
        // Child rows in tables declared ON DELETE CASCADE are removed only when SQLite foreign-key
        // enforcement is on for this connection. There is no catch, so errors reach the caller.
        db.delete("Asset", "serialId=?", new String[]{
                serialId
        });
    }

    /**
     * Inserts a new progress row and returns true when a positive rowid comes back. Older rows for
     * the same asset stay, and readers pick the newest.
     */
    public boolean insertReadingProgress(ReadingProgress progress) {
        ContentValues values = new ContentValues();
        values.put("assetSerialId", progress.assetSerialId);
        values.put("itemId", progress.itemId);
        values.put("assetType", progress.assetType.getType());
        values.put("device", progress.device);
        values.put("position", Long.valueOf(progress.position));
        values.put("progress", Float.valueOf(progress.progress));
        values.put("syncCreateTime", Long.valueOf(progress.getSyncCreateTime()));
        values.put("syncUpdateTime", Long.valueOf(progress.getSyncUpdateTime()));
        values.put("syncTime", Long.valueOf(progress.getSyncTime()));
        // When syncStatus is null the column default applies, so the row is stored as ACTIVE.
        if (progress.getSyncStatus() != null) {
            values.put("syncStatus", progress.getSyncStatus().getValue());
        }
        if (progress.getSyncObjectId() != null) {
            values.put("syncObjectId", progress.getSyncObjectId());
        }
        boolean rc = false;
        try {
            if (db.insert("ReadingProgress", null, values) > 0L) {
                rc = true;
            }
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Removes every mark for the asset and item whatever its status. The trailing space in the
     * selection has no effect.
     */
    public void deletePenMark(String assetSerialId, String itemId) {
        try {
            db.delete("PenMark", "assetSerialId=? and itemId=? ", new String[]{
                    assetSerialId, itemId
            });
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    public boolean insertEpubExSmallNcx(String assetSerialId, String itemId, String smallNcx, int screenWidth, int screenHeight, int fontSize
            , int pageNumber, String fontName) {
        // Returns false when the same layout key already exists, because insertOrThrow throws and
        // the exception is caught.
        boolean rc = false;
        try {
            ContentValues values = new ContentValues();
            values.put("assetSerialId", assetSerialId);
            values.put("itemId", itemId);
            values.put("smallNcx", smallNcx);
            values.put("screenWidth", screenWidth);
            values.put("screenHeight", screenHeight);
            values.put("fontSize", fontSize);
            values.put("pageNumber", pageNumber);
            values.put("fontName", fontName);

            if (this.db.insertOrThrow("EpubExSmallNcx", null, values) != -1L) {
                rc = true;
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        return rc;
    }

    /**
     * Only when a new AssetFormat row was inserted is the matching download-status column set to
     * 0. If the format already existed, the asset row is left unchanged. Any mimetype containing
     * epub+zip counts as EPUB here.
     */
    public void markFormatDownloaded(Format format) {
        try {
            if (new SyncDatabase(5).insertAssetFormat(format)) {
                String assetSerialId = format.getAssetSerialId();

                boolean isTrue = format.getMimetype().contains("epub+zip");

                ContentValues values = new ContentValues();
                if (isTrue) {
                    values.put("downloadEpubStatus", Integer.valueOf(0));
                } else {
                    values.put("downloadHejStatus", Integer.valueOf(0));
                }
                db.update("Asset", values, "serialId=?", new String[]{
                        assetSerialId
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the stroke with its paint settings and serialised points. It returns true for any
     * result other than -1.
     */
    public boolean insertPenMark(PenMark penMark) {
        boolean rc = false;
        ContentValues values = new ContentValues();
        values.put("assetSerialId", penMark.assetSerialId);
        values.put("itemId", penMark.itemId);
        values.put("pageWidth", penMark.pageWidth);
        values.put("pageHeight", penMark.pageHeight);
        values.put("penSize", penMark.paint.getStrokeWidth());
        values.put("penColor", penMark.paint.getColor());
        // Stores the 0–255 paint alpha as a fraction. For example, alpha 128 gives about 0.502,
        // which penMarkFromCursor passes to setAlpha.
        values.put("penAlpha", penMark.paint.getAlpha() / 255.0F);
        values.put("point", penMark.pointsString());

        values.put("penStyle", penMark.getPenMode().value);
        values.put("penUuid", penMark.penUuid);
        values.put("syncCreateTime", penMark.getSyncCreateTime());
        values.put("syncUpdateTime", penMark.getSyncUpdateTime());
        values.put("syncTime", penMark.getSyncTime());
        values.put("syncStatus", penMark.getSyncStatus().getValue());
        if (penMark.getSyncObjectId() != null) {
            values.put("syncObjectId", penMark.getSyncObjectId());
        }
        try {
            if (db.insertOrThrow("PenMark", null, values) != -1L) {
                rc = true;
            }
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Returns the first matching row or null. Two rows can match when both isNewFile values exist.
     * The Format gets the given mimetype, and isNewFile is true only for 1.
     */
    public Format findAssetFormat(String assetSerialId, String mimetype) {
        String[] columns = new String[]{"assetSerialId",
                "size", "downloadedItem", "totalItemOrSize", "isNewFile"};

        String[] selectionArgs = new String[]{String.valueOf(assetSerialId), mimetype};
        String selection = "assetSerialId=? and mimetype=?";
        Cursor cursor = db.query("AssetFormat", columns, selection,
                selectionArgs, null, null, null);
        Format f = null;
        if (cursor.moveToFirst()) {
            f = new Format();
            f.setMimetype(mimetype);
            f.setAssetSerialId(cursor.getString(0));
            f.setSize(cursor.getInt(1));
            f.setDownloadedItem(cursor.getInt(2));
            f.setTotalItemOrSize(cursor.getInt(3));
            f.setHasNewFile((cursor.getInt(4) == 1));
        }
        cursor.close();
        return f;
    }

    /**
     * Inserts the memo with points from pointsString. It returns true when insertOrThrow gives a
     * positive rowid; failures are swallowed.
     */
    public boolean insertPenMemo(Annotation annotation) {
        boolean rc = false;
        ContentValues values = new ContentValues();
        values.put("memoUuid", annotation.memoUuid);
        values.put("assetSerialId", annotation.assetSerialId);
        values.put("itemId", annotation.itemId);
        values.put("pageWidth", annotation.pageWidth);
        values.put("pageHeight", annotation.pageHeight);
        values.put("memoText", annotation.memoText);
        values.put("point", annotation.pointsString());
        values.put("memoStyle", annotation.memoStyle);
        values.put("syncCreateTime", annotation.getSyncCreateTime());
        values.put("syncUpdateTime", annotation.getSyncUpdateTime());
        values.put("syncTime", annotation.getSyncTime());
        values.put("syncStatus", annotation.getSyncStatus().getValue());
        if (annotation.getSyncObjectId() != null) {
            values.put("syncObjectId", annotation.getSyncObjectId());
        }
        try {
            if (this.db.insertOrThrow("PenMemo", null, values) > 0L) {
                rc = true;
            }
        } catch (Exception e) {
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
        return rc;
    }

    /**
     * Returns null when no row matches. The password column is decrypted back into text, and a
     * stored null password would throw here.
     */
    public UserInfo findUser(String userId, String vendor) {
        Cursor cursor = null;
        UserInfo user = null;
        try {
            cursor = db.query("User", null, "userId=? and vendor=?", new String[]{
                    userId, vendor
            }, null, null, null);
            if (cursor.moveToFirst()) {
                user = new UserInfo();
                user.account = cursor.getString(cursor.getColumnIndex("account"));
                user.userId = cursor.getString(cursor.getColumnIndex("userId"));
                user.serialId = cursor.getString(cursor.getColumnIndex("serialId"));
                user.email = cursor.getString(cursor.getColumnIndex("email"));
                user.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
                user.password = new String(CommonUtils.decrypt(cursor.getString(cursor.getColumnIndex("password")).getBytes()));
                user.ralrelixType = cursor.getString(cursor.getColumnIndex("ralrelixType"));
                user.colibId = cursor.getString(cursor.getColumnIndex("colibId"));
                user.loggedIn = (cursor.getInt(cursor.getColumnIndex("isLogin")) == 1);
                user.domainId = cursor.getString(cursor.getColumnIndex("domainId"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return user;
    }

    /**
     * Refuses to insert when any row already exists for the asset and mimetype, returning false.
     * totalItemOrSize starts equal to size. Exceptions and Errors are both swallowed, which also
     * gives false.
     */
    public boolean insertAssetFormat(Format format) {
        boolean rc = false;
        try {
            Format dbFormat = findAssetFormat(format.getAssetSerialId(), format.getMimetype());
            if (dbFormat != null) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("assetSerialId", format.getAssetSerialId());
            values.put("mimetype", format.getMimetype());
            values.put("downloadedItem", Long.valueOf(format.getDownloadedItem()));
            values.put("size", Long.valueOf(format.getSize()));
            values.put("totalItemOrSize", Long.valueOf(format.getSize()));
            values.put("isNewFile", Boolean.valueOf(format.isHasNewFile()));

            if (db.insertOrThrow("AssetFormat", null, values) > 0L) {
                rc = true;
            }
        } catch (Exception | Error e) {
        }
        return rc;
    }

    /**
     * 回傳db EpubCFIAnnotation table
     */
    public ArrayList findEpubCfiAnnotations(String assetSerialId) {
        // Rows come newest first, and only the first row seen for each cfi counts. That row is
        // kept if ACTIVE, so a newer deleted row hides older active ones for the same cfi.
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = db.query(
                    "EpubCFIAnnotation",
                    null,
                    "assetSerialId=?",
                    new String[]{
                            assetSerialId
                    },
                    null,
                    null,
                    "syncUpdateTime desc");
            if (cursor.moveToFirst()) {
                ArrayList cfiList = new ArrayList();
                for (int i = 0; i < cursor.getCount(); i++) {
                    EpubCFIAnnotation annotation = annotationFromCursor(cursor);
                    if (!cfiList.contains(annotation.getCfi())) {
                        cfiList.add(annotation.getCfi());
                        if (annotation.getSyncStatus() == AccountStatus.ACTIVE) {
                            list.add(annotation);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Works as an upsert. When insertOrThrow fails, for example because the row for this asset,
     * mimetype and default isNewFile 0 exists, the same size values are written by update to every
     * row for that asset and mimetype.
     */
    public void saveAssetFormat(int serialId, Format format) {
        SQLiteDatabase localDb = db;

        ContentValues values = new ContentValues();
        values.put("assetSerialId", serialId);
        values.put("mimetype", format.getMimetype());
        values.put("size", format.getSize());
        values.put("totalItemOrSize", format.getSize());
        long rowId = -1;
        try {
            rowId = localDb.insertOrThrow("AssetFormat", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rowId < 0) {
            localDb.update("AssetFormat",
                    values,
                    "assetSerialId=? and mimetype=?",
                    new String[]{String.valueOf(serialId), format.getMimetype()});
        }
        values.clear();
    }

    /**
     * 回傳db EpubCFIBookmark table
     */
    public ArrayList loadBookmarks(String assetSerialId) {
        // Applies the same newest-row-per-cfi rule as findEpubCfiAnnotations. A cfi is listed at
        // most once, and only when its newest row is ACTIVE.
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = db.query("EpubCFIBookmark", null,
                    "assetSerialId=?", new String[]{
                            assetSerialId
                    }, null, null, "syncUpdateTime desc");
            if (cursor.moveToFirst()) {
                ArrayList cfiList = new ArrayList();
                for (int i = 0; i < cursor.getCount(); i++) {
                    EpubCFIBookmark emitBookmark = bookmarkFromCursor(cursor);
                    if (!cfiList.contains(emitBookmark.getCfi())) {
                        cfiList.add(emitBookmark.getCfi());
                        if (emitBookmark.getSyncStatus() == AccountStatus.ACTIVE) {
                            list.add(emitBookmark);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null)
                cursor.close();
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Queues one asset's pages in one transaction, giving them a common assetSeq and a pageSeq
     * equal to their list position.
     */
    public void insertDPages(ArrayList pages) {
        ContentValues values = new ContentValues();
        SQLiteDatabase localDb = this.db;
        // The inner query groups by assetId and the outer one counts the groups, giving the number
        // of distinct assets already queued.
        SQLiteStatement stmt = localDb.compileStatement("select count(*) from(select count(*) from DPage group by assetId)");
        long count = stmt.simpleQueryForLong();
        stmt.close();
        localDb.beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            values.put("userId", ((DPage) pages.get(i)).userId);
            values.put("assetId", ((DPage) pages.get(i)).assetId);
            // The new batch sorts after existing assets. For example, with pages for assets A and
            // B queued, count is 2 and every new page gets assetSeq 3, with pageSeq 0, 1, 2 and so
            // on.
            values.put("assetSeq", Long.valueOf(1L + count));
            values.put("pageId", ((DPage) pages.get(i)).pageId);
            values.put("pageSeq", String.valueOf(i));
            values.put("vendor", ((DPage) pages.get(i)).vendor);
            values.put("dPageType", ((DPage) pages.get(i)).dPageType.value);
            values.put("mediaType", ((DPage) pages.get(i)).mediaType);
            values.put("assetSerialId", ((DPage) pages.get(i)).assetSerialId);
            values.put("isEpub", Boolean.valueOf(((DPage) pages.get(i)).isEpub));
            values.put("requestCount", String.valueOf(((DPage) pages.get(i)).requestCount));
            // insert reports a failed row by returning -1 instead of throwing, so the other rows
            // are still committed.
            localDb.insert("DPage", null, values);
            values.clear();
        }
        localDb.setTransactionSuccessful();
        localDb.endTransaction();
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Keeps only the newest row of each memoUuid and returns it if ACTIVE, in newest-first order.
     */
    public ArrayList findPenMemos(String assetSerialId, String itemId) {
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = db.query("PenMemo", null, "assetSerialId=? and itemId=?", new String[]{
                    assetSerialId, itemId
            }, null, null, "syncUpdateTime desc");
            if (cursor.moveToFirst()) {
                ArrayList idList = new ArrayList();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Annotation annotation = penMemoFromCursor(cursor);
                    if (!idList.contains(annotation.memoUuid)) {
                        idList.add(annotation.memoUuid);
                        if (annotation.getSyncStatus() == AccountStatus.ACTIVE) {
                            list.add(annotation);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Sets status to EXPIRED for every asset of the user whose expireDate is before now, in
     * seconds. A stored expireDate of 0 also satisfies the test, while a null expireDate does not.
     */
    public void expireAssets(String vendor, String userId) {
        ContentValues values = new ContentValues();
        values.put("status", ReadableType.EXPIRED.value);
        long now = System.currentTimeMillis() / 1000L;
        try {
            db.update("Asset",
                    values,
                    "vendor=? and userId=? and expireDate < ?",
                    new String[]{vendor, userId, Long.toString(now)});
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Keeps the newest row of each penUuid if ACTIVE, then sorts the result with
     * ItemComparator(15). The returned order is that comparator's, not the query's.
     */
    public ArrayList findPenMarks(String assetSerialId, String itemId) {
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = db.query("PenMark", null, "assetSerialId=? and itemId=?", new String[]{
                    assetSerialId, itemId
            }, null, null, "syncUpdateTime desc");
            if (cursor.moveToFirst()) {
                ArrayList uuidList = new ArrayList();
                for (int i = 0; i < cursor.getCount(); i++) {
                    PenMark penMark = penMarkFromCursor(cursor);
                    if (!uuidList.contains(penMark.penUuid)) {
                        uuidList.add(penMark.penUuid);
                        if (penMark.getSyncStatus() == AccountStatus.ACTIVE) {
                            list.add(penMark);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        Collections.sort(list, new ItemComparator(15));
        return list;
    }

    /**
     * Moves only assets whose status is UNREADABLE to RETURNED, for one vendor and user.
     */
    public void markAssetsUnreadable(String vendor, String userId) {
        ContentValues values = new ContentValues();
        values.put("status", ReadableType.RETURNED.value);
        try {
            db.update("Asset",
                    values,
                    "vendor=? and userId=? and status=?",
                    new String[]{vendor, userId, String.valueOf(ReadableType.UNREADABLE.value)});
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Loads all rows of the table chosen by tableType: ReadingTotal ordered by syncCreateTime for
     * 18, otherwise every User. The ReadingTotal branch returns an empty list when there are no
     * rows. The User branch returns null when the table is empty, so callers must check for null.
     */
    public ArrayList loadAllRecords() {
        ArrayList records = null;
        Cursor cursor = null;
        switch (this.tableType) {
            case 18:
                records = new ArrayList();
                try {
                    cursor = db.query("ReadingTotal",
                            null,
                            null,
                            null,
                            null,
                            null,
                            "syncCreateTime asc");
                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            records.add(readingTotalFromCursor(cursor));
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                return records;
            default:
                try {
                    cursor = db.query("User", null, null, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        records = new ArrayList();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            UserInfo user = new UserInfo();
                            user.account = cursor.getString(cursor.getColumnIndex("account"));
                            user.userId = cursor.getString(cursor.getColumnIndex("userId"));
                            user.serialId = cursor.getString(cursor.getColumnIndex("serialId"));
                            user.password =
                                    new String(CommonUtils.decrypt(cursor.getString(cursor.getColumnIndex("password")).getBytes()));
                            user.email = cursor.getString(cursor.getColumnIndex("email"));
                            user.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
                            user.ralrelixType = cursor.getString(cursor.getColumnIndex("ralrelixType"));
                            user.colibId = cursor.getString(cursor.getColumnIndex("colibId"));
                            user.loggedIn = (cursor.getInt(cursor.getColumnIndex("isLogin")) == 1);
                            user.domainId = cursor.getString(cursor.getColumnIndex("domainId"));

                            records.add(user);
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                return records;
        }
    }

    /**
     * Sets every asset of the user to UNREADABLE except those already EXPIRED. Calling
     * markAssetsUnreadable afterwards turns all of them into RETURNED.
     */
    public void markAssetsUnreadableExceptExpired(String vendor, String userId) {
        ContentValues values = new ContentValues();
        values.put("status", ReadableType.UNREADABLE.value);
        try {
            db.update("Asset",
                    values,
                    "vendor=? and userId=? and status != ?",
                    new String[]{vendor, userId, String.valueOf(ReadableType.EXPIRED.value)});
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * 回傳db Entrance table或LibType
     */
    public ArrayList loadEntrances(String language) {
        // Reads entrances with their localised help and description for type 9, otherwise library
        // types with their localised description. Only rows that have a MultiEntrance or
        // MultiLibtype row for the language are returned.
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        switch (tableType) {
            case 9:
                try {
                    cursor = db.rawQuery("SELECT * FROM Entrance INNER JOIN MultiEntrance ON Entrance.vendor = MultiEntrance.vendor and Entrance.disable=? and MultiEntrance.language=?", new String[]{
                            "0", language
                    });
                    if (cursor.moveToFirst()) {
                        int size = cursor.getCount();
                        for (int i = 0; i < size; i++) {
                            DrmContent entrance = entranceWithMultiFromCursor(cursor);
                            list.add(entrance);
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                break;
            default:
                try {
                    // SQLite table names ignore case, so LibType and MultiLibType here name the
                    // Libtype and MultiLibtype tables.
                    cursor = db.rawQuery("SELECT * FROM LibType INNER JOIN MultiLibType ON LibType.id = MultiLibType.id and MultiLibType.language=?", new String[]{
                            language
                    });
                    if (cursor.moveToFirst()) {
                        int size = cursor.getCount();
                        for (int i = 0; i < size; i++) {
                            SessionInfo ent = libTypeFromCursor(cursor);
                            list.add(ent);
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                break;
        }
        return list;
    }

    /**
     * Rows come newest first, and only the first row seen for each itemId decides. That item is
     * listed if its newest bookmark row is ACTIVE.
     */
    public ArrayList findBookmarkedItemIds(String assetSerialId) {
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = db.query("AssetBookmark", new String[]{"itemId", "syncStatus"}, "assetSerialId=?",
                    new String[]{assetSerialId}, null, null, "syncUpdateTime desc");
            if (cursor.moveToFirst()) {
                ArrayList itemIdList = new ArrayList();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String itemId = cursor.getString(0);
                    String status = cursor.getString(1);
                    if (!itemIdList.contains(itemId)) {
                        itemIdList.add(itemId);
                        if (status.equals(AccountStatus.ACTIVE.getValue())) {
                            list.add(itemId);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Returns every ACTIVE row as it stands. Unlike the newest-row-per-key finders, older ACTIVE
     * rows of a tag are not collapsed.
     */
    public ArrayList findTags(String vendor, String userId) {
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            cursor = db.query("Tag", null,
                    "vendor=? and userId=? and syncStatus=?",
                    new String[]{vendor, userId, AccountStatus.ACTIVE.getValue()}, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    list.add(tagFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Returns one TextTriplet per area that has a MultiArea name for lang, holding cid, the
     * localised name and sort.
     */
    public ArrayList findAreas(String lang) {
        Cursor cursor = null;
        ArrayList items = new ArrayList();
        try {
            cursor = db
                    .rawQuery("SELECT * FROM Area INNER JOIN MultiArea ON Area.cid = MultiArea.cid and MultiArea.language=?",
                            new String[]{
                                    lang
                            });
            if (cursor.moveToFirst()) {
                int size = cursor.getCount();
                for (int i = 0; i < size; i++) {
                    TextTriplet area = areaFromCursor(cursor);
                    items.add(area);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return items;
    }

    /**
     * The cursor must already be on its first row, as every caller makes sure with moveToFirst.
     * Each row gives at most one Asset with exactly one Format built from the AssetFormat columns
     * of that row.
     */
    public ArrayList assetsFromCursor(Cursor cursor) {
        ArrayList assets = new ArrayList();
        for (int i = 0; i < cursor.getCount(); i++) {
            Asset a = new Asset();
            a.setSerialId(cursor.getString(cursor.getColumnIndex("serialId")));
            a.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            a.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
            a.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            a.setId(cursor.getString(cursor.getColumnIndex("id")));
            a.setType(cursor.getString(cursor.getColumnIndex("type")));
            a.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            a.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            a.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
            a.setCoverSizeW(cursor.getInt(cursor.getColumnIndex("coverSizeW")));
            a.setCoverSizeH(cursor.getInt(cursor.getColumnIndex("coverSizeH")));
            a.setRenewDay(cursor.getInt(cursor.getColumnIndex("renewDay")));
            a.setPublishDate(cursor.getString(cursor.getColumnIndex("publishDate")));
            a.setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")));
            a.setExpireDate(cursor.getLong(cursor.getColumnIndex("expireDate")));
            a.setReadingId(cursor.getString(cursor.getColumnIndex("readingId")));
            a.setReadingType(cursor.getString(cursor.getColumnIndex("readingType")));

            // a stored expire date whose hash does not match is reset and the asset is skipped
            if ((a.getExpireDate() != 0L) &&
                    (!(expireDateHash(a.getUserId(), a.getVendor(), a.getUuid(), Long.toString(a.getExpireDate()))).equals(cursor.getString(cursor.getColumnIndex("expireDateHash"))))) {
                a.setExpireDate(0L);
                // Writing 0 back means the next load skips the hash check and includes the asset
                // with no expiry. The check applies only while the date is non-zero.
                updateAssetColumn(a.getSerialId(), "expireDate", "0");
                cursor.moveToNext();
            } else {
                a.setRefType(cursor.getString(cursor.getColumnIndex("refType")));
                a.setRefId(cursor.getString(cursor.getColumnIndex("refId")));
                a.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
                a.setRalrelixType(cursor.getString(cursor.getColumnIndex("ralrelixType")));

                int line = cursor.getInt(cursor.getColumnIndex("ecourseOpen"));
                a.setEcourseOpen(1 == line);
                a.setEpubDownloadStatus(DownloadStatus.statusOfValue(cursor.getInt(cursor.getColumnIndex("downloadEpubStatus"))));
                a.setNonepubDownloadStatus(DownloadStatus.statusOfValue(cursor.getInt(cursor.getColumnIndex("downloadHejStatus"))));
                a.setStatus(ReadableType.typeOfValue(cursor.getInt(cursor.getColumnIndex("status"))));

                a.setContentServer(cursor.getString(cursor.getColumnIndex("contentServer")));
                a.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                a.setAllowGBConvert(cursor.getString(cursor.getColumnIndex("allowGBConvert")));
                a.setAllowTTS(cursor.getString(cursor.getColumnIndex("allowTTS")));
                a.setIsMedia(cursor.getString(cursor.getColumnIndex("isMedia")));
                a.setEpubLayout(cursor.getString(cursor.getColumnIndex("epubLayout")));
                a.setOwner(cursor.getString(cursor.getColumnIndex("ownerCode")));
                a.setOwnerName(cursor.getString(cursor.getColumnIndex("ownerName")));
                a.setReadingId(cursor.getString(cursor.getColumnIndex("readingId")));
                a.setReadingType(cursor.getString(cursor.getColumnIndex("readingType")));
                a.setCategoryCode(cursor.getString(cursor.getColumnIndex("categoryCode")));
                a.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));

                // The Format gets the asset's serialId, and the asset's formatString is that
                // mimetype. An asset stored with two formats comes back as two Asset objects.
                ArrayList<Format> formats = new ArrayList<>();
                Format format = new Format();
                format.setMimetype(cursor.getString(cursor.getColumnIndex("mimetype")));
                format.setDownloadedItem(cursor.getInt(cursor.getColumnIndex("downloadedItem")));
                format.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                format.setTotalItemOrSize(cursor.getInt(cursor.getColumnIndex("totalItemOrSize")));
                format.setAssetSerialId(a.getSerialId());
                format.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
                format.setHasNewFile(cursor.getInt(cursor.getColumnIndex("isNewFile")) != 0);
                formats.add(format);

                a.setFormatString(format.getMimetype());
                cursor.moveToNext();
                a.setFormats(formats);
                assets.add(a);
            }
        }
        return assets;
    }

    /**
     * Returns the rowid-alias serialId of the first asset matching user, vendor and id, or -1 when
     * none matches or the query fails.
     */
    public int findSerialId(String userId, String vendor, String id) {
        Cursor cursor = null;
        int serialId = -1;
        try {
            cursor = db.query("Asset", new String[]{
                    "serialId"
            }, "userId=? and vendor=? and id=?", new String[]{
                    userId, vendor, id
            }, null, null, null);
            if (cursor.moveToFirst()) {
                serialId = cursor.getInt(cursor.getColumnIndex("serialId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return serialId;
    }

    /**
     * Matches the exact point text and syncCreateTime with no ordering. It returns the first
     * matching mark or null.
     */
    public PenMark findPenMarkBySync(String assetSerialId, String point, long createTime) {
        Cursor cursor = null;
        PenMark penMark = null;
        try {
            cursor = this.db.query("PenMark"
                    , null
                    , "assetSerialId=? and point=? and syncCreateTime=?"
                    , new String[]{assetSerialId, point, String.valueOf(createTime)}
                    , null
                    , null
                    , null
            );
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    penMark = penMarkFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return penMark;
    }

    /**
     * Returns the memo whose asset and syncCreateTime match, or null if none matches or the query
     * throws.
     */
    public Annotation findPenMemoBySync(long createTime, String assetSerialId) {
        Cursor cursor = null;
        Annotation penMemo = null;
        try {
            // Matches only on asset and syncCreateTime (seconds): of two memos created in the same
            // second the last row, the one just inserted, is returned.
            cursor = db.query("PenMemo"
                    , null
                    , "assetSerialId=? and syncCreateTime=?"
                    , new String[]{assetSerialId, String.valueOf(createTime)}
                    , null
                    , null
                    , null
            );
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    penMemo = penMemoFromCursor(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return penMemo;
    }

    /**
     * Joins Asset with its formats, optionally for one mimetype, and returns the Asset built from
     * the first row. If that row fails the expire-date hash check, get(0) throws on the empty
     * list, the exception is caught, and null is returned.
     */
    public Asset findAsset(String serialId, String mimetype) {
        Cursor cursor = null;
        Asset asset = null;
        try {
            if (mimetype != null) {
                cursor = this.db.query("Asset,AssetFormat", null, "Asset.serialId=? and AssetFormat.assetSerialId = Asset.serialId and AssetFormat.mimetype =?", new String[]{
                        serialId, mimetype
                }, null, null, null);
            } else {
                cursor = this.db.query("Asset,AssetFormat", null, "Asset.serialId=? and AssetFormat.assetSerialId = Asset.serialId", new String[]{
                        serialId
                }, null, null, null);
            }
            if (cursor.moveToFirst()) {
                asset = (Asset) assetsFromCursor(cursor).get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return asset;
    }

    /**
     * Returns the Entrance row for vendor without language joining, or null. There is no catch, so
     * query errors reach the caller.
     */
    public DrmContent findEntrance(String vendor) {
        Cursor cursor = null;
        DrmContent entrance = null;
        try {
            cursor = db.query("Entrance", null, "vendor=?", new String[]{vendor}, null, null, null);
            if (cursor.moveToFirst()) {
                entrance = entranceFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return entrance;
    }

    /**
     * Changes the value only for an existing key. If the key is absent no row changes and nothing
     * is reported.
     */
    public void updateCloudSyncTime(long cloudSyncTime, String key) {
        ContentValues values = new ContentValues();
        values.put("timeValue", cloudSyncTime);
        try {
            db.update("CloudSyncTime",
                    values,
                    "theKey=?",
                    new String[]{key});
        } catch (Exception e) {
            if (!(e instanceof SQLiteConstraintException)) {
                e.toString();
            }
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        values.clear();
    }

    /**
     * Returns the entrance for vendor with its help and description in the given language, or null
     * when either table has no matching row.
     */
    public DrmContent findEntranceWithMulti(String vendor, String language) {
        Cursor cursor = null;
        DrmContent entrance = null;
        try {
            cursor = db.rawQuery("SELECT * FROM Entrance INNER JOIN MultiEntrance ON Entrance.vendor=? and Entrance.vendor = MultiEntrance.vendor and MultiEntrance.language=?",
                    new String[]{vendor, language});
            if (cursor.moveToFirst()) {
                entrance = entranceWithMultiFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return entrance;
    }

    /**
     * Writes both download-status columns from the asset's enums. Neither may be null, and there
     * is no catch.
     */
    public void updateAssetDownloadStatus(Asset asset) {
        ContentValues values = new ContentValues();
        values.put("downloadEpubStatus", asset.getEpubDownloadStatus().value);
        values.put("downloadHejStatus", asset.getNonepubDownloadStatus().value);
        db.update("Asset", values, "serialId=?", new String[]{asset.getSerialId()});
    }

    /**
     * 回傳db Cp table的data
     */
    public String findCpData(String cpcmh, String host, String type) {
        // Returns the data of the last matching Cp row, or null. The cursor is closed inside the
        // try.
        String data = null;
        Cursor cursor = null;
        try {
            cursor = this.db.query("Cp", null, "cpcmh=? and host=? and type=?", new String[]{
                    cpcmh, host, type
            }, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    data = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception localException) {
            localException.getMessage();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        return data;
    }

    /**
     * Finds the row by tag.name, which holds assetTagSerialId, and writes the other fields with
     * the pairing used by assetTagFromCursor.
     */
    public void updateAssetTag(ContentItem tag) {
        try {
            ContentValues values = new ContentValues();
            values.put("vendor", tag.checksum);
            values.put("userId", tag.url);
            values.put("brn", tag.sizeText);
            values.put("tagId", tag.note);
            values.put("syncUpdateTime", tag.getSyncUpdateTime());
            values.put("syncTime", tag.getSyncTime());
            values.put("syncStatus", tag.getSyncStatus().getValue());
            if (tag.getSyncObjectId() != null) {
                values.put("syncObjectId", tag.getSyncObjectId());
            }
            db.update("AssetTag",
                    values,
                    "assetTagSerialId=?",
                    new String[]{tag.name});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the serialId of the first asset whose hej or EPUB download status is 1 or 3, or null
     * when none matches. The loop does not move the cursor, so only that one id is returned.
     */
    public String findDownloadedSerialIds() {
        Cursor cursor = null;
        String assetSerialId = null;
        try {
            cursor = db.query("Asset"
                    , new String[]{
                            "Asset.serialId"
                    }
                    , "downloadHejStatus = '1' or downloadHejStatus = '3' or downloadEpubStatus = '1' or downloadEpubStatus = '3'"
                    , null
                    , null
                    , null
                    , null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    assetSerialId = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return assetSerialId;
    }

    /**
     * Writes size, totalItemOrSize and downloadedItem to every row for the asset and mimetype,
     * covering both isNewFile rows when two exist.
     */
    public void updateAssetFormat(Format format) {
        ContentValues values = new ContentValues();
        values.put("size", format.getSize());
        values.put("totalItemOrSize", format.getTotalItemOrSize());
        values.put("downloadedItem", format.getDownloadedItem());
        db.update("AssetFormat", values, "assetSerialId=? and mimetype=?", new String[]{format.getAssetSerialId(), format.getMimetype()});
    }

    /**
     * Looks only at edits of type HEJFREEHAND for the vendor, user, brn and item. It returns the
     * first matching row or null.
     */
    public EditRecord findSyncData(String vendor, String userId, String brn, String itemId) {
        Cursor cursor = null;
        EditRecord edit = null;
        try {
            cursor = db.query("SyncData", null, "vendor=? and userId=? and brn=? and itemId=? and type=?",
                    new String[]{vendor, userId, brn, itemId, HejDataType.HEJFREEHAND.value}, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    edit = syncDataFromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return edit;
    }

    /**
     * Sets checked to 1 for the marquee's uuid. marqueeFromCursor then reads it as checked.
     */
    public void markMarqueeChecked(Marquee marquee) {
        try {
            ContentValues values = new ContentValues();
            values.put("checked", 1);
            db.update("Marquee", values, "uuid=?", new String[]{marquee.getUuid()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回傳指定Annotation
     */
    public EpubCFIAnnotation findEpubCfiAnnotation(String assetSerialId,
                                                   String itemId, String cfi) {
        // Returns the newest annotation for asset, item and cfi whatever its syncStatus, or null.
        Cursor cursor = null;
        EpubCFIAnnotation annotation = null;
        try {
            cursor = db.query("EpubCFIAnnotation", null,
                    "assetSerialId=? and itemId=? and cfi=?", new String[]{
                            assetSerialId, itemId, cfi
                    }, null, null, "syncUpdateTime desc", "1");
            if (cursor.moveToFirst()) {
                annotation = annotationFromCursor(cursor);
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return annotation;
    }

    /**
     * Rewrites every field, including syncCreateTime, of the row with the total's serialId. The
     * total must carry the serialId read from the database.
     */
    public void updateReadingTotal(ReadingTotal total) {
        try {
            ContentValues values = new ContentValues();
            values.put("vendor", total.getVendor());
            values.put("library", total.getLibrary());
            values.put("ownerCode", total.getOwnerCode());
            values.put("userId", total.getUserId());
            values.put("totals", Long.valueOf(total.getTotals()));
            values.put("syncCreateTime", Long.valueOf(total.getSyncCreateTime()));
            values.put("syncUpdateTime", Long.valueOf(total.getSyncUpdateTime()));
            values.put("syncTime", Long.valueOf(total.getSyncTime()));
            values.put("syncStatus", total.getSyncStatus().getValue());
            if (total.getSyncObjectId() != null) {
                values.put("syncObjectId", total.getSyncObjectId());
            }
            if (db.update("ReadingTotal", values, "serialId=?", new String[]{total.getSerialId()}) > 0) {
                total.getSerialId();
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Returns the newest bookmark row for the asset and item, or null when none exists or the
     * query throws.
     */
    public ContentEntry findAssetBookmark(String assetSerialId, String itemId) {
        Cursor cursor = null;
        ContentEntry bookmark = null;
        try {
            // Returns the most recently updated bookmark for the item whatever its syncStatus.
            // findBookmarkedItemIds is the lookup that filters by status.
            cursor = db.query("AssetBookmark", null, "assetSerialId=? and itemId=?",
                    new String[]{assetSerialId, itemId}, null, null, "syncUpdateTime desc", "1");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    bookmark = assetBookmarkFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        return bookmark;
    }

    /**
     * Changes only status for the row with the edit's serialId. A record without a serialId
     * matches nothing.
     */
    public void updateSyncDataStatus(EditRecord edit) {
        try {
            ContentValues values = new ContentValues();
            values.put("status", edit.status);
            db.update("SyncData",
                    values,
                    "serialId=?",
                    new String[]{edit.serialId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
