/*
 * Turns one database row into a Bookmark: fromCursor copies the row's id and bookmark columns,
 * then fills the sync fields that Bookmark inherits from SyncRecord.
 */
package bookmark;

import android.database.Cursor;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.SyncRecord;

/**
 * The JS EPUB reader's bookmarks of one spine item: a row of the EpubCFIBookmark2 table, whose
 * bookmarks column holds the reader's JSON text as given.
 */
public class Bookmark extends SyncRecord {
    public String bookmarkSerialId;
    public String assetSerialId;
    public String spineId;
    public String bookmarks;

    /**
     * The cursor must already sit on a row. Columns are found by name, so the query's column order
     * does not matter.
     */
    public static Bookmark fromCursor(Cursor cursor) {
        Bookmark bookmark = new Bookmark();
        bookmark.bookmarkSerialId = cursor.getString(cursor.getColumnIndex("bookmarkSerialId"));
        bookmark.assetSerialId = cursor.getString(cursor.getColumnIndex("assetSerialId"));
        bookmark.spineId = cursor.getString(cursor.getColumnIndex("spineId"));
        bookmark.bookmarks = cursor.getString(cursor.getColumnIndex("bookmarks"));
        bookmark.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        // The three sync times are read as long values.
        bookmark.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        bookmark.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        bookmark.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        // syncStatus is stored as text and turned back into an AccountStatus by
        // AccountStatus.getStatus.
        bookmark.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return bookmark;
    }
}
