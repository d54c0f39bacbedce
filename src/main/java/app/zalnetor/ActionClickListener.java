/*
 * Routes clicks on many kinds of views through one listener, picking the behaviour from an integer
 * action code. The target field holds the object that owns the clicked view and the payload holds
 * the clicked item. Each branch casts both to the types that action expects, so a listener built
 * with a mismatched pair throws ClassCastException only when it is clicked. The branches confirm
 * audiobook playback, toggle video play and pause, switch the library category, run a category
 * search, start device removal, open and mark marquees, and save a font choice.
 */
package app.zalnetor;

import app.store.ui.StoreActivity;
import app.store.ui.LibraryState;
import app.store.ui.DeleteDeviceDialog;
import app.store.ui.ListDataAdapter;
import app.store.ui.MarqueeAdapter;
import app.store.ui.MarqueePopupWindow;
import app.category.PostCategoryDialog;
import app.category.CategoryItemView;
import app.store.action.LoginTask;
import app.store.action.CategoryUpdateTask;
import app.login.SearchTask;
import app.asset.task2.AssetRenewTask;
import app.pageview.ReaderVideoPlayerView;
import app.ui.ImageRecycler;
import com.ralrelix.newepub.FontAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.Device;
import com.ralrelix.domain.Marquee;
import com.ralrelix.domain.PostCategory;

import tw.com.jaltetix.r00.storeassetract.category.CategoryList;

public final class ActionClickListener implements View.OnClickListener
{
    public final Object target;
    /**
     * Selects the branch in onClick. Codes 0 to 5 each have their own case, and any other value
     * falls to the default font branch.
     */
    public final int action;
    public final Object payload;

