package app.reader.data;

import app.edge.OnFinishListener;
import app.reader.ui.ClickDispatcher;
import app.reader4.EdgeCallback;
import app.reading.SyncCallback;
import app.store.ui.StoreListDialog;
import app.zalnetor.ZalneTorActivity;
import app.zalnetor.menu.CollectionMenuDialog;
import app.zalnetor.menu.ItemMenuDialog;

import util.StringUtils;

import com.ralrelix.domain.PageRecordResult;

import tw.edu.fenveza.reader.StoreZalneTorActivity;

import android.app.AlertDialog;

/**
 * One object for several small callbacks, chosen by kind: closes the store's menu dialogs when a
 * swipe finishes (3, 4, else the library list), reports the end of the shelf's reading-record
 * sync (8), carries the flow reader for its chapters' edge swipes (26), holds the lookup's
 * positions (7). The image, scanner and JSON roles it once had are the real libraries' now.
 */
public final class TaggedDelegate implements OnFinishListener, SyncCallback, EdgeCallback {
    // Selects which of the implemented roles this instance plays
    public final int kind;
    public Object payload;

    public TaggedDelegate(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    public Object get() {
        return this.payload;
    }

    @Override
    public void onSynced(PageRecordResult pageRecordResult) {
        if (pageRecordResult != null) {
            ClickDispatcher clickDispatcher = (ClickDispatcher) this.payload;
            ZalneTorActivity activity = (StoreZalneTorActivity) clickDispatcher.target;
            if (activity.progressDialog != null) {
                activity.hideProgress();
                new AlertDialog.Builder((StoreZalneTorActivity) clickDispatcher.target).setMessage(((StoreZalneTorActivity) clickDispatcher.target).getString(2131755720)).setPositiveButton(2131755258, null).show();
            }
        }
    }

    @Override
    public void onFinish() {
        switch (this.kind) {
            case 3:
                ((CollectionMenuDialog) this.payload).dismiss();
                return;
            case 4:
                ((ItemMenuDialog) this.payload).dismiss();
                return;
            default:
                ((StoreListDialog) this.payload).dismiss();
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 23:
                String description = super.toString();
                StringBuilder sb = new StringBuilder();
                StringUtils.appendParts(sb, description, "", 25);
                sb.append(this.payload);
                sb.append("}");
                return sb.toString();
            case 24:
                String description2 = super.toString();
                StringBuilder sb2 = new StringBuilder();
                StringUtils.appendParts(sb2, description2, "", 217);
                sb2.append(this.payload);
                sb2.append("}");
                return sb2.toString();
            default:
                return super.toString();
        }
    }

    public TaggedDelegate(int[] values, int count) {
        this.kind = 7;
        this.payload = new int[count];
        for (int i = 0; i < count; i++) {
            ((int[]) this.payload)[i] = values[i];
        }
    }
}
