/*
 * Holds a set of show-only flags loaded from three private preference files and uses them to prune
 * a list of assets in place. The flags form three groups: format, type and download state. A group
 * takes part only when at least one of its flags is set. An asset then stays only if it matches a
 * set flag of that group, and it must pass every active group. Call loadPreferences again after
 * the stored choices change, because filterAssets reads only the fields.
 */
package zalnetor.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Format;

import java.util.ArrayList;

public final class AssetFilter {

	public final Context context;
	
	/**
	 * Format group: PDF, epub, image and audiobook.
	 */
	public boolean filterPdf;
	public boolean filterEpub;
	public boolean filterJpeg;
	public boolean filterAudiobook;
	
	/**
	 * Type group, matched against the asset's type string.
	 */
	public boolean filterBook;
	public boolean filterMagazine;
	public boolean filterVideo;
	public boolean filterElse;
	
	/**
	 * Download group, decided from the epub and non-epub download statuses.
	 */
	public boolean filterDownloaded;
	public boolean filterUndownloaded;
	
	public AssetFilter(Context context) {
		this.context = context;
		loadPreferences();
	}
	
	/**
	 * filterAssets removes nothing while this is false, since it skips each group whose flags are
	 * all clear.
	 */
	public boolean hasActiveFilter() {
		return filterPdf || filterJpeg || filterEpub || filterAudiobook || filterBook || filterMagazine || filterVideo || filterElse || filterDownloaded || filterUndownloaded;
	}
	
	/**
	 * Every element must be an Asset, or the cast throws ClassCastException. Matches are gathered
	 * first and removed after the loop, because removing from the list inside the for-each would
	 * throw ConcurrentModificationException.
	 */
	public void filterAssets(ArrayList<AssetBase> assets) {
		
		ArrayList<Asset> removedAssets = new ArrayList<>();
		
		for (AssetBase assetBase : assets) {
			Asset asset = (Asset) assetBase;
			
			// Cases are tried in order. A first format whose MIME type contains "lpf+zip" is an
			// audiobook. Otherwise a used non-epub format whose format string has "phej" is a PDF.
			// Any other used non-epub format on a non-video asset is an image, and a used epub is
			// an epub. An asset that fits none of these is always removed. Example: with only
			// filterEpub set, an audiobook is removed and an asset with only a used epub stays.
			if (filterPdf || filterJpeg || filterEpub || filterAudiobook) {
				boolean filter = false;
				String mimeType;
				if (asset != null && asset.getFormats() != null && !asset.getFormats().isEmpty()
						&& (mimeType = ((Format) asset.getFormats().get(0)).getMimetype()) != null
						&& mimeType.contains("lpf+zip")) {
					//audiobook
					if (!filterAudiobook)
						filter = true;
				} else {
					if (asset.getNonepubDownloadStatus() != DownloadStatus.NOUSE 
							&& asset.getNonepubFormatString() != null && asset.getNonepubFormatString().contains("phej")) {//non-epub pdf
						if (!filterPdf)
							filter = true;
					} else if (!"video".equals(asset.getType()) && asset.getNonepubDownloadStatus() != DownloadStatus.NOUSE 
							&& asset.getNonepubFormatString() != null && !asset.getNonepubFormatString().contains("phej")) {  //non-epub media
						if (!filterJpeg)
							filter = true;
					} else if (asset.getEpubDownloadStatus() != DownloadStatus.NOUSE) { //check epub
						if (!filterEpub)
							filter = true;
					} else 
						filter = true;
				}
				if (filter)
					removedAssets.add(asset);
			}
			
			// Any type other than "book", "magazine" or "video", null included, falls to the
			// filterElse case.
			if (filterBook || filterMagazine || filterVideo || filterElse) {
				boolean filter = false;
				if ("book".equals(asset.getType())) {
					if (!filterBook)
						filter = true;
				} else if ("magazine".equals(asset.getType())) {
					if (!filterMagazine)
						filter = true;
				} else if ("video".equals(asset.getType())) {
					if (!filterVideo)
						filter = true;
				} else {
					String type = asset.getType();
					if (!("book".equals(type) || "magazine".equals(type) || "video".equals(type))) {
						if (!filterElse)
							filter = true;
					}
				}
				if (filter)
					removedAssets.add(asset);
			}
			
			if (filterDownloaded || filterUndownloaded) {
				boolean filter = false;
				// An asset counts as downloaded when either its epub or its non-epub status is
				// COMPLETED, and as not downloaded otherwise.
				if (asset.getEpubDownloadStatus() == DownloadStatus.COMPLETED || asset.getNonepubDownloadStatus() == DownloadStatus.COMPLETED) {
					if (!filterDownloaded)
						filter = true;
				} else if (asset.getEpubDownloadStatus() != DownloadStatus.COMPLETED 
						&& asset.getNonepubDownloadStatus() != DownloadStatus.COMPLETED
						&& !filterUndownloaded) {
					filter = true;
				}
				if (filter)
					removedAssets.add(asset);
			}
		}
		
		for (Asset asset : removedAssets) {
			assets.remove(asset);
		}
	}
	
	/**
	 * Clears each group's flags before reading it, so a missing file or key leaves the flag false.
	 * The keys are string resources.
	 */
	public void loadPreferences() {
		
		filterPdf = false;
		filterEpub = false;
		filterJpeg = false;
		filterAudiobook = false;
		
		SharedPreferences preferences = context.getSharedPreferences("FILTER_FORMAT", Context.MODE_PRIVATE);
		if (preferences != null) {
			filterPdf = preferences.getBoolean(context.getString(R.string.filter_pdf), false);
			
			// A stored PDF flag is deleted from the file and kept false. After every load
			// filterPdf is therefore false, and PDF assets are removed whenever the format group
			// is active.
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
		
		filterDownloaded = false;
		filterUndownloaded = false;
		preferences = context.getSharedPreferences("FILTER_DOWNLOAD", Context.MODE_PRIVATE);
		if (preferences != null) {
			filterDownloaded = preferences.getBoolean(context.getString(R.string.filter_downloaded), false);
			filterUndownloaded = preferences.getBoolean(context.getString(R.string.filter_undownloaded), false);
		}
	}
}
