/*
 * A dialog listener that selects a library and opens its asset menu. If it was built with which
 * equal to BUTTON_POSITIVE, it ensures the Entrance table exists, marks the library's row as
 * selected, reloads the store list and finds vendor's row. In every case it then clicks that row
 * when the list is non-empty and opens the asset menu with name, url and type.
 */
package app.store.ui;

import android.content.ContentValues;
import android.content.DialogInterface;

import org.sqlite.database.sqlite.SQLiteDatabase;

import com.ralrelix.domain.DrmContent;

import database.DatabaseProvider;

public final class LibrarySelectDialogListener implements android.content.DialogInterface.OnClickListener {
	
	public final StoreActivity activity;
	public final int which;
	public final DrmContent library;
	public final String vendor;
	public final String name;
	public final String url;
	public final String type;

	public LibrarySelectDialogListener(StoreActivity activity, int which, DrmContent library, String vendor, String name, String url, String type) {
		this.activity = activity;
		this.which = which;
		this.library = library;
		this.vendor = vendor;
		this.name = name;
		this.url = url;
		this.type = type;

	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		final StoreActivity activity = this.activity;
		// The decision uses the which given at construction, not the button argument of onClick.
		int pos = this.which;
		if (pos == DialogInterface.BUTTON_POSITIVE) {

			// 資料庫操作。
			final SQLiteDatabase db = DatabaseProvider.getDatabase();
			// Creating the table if missing keeps the update below from failing on a fresh
			// database. vendor is the primary key, so at most one row matches.
			db.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");

			ContentValues values = new ContentValues();

			// Only isSelected is set here; other rows keep their current value.
			values.put("isSelected", true);

			String whereClause = "vendor=?";
			String[] whereArgs = { library.drmKey };
			// The update runs before the list reload, so the reloaded list includes the selection
			// and indexOfHost searches the refreshed rows.
			db.update("Entrance", values, whereClause, whereArgs);

			// 重新加载列表视图（refresh list view）
			activity.storeListController.reloadList();

			// 计算特定位置
			pos = activity.storeListController.indexOfHost(vendor);
		}
		// getView builds a fresh row view for the click. When which was not positive, that stored
		// value is used as the row position.
		if (activity.storeListController.adapter.items.size() > 0) {
			activity.storeListController.listView.performItemClick(activity.storeListController.adapter.getView(pos, null, null), pos, pos);
		}
		activity.openAssetMenu(name, url, type);
	}
}
