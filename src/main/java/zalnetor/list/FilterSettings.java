/*
 * Reads the saved format and type filter choices into public fields. It uses the same preference
 * files, keys and defaults as AssetFilter but leaves out the download group and does no filtering.
 * The constructor loads at once, and loadPreferences can be called again to pick up later changes.
 */
package zalnetor.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.zalnetor.R;

public final class FilterSettings {

	public final Context context;
	
	public boolean filterPdf;
	public boolean filterEpub;
	public boolean filterJpeg;
	public boolean filterAudiobook;
	
	public boolean filterBook;
	public boolean filterMagazine;
	public boolean filterVideo;
	public boolean filterElse;
	
	public FilterSettings(Context context) {
		this.context = context;
		loadPreferences();
	}
	
	/**
	 * Every flag is reset before reading, so a missing file or key gives false. A stored PDF flag
	 * is removed from storage and kept false, which leaves filterPdf false after each load.
	 */
	public void loadPreferences() {
		
		filterPdf = false;
		filterEpub = false;
		filterJpeg = false;
		filterAudiobook = false;
		
		SharedPreferences preferences = context.getSharedPreferences("FILTER_FORMAT", Context.MODE_PRIVATE);
		if (preferences != null) {
			filterPdf = preferences.getBoolean(context.getString(R.string.filter_pdf), false);
			
			if (filterPdf) {
				preferences.edit().remove(context.getString(R.string.filter_pdf)).apply();
				filterPdf = false;
			}
			filterEpub = preferences.getBoolean(context.getString(R.string.filter_epub), false);
			filterJpeg = preferences.getBoolean(context.getString(R.string.filter_jpeg), false);
			filterAudiobook = preferences.getBoolean(context.getString(R.string.filter_audiobook), false);
		}
		
		filterBook = false;
		filterMagazine = false;
		filterVideo = false;
		filterElse = false;
		preferences = context.getSharedPreferences("FILTER_TYPE", Context.MODE_PRIVATE);
		if (preferences != null) {
			filterBook = preferences.getBoolean(context.getString(R.string.filter_book), false);
			filterMagazine = preferences.getBoolean(context.getString(R.string.filter_magazine), false);
			filterVideo = preferences.getBoolean(context.getString(R.string.filter_video), false);
			filterElse = preferences.getBoolean(context.getString(R.string.filter_else), false);
		}
	}
}
