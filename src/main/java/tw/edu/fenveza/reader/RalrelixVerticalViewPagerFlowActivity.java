/*
 * Vertical flow reader that applies the app language before the base activity's creation runs.
 */
package tw.edu.fenveza.reader;

import android.os.Bundle;

import q1.NetConfig;
import app.reader3.ReaderFlowActivity;

import com.ralrelix.domain.AppConfig;

public class RalrelixVerticalViewPagerFlowActivity extends ReaderFlowActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppConfig.setLanguage(getString(R.string.text_language));
        NetConfig.locale = AppConfig.language;
        super.onCreate(savedInstanceState);
    }
}
