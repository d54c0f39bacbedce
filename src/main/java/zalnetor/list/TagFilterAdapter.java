/*
 * Filter list with four sections: the user's tags from the local database, then format, type and
 * download choices from string arrays. loadTags reads the AssetTag rows for a matching registry
 * entry and keeps the newest row per note value if its sync status is ACTIVE. It sorts these and
 * records the four section sizes, which sectionStart turns into cumulative ends for
 * getItemViewType, sectionName and onBindViewHolder. Tag rows use view type 0 and look up their
 * display name in the Tag table while binding. All other rows use type 1 and take their check mark
 * from SharedPreferences.
 */
package zalnetor.list;

import com.ralrelix.zalnetor.R;
import util.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.sort.ItemComparator;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.ContentItem;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.DomainConfig;
import database.DatabaseProvider;
import app.storage.SyncDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class TagFilterAdapter extends RecyclerView.Adapter {
    public final View.OnClickListener clickListener;
    /**
     * Fallback tag labels, indexed by a tag's note parsed as a number, minus one.
     */
    public final String[] defaultTagNames;
    public final String[] downloadNames;
    public final String[] formatNames;
    public int itemCount;
    public final String[] typeNames;
    /**
     * Sizes of the tag, format, type and download sections, in that order.
     */
    public final ArrayList sectionSizes = new ArrayList();
    /**
     * Starts empty and is replaced whole by loadTags, so without a matching registry entry the tag
     * section has zero rows.
     */
    public ArrayList tags = new ArrayList();
    /**
     * Note values of tag rows whose check icon is shown.
     */
    public final ArrayList selectedTags = new ArrayList();
    public final Context context;

    public TagFilterAdapter(Context context2, View.OnClickListener onClickListener) {
        this.context = context2;
        this.clickListener = onClickListener;
        this.formatNames = context2.getResources().getStringArray(R.array.filter_format);
        this.typeNames = context2.getResources().getStringArray(R.array.filter_type);
        this.downloadNames = context2.getResources().getStringArray(R.array.filter_download);
        this.defaultTagNames = context2.getResources().getStringArray(R.array.asset_box_default_tag);
        loadTags();
    }

    /**
     * Tag positions have no preferences file and return null, as do positions past the end; the
     * other three sections map to their file names.
     */
    public final String sectionName(int i) {
        String str;
        if (i < sectionStart(0)) {
            return null;
        }
        if (i < sectionStart(1)) {
            return "FILTER_FORMAT";
        }
        if (i < sectionStart(2)) {
            return "FILTER_TYPE";
        }
        if (i < sectionStart(3)) {
            str = "FILTER_DOWNLOAD";
        } else {
            str = null;
        }
        return str;
    }

    /**
     * Returns the exclusive end of section i as a running sum; with sizes 2, 3, 4 and 2, indices 0
     * to 3 give 2, 5, 9 and 11.
     */
    public final int sectionStart(int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < this.sectionSizes.size(); i3++) {
            i2 += ((Integer) this.sectionSizes.get(i3)).intValue();
            if (i == i3) {
                break;
            }
        }
        return i2;
    }

    /**
     * Only the first registry entry whose drmKey is "ralrelix" supplies tags. Without one, tags
     * keeps its previous list and only the counts are rebuilt.
     */
    public final void loadTags() {
        EntranceRegistry instance = EntranceRegistry.getInstance();
        // The registry's entries are reloaded before they are scanned.
        instance.loadEntrances();
        ArrayList arrayList = instance.entries;
        if (arrayList.size() > 0) {
            Iterator it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                DrmContent drmContent = (DrmContent) it.next();
                if ("ralrelix".equals(drmContent.drmKey)) {
                    // AssetTag is created if it is absent, so the query below has a table to read.
                    StringBuilder builder = new StringBuilder("create table if not exists AssetTag (assetTagSerialId INTEGER,vendor varchar(200) not null,userId varchar(200) not null, brn varchar(200) not null,tagId INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
                    String createSql = StringUtils.appendWithSuffix(AccountStatus.ACTIVE, builder, "',primary key(assetTagSerialId));");
                    SQLiteDatabase database = DatabaseProvider.getDatabase();
                    database.execSQL(createSql);
                    ArrayList tagList = new ArrayList();
                    Cursor cursor = null;
                    try {
                        // Rows are filtered by vendor and user and sorted newest syncUpdateTime
                        // first, so the first row seen for a note is its latest.
                        cursor = database.query("AssetTag", null, "vendor=? and userId=?",
                                new String[]{drmContent.drmKey, drmContent.contentInfo.userId}, null, null,
                                "syncUpdateTime desc");
                        if (cursor.moveToFirst()) {
                            // only the newest row of each tag id is considered
                            ArrayList seenTagIds = new ArrayList();
                            for (int i = 0; i < cursor.getCount(); i++) {
                                ContentItem contentItem = SyncDatabase.assetTagFromCursor(cursor);
                                if (!seenTagIds.contains(contentItem.note)) {
                                    seenTagIds.add(contentItem.note);
                                    // A note whose newest row is not ACTIVE is dropped entirely,
                                    // even if older rows are ACTIVE, because it is already marked
                                    // as seen.
                                    if (contentItem.getSyncStatus() == AccountStatus.ACTIVE) {
                                        tagList.add(contentItem);
                                    }
                                }
                                cursor.moveToNext();
                            }
                        }
                    } catch (Throwable th) {
                        // On any failure the cursor is closed and SQLite memory released before
                        // rethrowing; the success path below does the same cleanup.
                        if (cursor != null) {
                            cursor.close();
                        }
                        SQLiteDatabase.releaseMemory();
                        throw th;
                    }
                    cursor.close();
                    SQLiteDatabase.releaseMemory();
                    Collections.sort(tagList, new ItemComparator(14));
                    // The loop stops at the first matching entry, so later matches never replace
                    // this list.
                    this.tags = tagList;
                    break;
                }
            }
        }
        // The sizes are rebuilt on every call, so itemCount matches whatever tags list is current.
        this.sectionSizes.clear();
        this.sectionSizes.add(Integer.valueOf(this.tags.size()));
        this.sectionSizes.add(Integer.valueOf(this.formatNames.length));
        this.sectionSizes.add(Integer.valueOf(this.typeNames.length));
        this.sectionSizes.add(Integer.valueOf(this.downloadNames.length));
        // The total row count is the end of the download section, for example 11 for sizes 2, 3, 4
        // and 2.
        this.itemCount = sectionStart(3);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        // sectionSizes.get(0) equals sectionStart(0), so positions inside the tag section get type
        // 0 and all others get type 1.
        if (i < ((Integer) this.sectionSizes.get(0)).intValue()) {
            return 0;
        }
        return 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str;
        // Tag rows run a Tag table query on each bind.
        if (i < sectionStart(0)) {
            ContentItem contentItem = (ContentItem) this.tags.get(i);
            // Tag is created if it is absent, so the lookup below has a table to read.
            StringBuilder builder = new StringBuilder("create table if not exists Tag (tagSerialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,tag varchar(200),color INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
            String createSql = StringUtils.appendWithSuffix(AccountStatus.ACTIVE, builder, "',primary key(tagSerialId));");
            SQLiteDatabase database = DatabaseProvider.getDatabase();
            database.execSQL(createSql);
            DomainConfig tag = null;
            Cursor cursor = null;
            try {
                // vendor, userId and color are matched against the item's checksum, url and note,
                // limited to ACTIVE rows and sorted newest first.
                cursor = database.query("Tag", null, "vendor=? and userId=? and color=? and syncStatus=?",
                        new String[]{contentItem.checksum, contentItem.url, contentItem.note, AccountStatus.ACTIVE.getValue()},
                        null, null, "syncUpdateTime desc");
                if (cursor.moveToFirst()) {
                    // the cursor is not advanced, so this keeps the first row
                    for (int i2 = 0; i2 < cursor.getCount(); i2++) {
                        tag = SyncDatabase.tagFromCursor(cursor);
                    }
                }
            } catch (Throwable th) {
                // Same cleanup as in loadTags before rethrowing.
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase.releaseMemory();
                throw th;
            }
            cursor.close();
            SQLiteDatabase.releaseMemory();
            // The note value serves as the fallback label index, the drawable name tag_<note> and
            // the key checked against selectedTags.
            String str2 = contentItem.note;
            // A non-empty secret on the Tag row becomes the label. Otherwise the note is read as a
            // 1-based index into defaultTagNames, so note "3" gives defaultTagNames[2]. A
            // non-numeric or out-of-range note throws.
            if (tag != null && tag.secret != null && tag.secret.length() > 0) {
                ((TagItemViewHolder) viewHolder).label.setText(tag.secret);
            } else {
                ((TagItemViewHolder) viewHolder).label.setText(this.defaultTagNames[Integer.parseInt(str2) - 1]);
            }
            ((TagItemViewHolder) viewHolder).tagIcon.setImageResource(this.context.getResources().getIdentifier(StringUtils.concat("tag_", str2), "drawable", this.context.getPackageName()));
            ((TagItemViewHolder) viewHolder).checkIcon.setVisibility(this.selectedTags.contains(str2) ? 0 : 4);
        } else {
            // For non-tag rows, subtracting the previous section's end gives the index; with sizes
            // 2, 3, 4 and 2, position 6 is typeNames[1].
            if (i < sectionStart(1)) {
                str = this.formatNames[i - sectionStart(0)];
            } else if (i < sectionStart(2)) {
                str = this.typeNames[i - sectionStart(1)];
            } else if (i < sectionStart(3)) {
                str = this.downloadNames[i - sectionStart(2)];
            } else {
                str = null;
            }
            ((FilterItemViewHolder) viewHolder).label.setText(str);
            FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder) viewHolder;
            // The preferences file is named by the row's section and opened private with mode 0. A
            // missing key reads false and hides the check, while a null preferences object shows
            // it.
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(sectionName(i), 0);
            boolean z2 = true;
            if (sharedPreferences != null) {
                z2 = sharedPreferences.getBoolean(str, false);
            }
            // 0 is View.VISIBLE and 4 is View.INVISIBLE.
            filterItemViewHolder.checkIcon.setVisibility(z2 ? 0 : 4);
        }
        // Both kinds of row carry their position as the view tag for the shared click listener.
        viewHolder.itemView.setTag(Integer.valueOf(i));
        viewHolder.itemView.setOnClickListener(this.clickListener);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        // Type 0 comes from getItemViewType for tag positions and gets the tag layout with its
        // icon; any other type gets the plain filter row.
        if (i == 0) {
            inflate = LayoutInflater.from(this.context).inflate(R.layout.asset_box_filter_tag_item, viewGroup, false);
            return new TagItemViewHolder(inflate);
        }
        inflate = LayoutInflater.from(this.context).inflate(R.layout.asset_box_filter_item, viewGroup, false);
        return new FilterItemViewHolder(inflate);
    }
}
