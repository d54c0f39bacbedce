package tasks;

import android.app.Activity;
import android.view.View;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.newepub.FontAdapter;
import com.ralrelix.newepub.FontViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * Font list of the paginated reader (kind 2): a tap on a font not yet on the device downloads its
 * file into the app's files folder. The font state is kept in the adapter's font preferences:
 * 0 not downloaded, 1 downloading, 2 downloaded.
 */
public final class FontSelectListener implements View.OnClickListener {
    /** Where the font files are served from; a setting. */
    public static String fontBaseUrl;

    public final FontAdapter adapter;
    public final FontViewHolder holder;
    public final String fontId;
    public final int kind;

    public FontSelectListener(FontAdapter adapter, FontViewHolder holder, String fontId, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.fontId = fontId;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        final Activity activity = (Activity) view.getContext();
        final String fontFile = adapter.fontFiles[Arrays.asList(adapter.fontIds).indexOf(fontId)];
        adapter.fontStatePrefs.edit().putInt(fontId, 1).apply();
        adapter.notifyDataSetChanged();
        new Thread(() -> {
            int state = 0;
            try (InputStream in = new URL(fontBaseUrl + fontFile).openStream();
                 FileOutputStream out = new FileOutputStream(new File(AppConfig.filesDirPath, fontFile))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                state = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.fontStatePrefs.edit().putInt(fontId, state).apply();
            activity.runOnUiThread(adapter::notifyDataSetChanged);
        }).start();
    }
}
