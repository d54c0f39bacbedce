/*
 * Shows a dialog listing a user's devices, each row with a remove button, under a message built
 * from the user's token and the device limit. Callers must set user, deviceData, dialogWidth and
 * dialogHeight before showing it: onCreateView and the list adapter read the first two, and
 * onResume applies the size. sendRemoveResult reports the outcome as a broadcast and closes the
 * dialog.
 */
package app.store.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.reader.ui.ClickDispatcher;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.DeviceVO;

import tw.com.jaltetix.r00.storeassetract.R;

public final class DeleteDeviceDialog extends DialogFragment {
    public static final int DEFAULT_STYLE = DialogFragment.STYLE_NORMAL;
    public View rootView;
    public int dialogWidth;
    public int dialogHeight;
    public DeviceVO deviceData;
    public DrmContent user;

    public DeleteDeviceDialog() {
    }

    /**
     * The broadcast goes out before dismiss, while the dialog is still attached; getActivity()
     * returns null once the fragment is detached.
     */
    public final void sendRemoveResult(boolean success) {
        FirebaseCrashlytics.getInstance().log("LOGTSK SENDBT " + success);
        Intent intent = new Intent("remove.device.broadcast");
        Bundle bundle = new Bundle();
        bundle.putBoolean("removeSuccess", success);
        intent.putExtras(bundle);
        getActivity().sendBroadcast(intent);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.delete_device_fragment, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window leave the dialog open.
        getDialog().setCanceledOnTouchOutside(false);
        ImageButton closeBtn = rootView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new ClickDispatcher(this, 8));
        // Throws NullPointerException here if user or deviceData was not set before the view was
        // created.
        String alertStr = getActivity().getString(R.string.device_checking_page_message, user.token, deviceData.getLimit());
        TextView alertMsg = rootView.findViewById(R.id.alertMsg);
        alertMsg.setText(alertStr);
        ListView deviceListView = rootView.findViewById(R.id.devicesLV);
        ListDataAdapter deviceListAdapter = new ListDataAdapter(this);
        deviceListView.setAdapter(deviceListAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The size is applied on each resume, so changes to dialogWidth or dialogHeight take
        // effect the next time the dialog resumes.
        window.setLayout(dialogWidth, dialogHeight);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public DeleteDeviceDialog(int i) {
    }
}
