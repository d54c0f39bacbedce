/*
 * Serves as one dialog button handler for many unrelated actions. The type given at construction
 * selects a case, and each case casts target and data to the classes it expects, so a caller must
 * pair them correctly or the click ends in a ClassCastException. The button index is ignored, so
 * the same action runs whichever button the listener is attached to. Cases 0 and 1 open an asset
 * when a network is up, 2 to 4 start background tasks on the shared thread pool, 5 to 8 drive
 * StoreActivity screens, 9 copies a sync id, and any other type passes text to playTTS.
 */
package app.zalnetor;

import app.store.ui.StoreActivity;

import app.zalnetor.ui.ZalneTorSetting;
import app.zalnetor.ui.FolderChangeCallback;
import app.zalnetor.ui2.AssetActionClickListener;
import app.asset.task.AssetCopyTask;
import app.asset.task.AssetDeleteTask;
import app.asset.task2.ReserveTask;
import app.reader2.SyncToolbarAction;
import app.sync.page.SyncRecord;
import callback.SyncCompleteListener;
import database.DatabaseProvider;

import android.os.AsyncTask;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.ReserveAsset;
import com.ralrelix.newepub.NewEpubActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import tw.com.jaltetix.r00.storeassetract.QRCodeScanActivity;

public final class AlertClickListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * Selects the switch case in onClick; any value outside 0 to 9 falls to the default case.
	 */
	public final int type;
	/**
	 * Target and data are cast per case: target is the adapter, screen or activity acted on, and
	 * data is the asset, folder name, URL, content, permission list, sync record or text.
	 */
	public final Object target;
	public final Object data;

	public AlertClickListener(Object target, Object data, int type) {
		this.type = type;
		this.target = target;
		this.data = data;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		switch (this.type) {
			case 0: {
				ZalneTorAdapter adapter = (ZalneTorAdapter) this.target;
				android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager)
						adapter.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
				android.content.Context context = adapter.context;
				// getSystemService may return null, so a missing service is treated the same as
				// having no network.
				android.net.NetworkInfo networkInfo = connMgr == null ? null : connMgr.getActiveNetworkInfo();
				// Playback needs an active or connecting network; otherwise only a short toast is
				// shown. In type 0, a context that is not an ZalneTorActivity does nothing.
				if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
					android.widget.Toast.makeText(context,
							R.string.audiobook_network_error,
							android.widget.Toast.LENGTH_SHORT).show();
				} else if (context instanceof ZalneTorActivity) {
					((ZalneTorActivity) context).openAsset((Asset) this.data);
				}
				break;
			}
			// Same network check as type 0, but the adapter's activity is already typed, so no
			// instanceof test is needed.
			case 1: {
				ZalneTorAdapter2 adapter = (ZalneTorAdapter2) this.target;
				android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager)
						adapter.activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
				android.net.NetworkInfo networkInfo = connMgr == null ? null : connMgr.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
					android.widget.Toast.makeText(adapter.activity,
							R.string.audiobook_network_error,
							android.widget.Toast.LENGTH_SHORT).show();
				} else {
					adapter.activity.openAsset((Asset) this.data);
				}
				break;
			}
			case 2: {
				ZalneTorSetting setting = (ZalneTorSetting) this.target;
				setting.folderChanging = true;
				java.io.File sourceDir = new java.io.File(AppConfig.appFolderPath);
				android.content.Context context = setting.context;
				String folderName = (String) this.data;
				// Copies from the current app folder into the chosen folder; the callback is
				// registered before executeOnExecutor, so it is in place when the task reports
				// back.
				AssetCopyTask task = new AssetCopyTask(context, folderName, sourceDir);
				FolderChangeCallback callback = new FolderChangeCallback();
				callback.task = task;
				// Weak references let the context and the setting screen be collected while the
				// copy is still running.
				callback.contextRef = new WeakReference(context);
				callback.folder = folderName;
				callback.pageRef = new WeakReference(setting);
				task.listeners.add(callback);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			case 3: {
				// The delete task takes a list, so the single asset is wrapped in a one-element
				// list.
				java.util.ArrayList selectedAssets = new java.util.ArrayList();
				selectedAssets.add((Asset) this.data);
				AssetActionClickListener listener = (AssetActionClickListener) this.target;
				AssetDeleteTask task = new AssetDeleteTask(selectedAssets, listener.owner, 1);
				// This assumes the owner is an ZalneTorActivity.
				task.listeners.add(new SyncCompleteListener((ZalneTorActivity) listener.owner, 1));
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			case 4: {
				AssetActionClickListener listener = (AssetActionClickListener) this.target;
				// The callback gets both the owner and the task, and is added before the task
				// runs.
				ReserveTask task = new ReserveTask(listener.owner, (ReserveAsset) this.data);
				((ArrayList) task.mListenerList).add(new ZalneTorCallback(listener.owner, task));
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			case 5: {
				QRCodeScanActivity act = (QRCodeScanActivity) this.target;
				android.content.Intent result = new android.content.Intent(act, StoreActivity.class);
				result.putExtra("WebUrl", (String) this.data);
				// -1 is Activity.RESULT_OK; the scanned URL goes back to the caller under the
				// WebUrl extra, and the scanner closes.
				act.setResult(-1, result);
				act.finish();
				break;
			}
			case 6: {
				// Hands the data string, parsed as a URI, to whatever app can view it.
				android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW");
				intent.setData(android.net.Uri.parse((String) this.data));
				((StoreActivity) this.target).startActivity(intent);
				break;
			}
			case 7: {
				SQLiteDatabase db = DatabaseProvider.getDatabase();
				// Creating the table first means the update below never targets a missing table on
				// a fresh database; an existing table is left as it is.
				db.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
				String vendor = ((DrmContent) this.data).drmKey;
				android.content.ContentValues cv = new android.content.ContentValues();
				cv.put("isSelected", true);
				// Marks the row whose vendor equals the content's drmKey as selected. If no such
				// row exists, the update changes nothing, but the list is still reloaded and the
				// library opened.
				db.update("Entrance", cv, "vendor=?", new String[]{vendor});
				StoreActivity act = (StoreActivity) this.target;
				act.storeListController.reloadList();
				act.openIntentLibrary();
				break;
			}
			case 8: {
				List permList = (List) this.data;
				// Converts the list to the array that requestPermissions needs; 101 is the request
				// code the activity's permission result callback receives.
				String[] perms = (String[]) permList.toArray(new String[permList.size()]);
				androidx.core.app.ActivityCompat.requestPermissions(
						(StoreActivity) this.target, perms, 101);
				break;
			}
			case 9: {
				((SyncToolbarAction) this.target).reader.syncObjectId =
						((SyncRecord) this.data).progress.getSyncObjectId();
				break;
			}
			// Every type outside 0 to 9 ends here, with target cast to NewEpubActivity.
			default: {
				((NewEpubActivity) this.target).playTTS((String) this.data);
				break;
			}
		}
	}
}
