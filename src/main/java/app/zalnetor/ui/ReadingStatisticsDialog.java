/*
 * Shows reading statistics as a full-window, undimmed dialog with a transparent background.
 * onCreate loads every ReadingTotal from SyncDatabase once and derives the summed reading time,
 * the earliest sync creation time and the latest sync time into fields. onCreateView then reads
 * those fields to fill in the device total and the start-date text, and hands the same list to a
 * ReadingLibraryAdapter for the per-library rows. Tapping the background or the close button
 * dismisses the dialog; taps on the content panel are swallowed.
 */
package app.zalnetor.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.SyncDatabase;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.ReadingTotal;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ReadingStatisticsDialog extends DialogFragment {

    /**
     * Fields are filled in onCreate, so they must be set before onCreateView reads them; 0 in the
     * time fields means no record supplied a value.
     */
    public long totalTime;
    public long earliestCreateTime;
    public long latestSyncTime;

    public ArrayList<ReadingTotal> totals;

    public TextView deviceTotalText;
    public TextView statisticsTimeText;
    public RecyclerView libraryList;

    public ReadingStatisticsDialog() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens the database anew for each dialog, so the statistics reflect the records at
        // creation time.
        SyncDatabase database = new SyncDatabase(18);

        this.totals = database.loadAllRecords();

        if (!this.totals.isEmpty()) {

            for (int i = 0; i < this.totals.size(); ++i) {
                ReadingTotal total = this.totals.get(i);

                total.getVendor();
                long time = total.getTotals();

                this.totalTime += total.getTotals();

                // 0 marks "not yet set", so the first record always seeds the minimum; a record
                // whose create time is 0 resets it, letting the next record replace it.
                if (this.earliestCreateTime == 0 || this.earliestCreateTime > total.getSyncCreateTime()) {
                    this.earliestCreateTime = total.getSyncCreateTime();
                }

                // Starts at 0, so any positive sync time raises it; with no records it stays 0.
                if (this.latestSyncTime < total.getSyncTime()) {
                    this.latestSyncTime = total.getSyncTime();
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window;
        // The title feature must be requested before the dialog's content is set, which is why it
        // happens here, ahead of onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if ((window = dialog.getWindow()) != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View statisticsView = inflater.inflate(R.layout.reading_statistics_setting_dialog, container, false);

        RelativeLayout root = statisticsView.findViewById(R.id.reading_statistics_setting_layout);
        // The root fills the window, so a tap outside the content panel dismisses the dialog.
        root.setOnClickListener(new DialogDismissListener(this, 0));
        LinearLayout contentLayout = statisticsView.findViewById(R.id.reading_statistics_setting_content_layout);
        // The content panel has its own listener, so taps on it are consumed there and do not
        // reach the root's dismiss listener.
        contentLayout.setOnClickListener(new EmptyClickListener());

        ImageView closeBtn = statisticsView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new DialogDismissListener(this, 1));

        this.deviceTotalText = statisticsView.findViewById(R.id.txt_device_reading_total);
        // Same seconds-to-hours rounding as each row: 5400 shows "1.5".
        double hours = (double) this.totalTime / 3600;
        DecimalFormat df = new DecimalFormat("#.##");
        this.deviceTotalText.setText(df.format(hours));

        this.statisticsTimeText = statisticsView.findViewById(R.id.txt_statistics_time);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

        String starttime = "";
        // With no records the start date stays an empty string instead of formatting the epoch.
        if(this.earliestCreateTime > 0) {
            starttime = formatter.format(new Date(this.earliestCreateTime));
        }

        String endtime = formatter.format(new Date(this.latestSyncTime));

        // Only the start date is passed into the hint string.
        String text = getActivity().getString(R.string.reading_statistics_time_hint, starttime);

        this.statisticsTimeText.setText(text);

        this.libraryList = statisticsView.findViewById(R.id.reading_library_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.libraryList.setLayoutManager(linearLayoutManager);

        // The adapter shares this dialog's loaded list, so rows and the device total come from the
        // same records.
        ReadingLibraryAdapter adapter = new ReadingLibraryAdapter(getActivity(), this.totals);
        this.libraryList.setAdapter(adapter);

        return statisticsView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if(window != null) {

            // Applied in onResume because the window size is only reliably honoured once the
            // dialog is showing; match-parent lets the transparent root cover the screen and catch
            // outside taps.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            WindowManager.LayoutParams params = window.getAttributes();
            // No dimming behind the dialog.
            params.dimAmount = 0.0f;
            window.setAttributes(params);

        }
    }

    public ReadingStatisticsDialog(int i) {}
}
