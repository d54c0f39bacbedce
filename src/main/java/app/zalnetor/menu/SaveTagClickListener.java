/*
 * Ends tag editing in TagMenuDialog. It writes each renamed tag to the Tag table, then restores
 * the normal buttons and shows a fresh AddTagAdapter, which rereads the tags. A tag is written
 * only when its typed name is non-null and differs from the stored name. Its update time is
 * refreshed first, then the name and sync columns are set on the row with the matching
 * tagSerialId. A failed update is printed and skipped, so the remaining tags still save.
 */
package app.zalnetor.menu;

import android.content.ContentValues;
import android.view.View;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.DomainConfig;

import database.DatabaseProvider;
import util.StringUtils;

import java.util.ArrayList;

import org.sqlite.database.sqlite.SQLiteDatabase;

//保存処理 OnClickListener
public final class SaveTagClickListener implements View.OnClickListener {
    public final TagMenuDialog owner;

    public SaveTagClickListener(TagMenuDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        ArrayList tagNames = this.owner.editAdapter.tagNames;
        // Names and tags must line up one to one. If the sizes differ nothing is saved, but the
        // dialog still leaves edit mode.
        if (tagNames.size() == this.owner.editAdapter.assets.size()) {
            DomainConfig tag;
            SQLiteDatabase db = DatabaseProvider.getDatabase();
            // The table is created if missing, so the update does not fail on an absent table. The
            // syncStatus column default is spliced in from AccountStatus.ACTIVE.
            db.execSQL(StringUtils.appendAndBuild(AccountStatus.ACTIVE, new StringBuilder("create table if not exists Tag (tagSerialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,tag varchar(200),color INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"), "',primary key(tagSerialId));"));
            for (int i = 0; i < tagNames.size(); i++) {
                tag = (DomainConfig) this.owner.editAdapter.assets.get(i);
                // Example: stored Work with typed Home is updated, while typed Work is skipped. A
                // name loaded as null and never edited stays null and is skipped too.
                if (tagNames.get(i) != null && !((String) tagNames.get(i)).equals(tag.secret)) {
                    // The in-memory tag takes the new name before the write, so it keeps that name
                    // even if the update throws.
                    tag.secret = (String) tagNames.get(i);
                    tag.refreshUpdateTime();
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("tag", tag.secret);
                        contentValues.put("syncUpdateTime", Long.valueOf(tag.getSyncUpdateTime()));
                        contentValues.put("syncTime", Long.valueOf(tag.getSyncTime()));
                        contentValues.put("syncStatus", tag.getSyncStatus().getValue());
                        // The syncObjectId column is only written when the tag has an id, so an
                        // existing value is never cleared to null.
                        if (tag.getSyncObjectId() != null) {
                            contentValues.put("syncObjectId", tag.getSyncObjectId());
                        }
                        db.update("Tag", contentValues, "tagSerialId=?", new String[]{tag.appId});
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        this.owner.completeButton.setVisibility(0);
        this.owner.editButton.setVisibility(0);
        this.owner.backButton.setVisibility(4);
        AddTagAdapter addTagAdapter = new AddTagAdapter(this.owner.getActivity(), this.owner.asset.getVendor(), this.owner.asset.getUserId(), this.owner.asset.getId());
        this.owner.recyclerView.setAdapter(addTagAdapter);
    }
}
