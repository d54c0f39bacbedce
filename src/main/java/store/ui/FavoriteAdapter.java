/*
 * Lists library entrances on a favourites screen. updateItems takes the list it is given and
 * reorders it in place into pinned, favourite and other groups. getView draws each row from that
 * list: a favourite marker, and either a multi-select state in edit mode or a highlight on the
 * currently selected library. Favourite status is looked up in EntranceRegistry on every check
 * rather than cached.
 */
package store.ui;

import app.store.ui.CollatedComparator;
import app.store.ui.LibraryState;

import app.storage.SyncDatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class FavoriteAdapter extends BaseAdapter {
    // Adapter
    public final WeakReference contextRef;
    public final LayoutInflater inflater;
    // Model
    public final SyncDatabase entranceDao;
    // ViewModel | variables
    public List items;
    /**
     * Holds Integer positions, checked in getView with Integer.valueOf(index), so entries must be
     * boxed positions and not entrance objects.
     */
    public final ArrayList selectedPositions;
    public boolean editMode, dirty;

    public FavoriteAdapter(Context context) {
        this.items = new ArrayList();
        this.contextRef = new WeakReference(context);
        this.inflater = LayoutInflater.from(context);
        this.entranceDao = new SyncDatabase(9);
        this.selectedPositions = new ArrayList();
        this.editMode = false;
        this.dirty = false;
    }

    /**
     * The registry is reloaded and scanned linearly on each call, matching on drmKey. It runs once
     * per row in getView and once per entry in updateItems, so its cost grows with the registry
     * size.
     */
    public static boolean isFavorite(DrmContent entrance) {
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        ArrayList favorite = registry.entries;
        int favoriteCount = favorite.size();
        for (int i = 0; i < favoriteCount; i++) {
            if (((DrmContent) favorite.get(i)).drmKey.equals(entrance.drmKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null only when the list is empty; otherwise position must lie within the list or get
     * throws.
     */
    public final DrmContent getEntrance(int position) {
        if (this.items != null && this.items.size() > 0) {
            return (DrmContent) this.items.get(position);
        }
        return null;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Always null; rows are reached through getEntrance instead.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        FavoriteItemHolder holder;
        // CHECKSTYLE IGNORE MagicNumber FOR NEXT 15 LINES
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_favorite_item, null);
            holder = new FavoriteItemHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
            holder.focusIcon = (ImageView) convertView.findViewById(R.id.focusIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.store_favorite_item_title);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteItemHolder) convertView.getTag();
        }

        // Needs the context to still be alive while views are built. The marker is chosen by
        // isFavorite for the entrance at this row.
        Drawable lock = ((Context) this.contextRef.get()).getResources().getDrawable(isFavorite(this.getEntrance(index)) ? R.drawable.ll_login_on : R.drawable.ll_login_off);

        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, lock, null);

        // Visibility values 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE. In edit mode entries
        // with state 1, the pinned group, cannot be selected and show no selection icon. Other
        // entries show their selection state and lose the favourite marker.
        if (this.editMode) {
            holder.focusIcon.setVisibility(4);
            if (this.getEntrance(index).state == 1) {
                holder.selectIcon.setVisibility(8);
            } else {
                holder.selectIcon.setVisibility(0);
                holder.selectIcon.setImageResource(this.selectedPositions.contains(Integer.valueOf(index)) ? R.drawable.ll_edit_multipleselection_on : R.drawable.ll_edit_multipleselection);
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            holder.selectIcon.setVisibility(8);
            if (LibraryState.defaultLibrary != null) {
                // The selected name takes precedence over the default library's drmKey. When
                // defaultLibrary is null, the focus icon and background are not touched here.
                holder.focusIcon.setVisibility((LibraryState.selectedName != null ? this.getEntrance(index).drmKey.equals(LibraryState.selectedName) : this.getEntrance(index).drmKey.equals(LibraryState.defaultLibrary.drmKey)) ? 0 : 4);
                holder.itemLayout.setBackgroundResource((LibraryState.selectedName != null ? this.getEntrance(index).drmKey.equals(LibraryState.selectedName) : this.getEntrance(index).drmKey.equals(LibraryState.defaultLibrary.drmKey)) ? R.drawable.ll_pad_selectedlibrary_bg : R.color.white);
            }
        }

        if (this.getEntrance(index) != null) {
            holder.titleView.setText(((DrmContent) this.items.get(index)).token);
        }

        return convertView;
    }

    public final void updateItems(ArrayList entries) {
        // The given list itself becomes the adapter's data and is cleared and refilled, so the
        // caller's list is reordered too. For example, "Beta" as a favourite, "乙" as a favourite
        // and "Alpha" as a non-favourite come out in the order Beta, 乙, Alpha.
        this.items = entries;
        ArrayList top = new ArrayList();
        ArrayList vf = new ArrayList();
        ArrayList vnf = new ArrayList();
        ArrayList hf = new ArrayList();
        ArrayList hnf = new ArrayList();
        int itemCount = this.items.size();
        for (int i = 0; i < itemCount; i++) {
            DrmContent entrance = (DrmContent) this.items.get(i);
            // A null token goes to the non-letter groups. So does an empty
            // token.
            String f = entrance.token != null && !entrance.token.isEmpty() ? entrance.token.substring(0, 1) : "";
            // State 1 entries go first and keep their incoming order. The other groups are sorted
            // separately, and the test is on the first character being an ASCII letter only.
            if (entrance.state == 1) {
                top.add(entrance);
            } else {
                if (isFavorite(entrance)) {
                    if (f.matches("[a-zA-Z]")) {
                        vf.add(entrance);
                    } else vnf.add(entrance);
                } else {
                    if (f.matches("[a-zA-Z]")) {
                        hf.add(entrance);
                    } else hnf.add(entrance);
                }
            }
        }
        Collections.sort(vf, new CollatedComparator(1));
        Collections.sort(vnf, new CollatedComparator(0));
        Collections.sort(hf, new CollatedComparator(1));
        Collections.sort(hnf, new CollatedComparator(0));
        this.items.clear();
        this.items.addAll(top);
        this.items.addAll(vf);
        this.items.addAll(vnf);
        this.items.addAll(hf);
        this.items.addAll(hnf);
    }

}
