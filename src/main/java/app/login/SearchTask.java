/*
 * Builds an asset search query once, in the constructor, and runs it in the background. getAsset
 * is used when no category query was given, and getSubcategoryAssets otherwise. The result is left
 * in asset, which stays null if the call throws. Listeners then run on the main thread, whether or
 * not the search succeeded. Failures are logged to Crashlytics with the user's drmKey and the
 * query.
 */
package app.login;

import app.store.ui.ActionCallback;
import app.ui.ImageRecycler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.AssetVO;
import ralrelix.asset.AssetClient;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public final class SearchTask extends AsyncTask<Void, Void, Void> {
	public String url;
	public final String fieldsKey;
	public final String fieldList;
	public final String offsetKey;
	public final String sortKey;
	public final String sortValue;
	public final String coverSizeKey;
	public final String coverSizeValue;
	public final String keywordKey;
	public String keyword;
	public final String limitKey;
	public final int limit;
	public final String typeKey;
	public final String type;
	public final String formats;
	public final int offset;
	public AssetVO asset;
	public final DrmContent user;
	public final ArrayList listeners;
	public final FirebaseCrashlytics crashlytics;
	public String queryString;

	public SearchTask(DrmContent user, int offset, String type, String queryString, String keyword, String formats) {
		this.url = "";
		this.fieldsKey = "fields=";
		this.fieldList = "title,publishDate,issue,trial,formats";
		this.offsetKey = "offset=";
		this.sortKey = "sort=";
		this.sortValue = "rank";
		this.coverSizeKey = "coverSize=";
		this.coverSizeValue = "";
		this.keywordKey = "keyword=";
		this.keyword = "";
		this.limitKey = "limit=";
		// The page size is fixed at 50; the caller's offset selects the page.
		this.limit = 50;
		this.typeKey = "type=";
		this.user = user;
		this.type = type;
		this.formats = formats;

		this.offset = offset;

		try {
			// A null or empty queryString becomes the literal category=all; any other value is
			// URL-encoded under queryString=.
			if (queryString == null || queryString.length() == 0)
				this.queryString = "category=all";
			else
				this.queryString = "queryString=" + URLEncoder.encode(queryString, "UTF-8");

			// A null keyword makes URLEncoder.encode throw, so callers pass at least an empty
			// string.
			this.keyword = URLEncoder.encode(keyword, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {}

		this.listeners = new ArrayList();

		int valuesVersion;

		// scope defaults to 2 when scopeValue is empty; any other value must parse as an integer
		// or parseInt throws NumberFormatException.
		if (ImageRecycler.scopeValue.equals(""))
			valuesVersion = 2;
		else
			valuesVersion = Integer.parseInt(ImageRecycler.scopeValue);

		// Example: offset 0, keyword "cat", empty queryString, type "book", formats "epub" and
		// scope 2 give
		// fields=title,publishDate,issue,trial,formats&offset=0&sort=rank&coverSize=&keyword=cat&limit=50&category=all&type=book&scope=2&formats=epub.
		// type and formats are not encoded.
		this.url = new StringBuffer().append(this.fieldsKey).append(this.fieldList).append("&").append(this.offsetKey).append(this.offset).append("&")
				.append(this.sortKey).append(this.sortValue).append("&").append(this.coverSizeKey).append(this.coverSizeValue).append("&")
				.append(this.keywordKey).append(this.keyword).append("&").append(this.limitKey).append(this.limit).append("&").append(this.queryString)
				.append("&").append(this.typeKey).append(this.type).append("&scope=").append(valuesVersion).append("&formats=").append(this.formats)
				.toString();
		this.crashlytics = FirebaseCrashlytics.getInstance();
	}

	@Override
	public Void doInBackground(Void... params) {
		String url = this.url;
		DrmContent user = this.user;

		try {
			// An encoded user query turns '=' into %3D, so it cannot contain "category=all"; this
			// test therefore matches only the default case.
			if (this.queryString.contains("category=all"))
				this.asset = new AssetClient(user).getAsset(url);
			else
				this.asset = new AssetClient(user).getSubcategoryAssets(url);
		}
		catch (Exception e) {
			FirebaseCrashlytics fbc = this.crashlytics;
			
			if (user != null)
				fbc.log("[S] GAException E is " + user.drmKey);
			else
				fbc.log("[S] GAException E is null");
			
			fbc.log("[S] GAException Param is " + url);
			fbc.recordException(e);
		}
		
		return null;
	}

	@Override
	public void onPostExecute(Void asset) {
		ArrayList listeners = this.listeners;

		// Listeners run even when the search threw, and then find asset null.
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((ActionCallback) i.next()).run();
	}
}
