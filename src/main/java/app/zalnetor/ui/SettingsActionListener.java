/*
 * Handles clicks on settings rows, and the action code picks one of three actions. Code 0 asks for
 * confirmation before a local data reset, code 1 opens the about-website URL with whatever app
 * handles a VIEW intent, and any other code adds the reading statistics dialog as a fragment. That
 * last case casts the context to Activity, so the context must be one.
 */
package app.zalnetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralrelix.zalnetor.R;

public final class SettingsActionListener implements View.OnClickListener {
    public final Context context;
    public final int action;

    public SettingsActionListener(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                new AlertDialog.Builder(context).setTitle(R.string.common_alert)
                        .setMessage(R.string.asset_box_reset_message)
                        .setPositiveButton(R.string.common_confirm, new ActionDialogListener(this, 0))
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
                return;
            case 1:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(context.getString(R.string.asset_box_setting_about_website_url)));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            default:
                ReadingStatisticsDialog readingStatisticsDialog = new ReadingStatisticsDialog(0);
                FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                transaction.add(readingStatisticsDialog, "ReadingStatisticsSettingDialog");
                transaction.commit();
                return;
        }
    }
}
