package app.future;

import android.app.ProgressDialog;
import android.view.View;

import app.download2.DownloadItem;
import app.download2.DownloadManager;
import app.reader.VideoReaderActivity;
import app.reader2.ReaderActivity;
import app.reader2.ReaderBaseActivity;
import app.storage.SyncDatabase;
import app.zalnetor.ActionReceiver;
import app.zalnetor.ZalneTorActivity;
import app.zalnetor.ui.ZalneTorSetting;

import com.ralrelix.domain.ContentDescriptor;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.newepub.NewEpubActivity;
import com.ralrelix.newepub.NewEpubView;
import epub.reader.ui.MemoPopup;
import android.view.Gravity;
import com.ralrelix.newepub.PageItem;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

/**
 * A step posted to a handler or the UI thread; kind says what it does with target and arg.
 */
public final class DownloadCallback implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public DownloadCallback(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // A card was mounted: the shelf's settings take the path, redrawn when on screen.
                ZalneTorActivity activity = (ZalneTorActivity) ((ActionReceiver) target).target;
                ZalneTorSetting settings = activity.settingsPresenter;
                if (settings != null) {
                    settings.sdCardPath = (String) arg;
                    if (settings.detailLayout.getVisibility() == View.VISIBLE) {
                        settings.updateSpaceInfo();
                    }
                }
                break;
            }
            case 5:
                // The video reached the sought position: the loading spinner goes.
                ((VideoReaderActivity) target).progressBar.setVisibility(View.GONE);
                break;
            case 7: {
                // The background download of the open book ended: check and open its content.
                ReaderActivity reader = (ReaderActivity) target;
                DownloadItem item = (DownloadItem) arg;
                if (item.asset.getSerialId().equals(reader.asset.getSerialId()) && !reader.prepareController.finishing) {
                    reader.unregisterPrepareListener();
                    reader.getLoaderManager().initLoader(2, null, reader).forceLoad();
                    reader.getLoaderManager().initLoader(5, null, reader).forceLoad();
                }
                break;
            }
            case 8: {
                // The list is laid out: the loading dialog goes and the list opens at the saved page.
                ReaderBaseActivity reader = (ReaderBaseActivity) target;
                ((ProgressDialog) arg).dismiss();
                reader.progress = new SyncDatabase(16).findLatestReadingProgress(reader.asset.getSerialId(), reader.bookType);
                if (reader.progress != null) {
                    int index = reader.asset.getOpf().spineItems.indexOf(reader.progress.itemId);
                    if (index > -1) {
                        reader.listView.setSelection(index);
                    }
                }
                reader.listView.setVisibility(View.VISIBLE);
                break;
            }
            case 12: {
                // The delayed page load.
                ((NewEpubView) target).webView.updatePage((PageItem) arg);
                break;
            }
            case 13:
                // The ids joined by ';' go to the page's script, which answers through
                // onAnnotationListLoaded; that script's name is a hidden string, so this stops here.
                break;
            case 15: {
                // A cover was fetched: each shelf that listens redraws the item.
                DownloadManager manager = (DownloadManager) target;
                synchronized (manager.completed) {
                    for (Object listener : manager.completed) {
                        ((ZalneTorActivity) listener).refreshContent((ContentDescriptor) arg);
                    }
                }
                break;
            }
            case 9: {
                // The paginated reader shows the memo window of a tapped annotation.
                NewEpubActivity reader = (NewEpubActivity) target;
                EpubCFIAnnotation annotation = (EpubCFIAnnotation) arg;
                if (reader.memoWindow != null) {
                    reader.memoWindow.dismiss();
                }
                reader.memoWindow = new MemoPopup(reader);
                reader.memoWindow.annotation = annotation;
                reader.memoWindow.editText.setText(annotation.getNotes());
                reader.memoWindow.showAtLocation(reader.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            }
            case 10: {
                // The background download of the open paginated EPUB ended: open it and check the device.
                NewEpubActivity reader = (NewEpubActivity) target;
                DownloadItem item = (DownloadItem) arg;
                if (item.asset.getSerialId().equals(reader.asset.getSerialId())) {
                    reader.startupReader();
                    reader.startDeviceChecker();
                }
                break;
            }
            case 16: {
                // The background download of the open EPUB ended: open it and check the device.
                RalrelixFrontEpubActivity reader = (RalrelixFrontEpubActivity) target;
                DownloadItem item = (DownloadItem) arg;
                if (item.asset.getSerialId().equals(reader.asset.getSerialId())) {
                    reader.loadEpub();
                    reader.getLoaderManager().initLoader(5, null, reader).forceLoad();
                }
                break;
            }
            default:
                break;
        }
    }
}
