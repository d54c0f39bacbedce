/*
 * Handles clicks on the settings page, with the action code choosing between folder selection, the
 * folder picker and the detail panels. Code 0 and the default both select the clicked view's tag
 * as the new folder, using the external SD label and the phone label respectively, and each acts
 * only when sdCardSelected is in the opposite state. Codes 2 and 3 hide the main layout and fill
 * the detail layout with the policy text or a list of license files. Code 3 gives each row a code
 * 4 listener, which expands that row in place with the text of its file.
 */
package app.zalnetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelix.zalnetor.R;

import java.io.InputStream;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final ZalneTorSetting page;

    public SettingsClickListener(ZalneTorSetting setting, int action) {
        this.action = action;
        page = setting;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // A view without a tag carries no path, so the click is ignored, as it is when the
                // external SD card is already selected.
                if (!page.sdCardSelected && v.getTag() != null) {
                    ZalneTorSetting.selectFolder(page, (String) v.getTag(), page.context.getString(R.string.asset_box_folder_ext_sd));
                    return;
                }
                return;
            case 1:
                page.showFolderPicker();
                return;
            case 2:
                // A detail panel replaces the main layout. Old detail views are removed first so
                // panels do not stack, and the scroll view is reset to the top.
                page.mainLayout.setVisibility(View.GONE);
                page.detailLayout.removeAllViews();
                page.detailLayout.setVisibility(View.VISIBLE);
                LinearLayout view = (LinearLayout) LayoutInflater.from(page.context).inflate(R.layout.asset_box_setting_policy, null);
                ((TextView) view.findViewById(R.id.asset_setting_policy_msg)).setText(page.context.getString(R.string.asset_box_setting_about_copyright_message, page.context.getString(R.string.app_name)));
                page.detailLayout.addView(view);
                page.scrollView.scrollTo(0, 0);
                return;
            case 3:
                page.mainLayout.setVisibility(View.GONE);
                page.detailLayout.removeAllViews();
                page.detailLayout.setVisibility(View.VISIBLE);
                LinearLayout ossLayout = (LinearLayout) LayoutInflater.from(page.context).inflate(R.layout.asset_box_setting_open_source, null);
                page.detailLayout.addView(ossLayout);
                page.scrollView.scrollTo(0, 0);
                ViewGroup list = (LinearLayout) ossLayout.findViewById(R.id.asset_setting_open_source_list);
                try {
                    // Each file under the open_license assets folder becomes one clickable row,
                    // and its tag holds the file name that code 4 later opens.
                    String[] ossFiles = page.context.getApplicationContext().getAssets().list("open_license");
                    for (String ossFile : ossFiles) {
                        TextView ossItem = new TextView(page.context);
                        ossItem.setText(ossFile.replace("", ""));
                        ossItem.setTag(ossFile);
                        ossItem.setTextSize(13);
                        ossItem.setPadding(0, 20, 0, 20);
                        ossItem.setOnClickListener(new SettingsClickListener(page, 4));
                        list.addView(ossItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 4:
                TextView itemView = (TextView) v;
                // The row keeps its current text as a heading, with a blank line before the
                // license text.
                String text = itemView.getText().toString() + "\n\n";
                String ossContent;
                try {
                    InputStream stream = page.context.getApplicationContext().getAssets().open("open_license/" + itemView.getTag());
                    StringBuilder content = new StringBuilder();
                    // Reads in 10000-byte chunks while available() reports bytes, stops early if
                    // read returns -1, and decodes each chunk separately with the platform
                    // charset.
                    while (stream.available() > 0) {
                        byte[] buffer = new byte[10000];
                        int read = stream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        content.append(new String(buffer, 0, read));
                    }
                    ossContent = content.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    ossContent = "";
                }
                itemView.setText(text + ossContent + "\n");
                // The listener is removed so that a second tap does not append the text again.
                itemView.setOnClickListener(null);
                return;
            default:
                // Mirror of code 0: this selects the phone folder only while the external SD card
                // is selected.
                if (page.sdCardSelected && v.getTag() != null) {
                    ZalneTorSetting.selectFolder(page, (String) v.getTag(), page.context.getString(R.string.asset_box_folder_phone));
                }
        }
    }
}
