/*
 * Dismiss handler whose tag picks one of two jobs. Tag 0 finishes a MemoPopup: it deletes the
 * annotation if a delete was requested, and otherwise saves the trimmed note text and sends an
 * update. Any other tag expects a StoreActivity owner and refreshes its notice button from the
 * Marquee table. The button shows the active icon when the current library has unchecked messages.
 */
package epub.reader.ui;

import app.store.ui.StoreActivity;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.sqlite.database.sqlite.SQLiteDatabase;

import database.DatabaseProvider;
import tw.com.jaltetix.r00.storeassetract.NavigationToolBar;
import tw.com.jaltetix.r00.storeassetract.R;

public final class MemoDismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    /**
     * Typed as Object because the two branches cast it to different classes; an owner that does
     * not match its tag fails with ClassCastException.
     */
    public final Object owner;

    public MemoDismissListener(Object owner, int tag) {
        kind = tag;
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        switch (kind) { case 0: {
            MemoPopup self = (MemoPopup) owner;
            if (self.deleteRequested) {
                self.listener.deleteAnnotation(self.annotation);
            } else {
                EditText edit = self.editText;
                // Trimming means a note made only of spaces is saved as an empty string.
                self.annotation.setNotes(edit.getEditableText().toString().trim());
                self.listener.updateAnnotation(self.annotation);
            }
            break; }
        default: {
            SQLiteDatabase db = DatabaseProvider.getDatabase();
            // Creating the table when it is missing lets the query below run on a fresh database.
            db.execSQL("create table if not exists Marquee(uuid varchar(200),vendor varchar(50),"
                    + "msg varchar(20),action varchar(50),value varchar(100),publishDate varchar(100),"
                    + "checked INTEGER default 0,userMessage varchar(200), internalMessage varchar(200), "
                    + "code INTEGER, traceSn varchar(200), primary key(uuid));");
            StoreActivity self = (StoreActivity) owner;
            String vendor = StoreActivity.getCurrentLibrary().drmKey;
            Cursor c = null;
            boolean isEmpty = true;
            try {
                c = db.query("Marquee", null, "vendor=? and checked=?",
                        new String[]{vendor, "0"}, null, null, null);
                // With no matching rows, moveToFirst returns false and isEmpty stays true; with
                // any row, the count is at least 1, so isEmpty becomes false.
                if (c.moveToFirst()) {
                    isEmpty = c.getCount() == 0;
                }
            } finally {
                if (c != null) c.close();
                // Runs whether or not the query throws, so the cursor is closed on every path.
                SQLiteDatabase.releaseMemory();
            }
            // Unchecked marquee messages switch the notice icon to its active state
            NavigationToolBar toolBar = self.navigationToolBar;
            toolBar.marqueeButton.setImageResource(isEmpty
                    ? R.drawable.icon_home_notice
                    : R.drawable.icon_home_notice_active);
            break; }
        }
    }
}
