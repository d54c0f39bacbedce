/*
 * EPUB reader screen that applies the app language before the base reader is created, and opens
 * StoreAssetRactActivity when the user backs out.
 */
package tw.edu.fenveza.reader;

import android.content.Intent;
import android.os.Bundle;

import q1.NetConfig;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.newepub.NewEpubActivity;

public class PreviewJaltetixEpubReaderActivity extends NewEpubActivity {	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The language is set before super.onCreate, so the base activity's setup already sees the
		// chosen locale.
		AppConfig.setLanguage(getString(R.string.text_language));
		NetConfig.locale = AppConfig.language;
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void startBackActivity() {
		Intent intent = new Intent(this, StoreAssetRactActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
}
