/*
 * Backs the reader menu's three lists with one adapter, where type picks the mode: 0 lists
 * bookmarked pages, 1 lists pages carrying pen marks or memos, and the list constructor sets 2 for
 * table of contents entries. In the page modes, items is a sorted ArrayList of Integer spine
 * indices that reloadItems builds from the database. In the TOC mode, items is the caller's list
 * of ContentGroup. getView inflates a row once, caches its views in a holder set as the view tag,
 * and fills in either a page number, thumbnail and icon, or an indented title and a page label.
 * indexOfHref turns a TOC href into a position in the OPF nav item list.
 */
package reader.menu;

import com.ralrelix.assetreader.R;

import util.StringUtils;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.SyncDatabase;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ContentGroup;
import com.ralrelix.vo.CommonUtils;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class MenuListAdapter extends BaseAdapter {
    public final Asset asset;
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Holds Integer spine indices in modes 0 and 1 and ContentGroup entries in the TOC mode.
     * getCount treats null as empty.
     */
    public List items;
    /**
     * Selects the mode in getCount, getItem, getView and reloadItems. It is final, so one instance
     * never changes mode.
     */
    public final int type;

    public MenuListAdapter(Context context, List items, Asset asset) {
        this.type = 2;
        com.bumptech.glide.d_2.k(5, "9x9");
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.asset = asset;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Each mode returns the list size, or 0 while items is still null.
        switch (this.type) {
            case 0:
                ArrayList arrayList = (ArrayList) this.items;
                return arrayList != null ? arrayList.size() : 0;
            case 1:
                ArrayList arrayList2 = (ArrayList) this.items;
                return arrayList2 != null ? arrayList2.size() : 0;
            default:
                List list = this.items;
                if (list == null) {
                    return 0;
                }
                return list.size();
        }
    }

    /**
     * Keeps only the file name after the last slash, then prefixes the folder of the first nav
     * item so the name matches nav entries. For example, "text/ch2.xhtml" with first item
     * "OEBPS/ch1.xhtml" becomes "OEBPS/ch2.xhtml". The result is that name's position in navItems,
     * or 0 when it is absent. Expects a non-null href and a non-empty navItems.
     */
    public int indexOfHref(String str) {
        if (str.contains("/")) {
            str = str.substring(str.lastIndexOf("/") + 1, str.length());
        }
        List hrefs = this.asset.getOpf().navItems;
        // Only the first nav item is checked, so all nav items are assumed to share its folder.
        if (((String) hrefs.get(0)).contains("/")) {
            // Resolve the file name against the folder of the first item
            str = StringUtils.concat(new StringBuilder(),
                    ((String) hrefs.get(0)).substring(0, ((String) hrefs.get(0)).lastIndexOf("/") + 1), str);
        }
        if (hrefs.indexOf(str) > -1) {
            return hrefs.indexOf(str);
        }
        return 0;
    }

    @Override
    public final Object getItem(int i) {
        ArrayList arrayList;
        // The page modes return the boxed spine index. The TOC mode returns null, so TOC taps read
        // the chapter from the controller's list instead.
        switch (this.type) {
            case 0:
                arrayList = (ArrayList) this.items;
                if (arrayList != null) {
                    return (Integer) arrayList.get(i);
                }
                return null;
            case 1:
                arrayList = (ArrayList) this.items;
                if (arrayList != null) {
                    return (Integer) arrayList.get(i);
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public final long getItemId(int i) {
        // Each mode returns 0, so the adapter offers no stable ids.
        switch (this.type) {
            case 0:
                return 0L;
            case 1:
                return 0L;
            default:
                return 0L;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        List list = this.items;
        Asset asset = this.asset;
        switch (this.type) {
            case 0:
                BookmarkItemHolder bookmarkItemHolder;
                // Inflates a layout only when no recycled view is offered. A recycled view already
                // carries its holder in the tag.
                if (view == null) {
                    view = this.inflater.inflate(R.layout.reader_menu_note_item, (ViewGroup) null);
                    bookmarkItemHolder = new BookmarkItemHolder();
                    TextView noteText = (TextView) view.findViewById(R.id.note_item_text);
                    bookmarkItemHolder.numText = (TextView) view.findViewById(R.id.note_item_num_text);
                    bookmarkItemHolder.thumbnail = (ImageView) view.findViewById(R.id.note_item_img);
                    bookmarkItemHolder.icon = (ImageView) view.findViewById(R.id.note_item_img_icon);
                    view.setTag(bookmarkItemHolder);
                } else {
                    bookmarkItemHolder = (BookmarkItemHolder) view.getTag();
                }
                Integer num = (Integer) list.get(i);
                // Spine indices are 0-based, so index 4 is shown as page "5".
                bookmarkItemHolder.numText.setText(String.valueOf(num.intValue() + 1));
                TextView textView = bookmarkItemHolder.numText;
                Context context = this.context;
                // Screen readers hear the page prefix string, then the 1-based number, then the
                // unit string.
                textView.setContentDescription(context.getString(R.string.reader_toc_page_desc) + String.valueOf(num.intValue() + 1) + context.getString(R.string.reader_toc_page_unit_desc));
                // Errors are caught as well as exceptions, such as an OutOfMemoryError while
                // decoding, so the row still shows with its number and icon but no picture.
                try {
                    // The thumbnail comes from CommonUtils.loadBitmap, given the OPF titleText and
                    // the nav item at the page's index. This assumes spine and nav lists line up
                    // by index.
                    bookmarkItemHolder.thumbnail.setImageBitmap(CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(num.intValue())));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e2) {
                    e2.printStackTrace();
                }
                // Bookmark and note rows share one layout. Only this icon tells them apart.
                bookmarkItemHolder.icon.setImageResource(R.drawable.reader_menu_bookmark_pink_icon);
                break;
            case 1:
                NoteItemHolder noteItemHolder;
                if (view == null) {
                    view = this.inflater.inflate(R.layout.reader_menu_note_item, (ViewGroup) null);
                    noteItemHolder = new NoteItemHolder();
                    TextView noteText2 = (TextView) view.findViewById(R.id.note_item_text);
                    noteItemHolder.numText = (TextView) view.findViewById(R.id.note_item_num_text);
                    noteItemHolder.thumbnail = (ImageView) view.findViewById(R.id.note_item_img);
                    noteItemHolder.icon = (ImageView) view.findViewById(R.id.note_item_img_icon);
                    view.setTag(noteItemHolder);
                } else {
                    noteItemHolder = (NoteItemHolder) view.getTag();
                }
                Integer num2 = (Integer) list.get(i);
                noteItemHolder.numText.setText(String.valueOf(num2.intValue() + 1));
                TextView textView2 = noteItemHolder.numText;
                Context context2 = this.context;
                textView2.setContentDescription(context2.getString(R.string.reader_toc_page_desc) + String.valueOf(num2.intValue() + 1) + context2.getString(R.string.reader_toc_page_unit_desc));
                try {
                    noteItemHolder.thumbnail.setImageBitmap(CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(num2.intValue())));
                } catch (Exception e3) {
                    e3.printStackTrace();
                } catch (Error e4) {
                    e4.printStackTrace();
                }
                // The green pen icon marks rows that have pen marks or memos.
                noteItemHolder.icon.setImageResource(R.drawable.reader_menu_edit_greenpen_icon);
                break;
            default:
                TocItemHolder tocItemHolder;
                if (view == null) {
                    view = this.inflater.inflate(R.layout.reader_menu_toc_item, (ViewGroup) null);
                    tocItemHolder = new TocItemHolder();
                    tocItemHolder.title = (TextView) view.findViewById(R.id.toc_item_text);
                    tocItemHolder.pageNum = (TextView) view.findViewById(R.id.toc_item_num_text);
                    ImageView imageView = (ImageView) view.findViewById(R.id.toc_item_img);
                    view.setTag(tocItemHolder);
                } else {
                    tocItemHolder = (TocItemHolder) view.getTag();
                }
                String str = ((ContentGroup) list.get(i)).summary;
                // Indent the entry by its nesting depth
                int length = (str.length() - str.replaceAll(com.bumptech.glide.e_2.c(-16, "l/l"), "").length()) / 3;
                // The title shown is the summary with every match of the second pattern removed.
                tocItemHolder.title.setText(str.replaceAll(com.bumptech.glide.e_2.c(1189, "9x9"), ""));
                // Padding grows by 20 pixels per depth level, so depth 2 starts the title 40
                // pixels in.
                tocItemHolder.title.setPadding(length * 20, 0, 0, 0);
                int indexOfHref = indexOfHref(((ContentGroup) list.get(i)).title);
                // Without OPF resources, the label is the nav index itself. Otherwise it is the
                // resources entry at that index, so resources must be at least as long as
                // navItems.
                String valueOf = asset.getOpf().resources.isEmpty() ? String.valueOf(indexOfHref) : (String) asset.getOpf().resources.get(indexOfHref);
                tocItemHolder.pageNum.setText(valueOf);
                TextView textView3 = tocItemHolder.pageNum;
                Context context3 = this.context;
                textView3.setContentDescription(context3.getString(R.string.reader_toc_page_desc) + valueOf + context3.getString(R.string.reader_toc_page_unit_desc));
                break;
        }
        return view;
    }

    public MenuListAdapter(Context context, Asset asset, int i) {
        this.type = i;
        // Both branches do the same work. reloadItems runs at once, so the page modes have items
        // as soon as construction ends.
        switch (i) {
            case 1:
                this.inflater = LayoutInflater.from(context);
                this.asset = asset;
                this.context = context;
                reloadItems();
                return;
            default:
                this.inflater = LayoutInflater.from(context);
                this.asset = asset;
                this.context = context;
                reloadItems();
                return;
        }
    }

    public void reloadItems() {
        Asset asset = this.asset;
        switch (this.type) {
            case 0:
                // Each bookmarked item id maps to its spine index. An id missing from the spine
                // becomes -1.
                ArrayList findBookmarkedItemIds = new SyncDatabase(3).findBookmarkedItemIds(asset.getSerialId());
                this.items = new ArrayList();
                Iterator it = findBookmarkedItemIds.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    ((ArrayList) this.items).add(Integer.valueOf(asset.getOpf().spineItems.indexOf(str)));
                }
                // Sorting puts bookmarks in reading order, and notifyDataSetChanged makes the list
                // view redraw from the new list.
                Collections.sort((ArrayList) this.items);
                notifyDataSetChanged();
                return;
            default:
                // Creates the table first if it is missing, so the query below also works on a
                // fresh database. The default syncStatus is built from the ACTIVE status.
                String createPenMark = StringUtils.concatStatus(AccountStatus.ACTIVE, new StringBuilder("create table if not exists PenMark(penMarkSerialId INTEGER,assetSerialId Integer not null,itemId varchar(100) not null,penUuid varchar(200) not null,pageWidth int(100) not null,pageHeight int(100) not null,penSize float(100) default 3,penColor int(100) default 0,penAlpha float(1) default 1,point text not null,penStyle int not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"), "',primary key(penMarkSerialId)FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                database.execSQL(createPenMark);
                String serialId = asset.getSerialId();
                ArrayList arrayList = new ArrayList();
                Cursor cursor = null;
                // Rows come newest first; only the latest row of each pen counts
                try {
                    cursor = database.query("PenMark", new String[]{"itemId", "syncStatus", "penUuid"}, "assetSerialId=?", new String[]{serialId}, null, null, "syncUpdateTime desc");
                    if (cursor.moveToFirst()) {
                        ArrayList arrayList2 = new ArrayList();
                        // Walks every row once. moveToNext at the end of each pass keeps the
                        // cursor in step with the counter.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            String string = cursor.getString(cursor.getColumnIndex("itemId"));
                            String string2 = cursor.getString(cursor.getColumnIndex("syncStatus"));
                            String string3 = cursor.getString(cursor.getColumnIndex("penUuid"));
                            // Only the first row per pen uuid is considered. Because rows are
                            // newest first, a pen whose latest row is not ACTIVE is skipped even
                            // if older rows were. Each item id is kept once.
                            if (!arrayList2.contains(string3)) {
                                arrayList2.add(string3);
                                if (string2.equals(AccountStatus.ACTIVE.getValue()) && !arrayList.contains(string)) {
                                    arrayList.add(string);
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
                    // Runs on success and on failure, so the cursor is closed before the next
                    // query reuses the variable.
                    SQLiteDatabase.releaseMemory();
                }
                // Pen memos follow the same rule as pen marks, keyed by memo uuid instead of pen
                // uuid.
                String createPenMemo = StringUtils.concatStatus(AccountStatus.ACTIVE, new StringBuilder("create table if not exists PenMemo(memoSerialId Integer ,assetSerialId Integer not null,itemId varchar(100) not null,memoUuid varchar(200),pageWidth int(100) not null,pageHeight int(100) not null,memoText text,point text not null,memoStyle varchar(100) not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"), "',primary key(memoSerialId),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                SQLiteDatabase database2 = DatabaseProvider.getDatabase();
                database2.execSQL(createPenMemo);
                String serialId2 = asset.getSerialId();
                ArrayList arrayList3 = new ArrayList();
                cursor = null;
                try {
                    cursor = database2.query("PenMemo", new String[]{"itemId", "syncStatus", "memoUuid"}, "assetSerialId=?", new String[]{serialId2}, null, null, "syncUpdateTime desc");
                    if (cursor.moveToFirst()) {
                        ArrayList arrayList4 = new ArrayList();
                        for (int i2 = 0; i2 < cursor.getCount(); i2++) {
                            String string4 = cursor.getString(cursor.getColumnIndex("itemId"));
                            String string5 = cursor.getString(cursor.getColumnIndex("syncStatus"));
                            String string6 = cursor.getString(cursor.getColumnIndex("memoUuid"));
                            if (!arrayList4.contains(string6)) {
                                arrayList4.add(string6);
                                if (string5.equals(AccountStatus.ACTIVE.getValue()) && !arrayList3.contains(string4)) {
                                    arrayList3.add(string4);
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e2) {
                    e2.getMessage();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                // Pages with marks are added in their found order without duplicates. Pages with
                // memos are then inserted, also without duplicates.
                this.items = new ArrayList();
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    int indexOf = asset.getOpf().spineItems.indexOf((String) it2.next());
                    if (!((ArrayList) this.items).contains(Integer.valueOf(indexOf))) {
                        ((ArrayList) this.items).add(Integer.valueOf(indexOf));
                    }
                }
                Iterator it3 = arrayList3.iterator();
                while (it3.hasNext()) {
                    int indexOf2 = asset.getOpf().spineItems.indexOf((String) it3.next());
                    if (!((ArrayList) this.items).contains(Integer.valueOf(indexOf2))) {
                        // Inserts before the first larger index. With items [2, 7], a memo on page
                        // 5 goes in at position 1, giving [2, 5, 7].
                        int i3 = 0;
                        while (true) {
                            if (i3 < ((ArrayList) this.items).size()) {
                                if (((Integer) ((ArrayList) this.items).get(i3)).intValue() > indexOf2) {
                                    ((ArrayList) this.items).add(i3, Integer.valueOf(indexOf2));
                                    break;
                                }
                                i3++;
                            } else {
                                break;
                            }
                        }
                        // Reaching the end means no larger index exists, so the page is appended.
                        // For example, 9 joins [2, 5, 7] at the end. After a mid-list insert the
                        // size grows past i3, so no second add happens.
                        if (i3 == ((ArrayList) this.items).size()) {
                            ((ArrayList) this.items).add(Integer.valueOf(indexOf2));
                        }
                    }
                }
                // Needed because the mark pages were added unsorted. The final list is ascending
                // spine order.
                Collections.sort((ArrayList) this.items);
                notifyDataSetChanged();
                return;
        }
    }
}
