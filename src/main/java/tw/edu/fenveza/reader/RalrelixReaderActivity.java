/*
 * Page-based reader activity that applies the app language before the base creation runs. When the
 * reader is destroyed it opens StoreZalneTorActivity, and on request it opens the vertical flow
 * reader, passing the same file path, asset and DRM helper.
 */
package tw.edu.fenveza.reader;

import android.content.Intent;
import android.os.Bundle;

import q1.NetConfig;
import app.reader2.ReaderActivity;

import com.bumptech.glide.d_2;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

/**
 * 繼承Actvity
 */
public class RalrelixReaderActivity extends ReaderActivity {
	@Override
	public final void onReaderDestroyed() {
		Intent intent = new Intent(this, StoreZalneTorActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	@Override
	public final void openFlowReader() {
		Intent thumbnailsView = new Intent();
		thumbnailsView.setClass(RalrelixReaderActivity.this, RalrelixVerticalViewPagerFlowActivity.class);
		// The extra keys come from d_2.k, so the receiving flow activity must read them with the
		// same calls.
		thumbnailsView.putExtra(d_2.k(19, ""), filePath);
		thumbnailsView.putExtra(d_2.k(4, ""), asset);

		// The asset's vendor must be registered in EntranceRegistry, because the returned
		// DrmContent is dereferenced without a null check.
		DrmContent drmContent = EntranceRegistry.getInstance().findById(asset.getVendor());
		thumbnailsView.putExtra(d_2.k(-104, ""), drmContent.drmHelper);
		RalrelixReaderActivity.this.startActivity(thumbnailsView);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The language is applied before super.onCreate, so base setup uses it.
		AppConfig.setLanguage(getString(R.string.text_language));
		NetConfig.locale = AppConfig.language;
		super.onCreate(savedInstanceState);
	}
}
