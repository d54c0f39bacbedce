/*
 * Reacts to shared-preference changes in one of two ways, chosen by kind. For kind 0 the callback
 * is treated as the reading activity. When the changed key equals the activity's asset font key,
 * the reader's pagination, annotation and navigation views are torn down and rebuilt. Any other
 * kind treats the callback as the settings drawer and refreshes one row of its font list. The
 * casts only hold if the constructor receives the callback type that matches the kind.
 */
package com.ralrelix.newepub;

import com.ralrelix.assetreader.R;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.bumptech.glide.e_2;

public final class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final KeyEvent.Callback listener;
    public final int kind;

    public PreferenceChangeHandler(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.listener = callback;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.kind) {
            case 0:
                // Only a change to this book's font key matters. The drawer is closed and node
                // ratios are recomputed before the views are rebuilt for the new font.
                if (str.equals(((NewEpubActivity) this.listener).getAssetFontKey())) {
                    ((NewEpubActivity) this.listener).mDrawerLayout.closeDrawer(((NewEpubActivity) this.listener).rightSlideDrawerView);
                    ((NewEpubActivity) this.listener).computeRationOfNode();

                    // Pagination for the old layout is cancelled and its caches dropped before
                    // initPagenationView creates the views again and schedules pagination from
                    // startIndex.
                    if (((NewEpubActivity) this.listener).pagenationView != null) {
                        ((NewEpubActivity) this.listener).pagenationView.cancelPagination();
                        ((NewEpubActivity) this.listener).pagenationView.clearCaches();
                    }
                    // Syncing is switched off and cached annotations are cleared so the new
                    // serializer view starts from empty state.
                    if (((NewEpubActivity) this.listener).serializerView != null) {
                        if (((NewEpubActivity) this.listener).serializerView.syncing) {
                            ((NewEpubActivity) this.listener).serializerView.syncing = false;
                        }
                        ((NewEpubActivity) this.listener).serializerView.clearAnnotationCache();
                    }

                    ((NewEpubActivity) this.listener).progressSeekBar.setVisibility(4);
                    ((NewEpubActivity) this.listener).isSpreadMode = ((NewEpubActivity) this.listener).checkSpreadMode();
                    ((NewEpubActivity) this.listener).onConfigurationChanged();
                    ((NewEpubActivity) this.listener).initPagenationView();
                    ((NewEpubActivity) this.listener).initPager();
                    ((NewEpubActivity) this.listener).pagenationView.schedulePagination(((NewEpubActivity) this.listener).startIndex);
                    ((NewEpubActivity) this.listener).initSerializerView();
                    ((NewEpubActivity) this.listener).initSearchView();
                    ((NewEpubActivity) this.listener).initBookmarkView();
                }
                return;

            default:
                // A refresh happens only for keys that do not start with the fixed prefix and
                // whose stored int is 2; a missing key reads as 0 and is ignored.
                if (!str.startsWith(e_2.c(20, "")) && sharedPreferences.getInt(str, 0) == 2) {
                    String[] stringArray = ((NewSettingDrawerLayout) this.listener).getResources().getStringArray(R.array.font_array_id);

                    // i is declared outside the loop so it keeps the matched position. With no
                    // match it ends at the array length, e.g. 5 for five entries, and that value
                    // is what is passed on.
                    int i;
                    for (i = 0; i < stringArray.length; i++) {
                        if (stringArray[i].equals(str)) {
                            break;
                        }
                    }
                    ((NewSettingDrawerLayout) this.listener).fontAdapter.notifyItemChanged(i);
                    return;
                }
                return;
        }

    }
}
