/*
 * Reader activity that points the domain and reader configs at the store URL from resources, and
 * opens the store screen with a slide transition.
 */
package tw.edu.fenveza.reader;

import base.BaseReaderActivity;

import android.content.Intent;
import android.os.Bundle;

import com.ralrelix.domain.DomainConfig;

import settings.ReaderConfig;

public class PreviewJaltetixReaderActivity extends BaseReaderActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        DomainConfig.setBaseUrl(getString(R.string.store_info_url));
        ReaderConfig.baseUrl = DomainConfig.baseUrl;
        // Runs after both URL assignments, so base setup sees the store URL.
        super.onCreate(bundle);
    }

    @Override
    public final void openStore() {
        startActivity(new Intent(this, StoreAssetRactActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
