/*
 * Base reader activity that applies the app language before the base creation runs.
 */
package tw.edu.fenveza.reader;

import android.os.Bundle;

import q1.NetConfig;
import app.reader2.ReaderBaseActivity;

import com.ralrelix.domain.AppConfig;

public class RalrelixFlowReaderActivity extends ReaderBaseActivity {
    public RalrelixFlowReaderActivity() {
        // syncPending starts false, so a new instance begins with no sync outstanding.
        syncPending = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppConfig.setLanguage(getString(R.string.text_language));
        NetConfig.locale = AppConfig.language;
        super.onCreate(savedInstanceState);
    }
}