    /**
     * The constructor takes target, payload and then action, which differs from the field order,
     * so callers must pass the action code last.
     */
    public ActionClickListener(Object target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View clicked) {
        final Object target = this.target;
        final Object payload = this.payload;
        switch (this.action) {
            case 0: {
                final ZalneTorAdapter2 assets = (ZalneTorAdapter2) target;
                final AlertDialog.Builder builder = new AlertDialog.Builder(assets.activity);
                builder.setTitle(R.string.audiobook_alert_title);
                builder.setMessage(R.string.audiobook_alert_message);
                // Playback starts only from the positive button, which passes the adapter and
                // asset on to AlertClickListener with its own action code 1.
                builder.setPositiveButton(R.string.audiobook_alert_play,
                        new AlertClickListener(assets, (Asset) payload, 1));
                builder.setNegativeButton(R.string.common_cancel, new DialogDismissListener(1));
                builder.show();
                break;
            }
            case 5: {
                // The payload must be a Context here, since it is only used to load the button
                // drawables. Play and pause are toggled only while the player is not stopped.
                final ReaderVideoPlayerView player = (ReaderVideoPlayerView) target;
                if (!player.stopped) {
                    if (player.videoView.isPlaying()) {
                        player.videoView.pause();
                        // The position is saved so a later resume can seek back to it. The
                        // progress callback is removed so progress stops updating while paused.
                        player.spareOffset = player.videoView.getCurrentPosition();
                        player.mainHandler.removeCallbacks(player.progressRunnable);
                        player.playButton2.setImageDrawable(ContextCompat.getDrawable
                                ((Context) payload, com.ralrelix.assetreader.R.drawable.reader_player_video_play));
                        player.playButton2.setContentDescription(player.activity
                                .getString(com.ralrelix.assetreader.R.string.reader_audio_play_desc));
                        player.playButton.setImageDrawable(ContextCompat.getDrawable
                                ((Context) payload, com.ralrelix.assetreader.R.drawable.reader_player_play));
                        player.playButton.setContentDescription(player.activity
                                .getString(com.ralrelix.assetreader.R.string.reader_audio_play_desc));
                    } else {
                        // A zero offset means nothing was saved. It is cleared after seeking so a
                        // later resume does not jump back again.
                        if (player.spareOffset != 0) {
                            player.videoView.seekTo(player.spareOffset);
                            player.spareOffset = 0;
                        }
                        player.videoView.start();
                        // 0x12c is 300, so progress updates begin 300 ms after playback starts.
                        player.mainHandler.postDelayed(player.progressRunnable, 0x12cL);
                        player.playButton2.setImageDrawable(ContextCompat.getDrawable
                                ((Context) payload, com.ralrelix.assetreader.R.drawable.reader_player_video_stop));
                        player.playButton2.setContentDescription(player.activity
                                .getString(com.ralrelix.assetreader.R.string.reader_audio_pause_desc));
                        player.playButton.setImageDrawable(ContextCompat.getDrawable
                                ((Context) payload, com.ralrelix.assetreader.R.drawable.reader_player_stop));
                        player.playButton.setContentDescription(player.activity
                                .getString(com.ralrelix.assetreader.R.string.reader_audio_pause_desc));
                    }
                    // Both toggles show the secondary button and restart the hide timer.
                    player.playButton2.setVisibility(View.VISIBLE);
                    player.resetHideTimer();
                }
                // A stopped player restarts the entry at currentIndex. An empty playlist leaves
                // the click with no effect.
                if (player.stopped && player.playlist.size() > 0) {
                    player.playIndex(player.currentIndex);
                }
                break;
            }
            case 3: {
                // Clicking the category that is already selected does nothing. Otherwise the
                // shared index is updated before the highlight is redrawn and the item list is
                // cleared, so loadCategoryAssets(false) starts from an empty list. The list's
                // context must be a StoreActivity.
                if (LibraryState.categoryIndex != ((CategoryItemView) payload).getSequence()) {
                    LibraryState.categoryIndex = ((CategoryItemView) payload).getSequence();
                    final CategoryList categoryList = (CategoryList) target;
                    categoryList.highlightSelectedCategory();
                    LibraryState.items.clear();
                    ((StoreActivity) categoryList.getContext()).loadCategoryAssets(false);
                }
                break;
            }
            case 4: {
                final PostCategoryDialog catDialog = (PostCategoryDialog) target;
                final CategoryItemView categoryItem = new CategoryItemView(
                        catDialog.context, (PostCategory) payload);
                final StoreActivity activity = catDialog.activity;
                // The loading indicator is shown before the search is built. The dialog closes
                // right after execute, without waiting for the result.
                activity.showLoading();
                final String referer = activity.getSearchQuery();
                final String query = ImageRecycler.getString(activity, activity.searchKeywordKey);
                // The search combines the current library and library id with the category's query
                // string, the keyword stored under searchKeywordKey, and the activity's current
                // search query.
                final SearchTask task = new SearchTask(StoreActivity
                        .getCurrentLibrary(), 0, LibraryState.libraryId,
                        categoryItem.getPostCategory().getQueryStr(), query, referer);
                final CategoryUpdateTask listener = new CategoryUpdateTask(task, activity,
                        categoryItem, false, false);
                // The CategoryUpdateTask listener is added before execute is called.
                task.listeners.add(listener);
                task.execute();
                catDialog.dismiss();
                break;
            }
            case 1: {
                // The target adapter's source must be a DeleteDeviceDialog. The device id and the
                // dialog's user and activity go to AssetRenewTask, and a LoginTask bound to the
                // dialog is added to its callbacks before execute.
                final DeleteDeviceDialog deletion = (DeleteDeviceDialog) ((ListDataAdapter) target).source;
                final String deviceId = ((Device) payload).getId();
                final int defStyle = DeleteDeviceDialog.DEFAULT_STYLE;
                final AssetRenewTask task = new AssetRenewTask(deletion.user, deviceId, deletion.getActivity());
                final LoginTask loginTask = new LoginTask(deletion);
                task.callbacks.add(loginTask);
                task.execute();
                break;
            }
            case 2: {
                final MarqueeAdapter marqueeAdapter = (MarqueeAdapter) target;
                final Marquee marquee = (Marquee) payload;
                final MarqueePopupWindow context = marqueeAdapter.owner;
                // Only a "browser" action with a non-null, non-empty value opens the marquee
                // fragment. Calling equals on the literals keeps a null action or value from
                // throwing.
                if ("browser".equals(marquee.getAction()) && (
                        marquee.getValue() != null) &&
                        !"".equals(marquee.getValue())) {
                    ((StoreActivity) context.context).showMarqueeFragment(marquee.getValue());
                }
                // Marking as read happens whatever the action is, but only once. A marquee that is
                // already checked skips the helper call and the list refresh.
                if (!marquee.isChecked()) {
                    marquee.setChecked(true);
                    context.helper.markMarqueeChecked(marquee);
                    marqueeAdapter.notifyDataSetChanged();
                }
                break;
            }
            default: {
                // The default branch writes the chosen font string under the adapter's key with
                // apply, then recomputes the selected index and redraws the list.
                final FontAdapter fontAdapter = (FontAdapter) target;
                fontAdapter.selectionPrefs.edit()
                        .putString(fontAdapter.selectedFontKey, (String) payload).apply();
                fontAdapter.updateSelectedIndex();
                fontAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
