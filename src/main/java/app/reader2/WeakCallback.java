/*
 * Runs the completion step of a background task for a ReaderActivity, AssetMenuView or
 * AssetDetailView. The screen is held only through a WeakReference, so the pending callback
 * doesn't keep it from being collected. The constructor used fixes kind; run casts the referent by
 * kind and returns at once if it is gone. For the two views it toggles a like or collection flag
 * when the task's CollectVO reports success. For the reader it installs loaded bookmarks and media
 * lists, builds or refreshes the players, pushes bookmarks into the pager's pages and clears the
 * task.
 */
package app.reader2;

import com.ralrelix.assetreader.R;
import app.pageview.HighlightLayer;
import app.pageview.PageOverlay;
import app.pageview.PageRenderer;
import app.pageview.ReaderAudioPlayer;
import app.pageview.ReaderVideoPlayerView;
import app.pdf.viewer.PageZoomView;
import app.store.ui.AssetDetailView;
import app.store.ui.AssetMenuView;
import drm.rights.Callback;

import android.widget.RelativeLayout;

import com.ralrelix.vo.CollectVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class WeakCallback implements Callback
{
    /**
     * 0 means ReaderActivity, 1 means AssetMenuView and 2 means AssetDetailView; run treats any
     * value other than 0 or 1 like 2.
     */
    public final int kind;
    public final WeakReference ref;

    public WeakCallback(final ReaderActivity referent) {
        this.kind = 0;
        this.ref = new WeakReference<>(referent);
    }

    public WeakCallback(final AssetMenuView referent) {
        this.kind = 1;
        this.ref = new WeakReference<>(referent);
    }

    public WeakCallback(final AssetDetailView referent) {
        this.kind = 2;
        this.ref = new WeakReference<>(referent);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                if (this.ref.get() == null) {
                    return;
                }
                final AssetDetailView menuLayout = (AssetDetailView)this.ref.get();
                // The flag flips only when the task exists and its CollectVO is non-null with
                // isResult() true, and copiesTask is cleared either way.
                if (menuLayout.copiesTask != null) {
                    final CollectVO collectVO = (CollectVO)menuLayout.copiesTask.result;
                    if (collectVO != null && collectVO.isResult()) {
                        menuLayout.isLiked = !menuLayout.isLiked;
                        menuLayout.updateLikeButton();
                    }
                }
                menuLayout.copiesTask = null;
                return;
            }
            case 1: {
                if (this.ref.get() == null) {
                    return;
                }
                final AssetMenuView menuView = (AssetMenuView)this.ref.get();
                // This follows the same rule for the collection flag and loadTask.
                if (menuView.loadTask != null) {
                    final CollectVO collectVO2 = (CollectVO)menuView.loadTask.result;
                    if (collectVO2 != null && collectVO2.isResult()) {
                        menuView.hasCollection = !menuView.hasCollection;
                        menuView.updateLikeButton();
                    }
                }
                menuView.loadTask = null;
                return;
            }
            case 0: {
                // Nothing is applied once the reader has been collected or its prepare controller
                // reports finishing.
                if (this.ref.get() == null || ((ReaderActivity)this.ref.get()).prepareController.finishing) {
                    return;
                }
                final ReaderActivity reader = ((ReaderActivity)this.ref.get());
                // The reader is locked while its bookmark, media and player fields are replaced as
                // one group.
                synchronized (reader) {
                    // The finished textLoadTask's token, listeners and request fields carry the
                    // bookmark map and the audio and video lists.
                    reader.pageBookmarkMap = (HashMap)reader.textLoadTask.token;
                    reader.audioItems = (ArrayList)reader.textLoadTask.listeners;
                    reader.videoItems = (ArrayList)reader.textLoadTask.request;
                    // Both players are created together here, so checking the audio one decides
                    // whether to build them or only swap their playlists.
                    if (reader.leftPanelController == null) {
                        reader.leftPanelController = new ReaderAudioPlayer(reader, reader.asset, (RelativeLayout)reader.findViewById(R.id.reader_player_layout), reader.audioItems, reader.playerBackground);
                        reader.rightPanelController = new ReaderVideoPlayerView(reader, reader.asset, (RelativeLayout)reader.findViewById(R.id.reader_video_player_layout), reader.videoItems, reader.playerBackground);
                    }
                    else {
                        reader.leftPanelController.setPlaylist(reader.audioItems);
                        reader.rightPanelController.setPlaylist(reader.videoItems);
                    }
                    if (reader.pager != null) {
                        int i = 0;
                        while (i < reader.pager.getChildCount()) {
                            final PageZoomView pageZoomView = (PageZoomView)reader.pager.getChildAt(i);
                            final PageOverlay mediaAreaController = pageZoomView.getMediaAreaController();
                            // Single pages get the bookmarks for their own page number. Spread
                            // renderers get them for the pages beside their position, with true
                            // for the left side and false for the right, and each view is then
                            // redrawn.
                            if (mediaAreaController != null && mediaAreaController instanceof HighlightLayer) {
                                ((HighlightLayer)mediaAreaController).items = reader.getPageBookmarks(pageZoomView.getPageNumber());
                                pageZoomView.invalidate();
                            }
                            else if (mediaAreaController != null && mediaAreaController instanceof PageRenderer) {
                                final int adjacentPage = reader.findAdjacentPage(pageZoomView.getPosition(), true);
                                final int adjacentPage2 = reader.findAdjacentPage(pageZoomView.getPosition(), false);
                                ((PageRenderer)mediaAreaController).rightPages = reader.getPageBookmarks(adjacentPage2);
                                ((PageRenderer)mediaAreaController).leftPages = reader.getPageBookmarks(adjacentPage);
                                pageZoomView.invalidate();
                            }
                            ++i;
                        }
                    }
                    // The toolbar is refreshed for the trial state, and textLoadTask is cleared
                    // after its results have been read.
                    reader.updateToolBarVisibility(reader.isTrial);
                    reader.textLoadTask = null;
                }
            }
        }
    }
}
