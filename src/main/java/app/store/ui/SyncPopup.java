/*
 * Shows a sync message with two checkboxes whose starting states come from shared preferences,
 * plus a button routed to ClickDispatcher. Only the two-argument constructor sets context and the
 * views; the other constructors leave them null, so hideViews and updateThicknessSelection need
 * that constructor. The preferences field starts as the SharedPreferences, but
 * SyncPopupClickListener replaces it with a String and updateThicknessSelection with a PenMode, so
 * each reader casts it to the type it expects.
 */
package app.store.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;

import app.reader.ui.ClickDispatcher;
import pen.PenMode;
import app.syncconflict.SyncSwitchListener;

public final class SyncPopup extends PopupWindow {
	public static final int DEFAULT_VALUE;

	static {
		DEFAULT_VALUE = 0;
	}
	
	public Object preferences;
	public View timerCheckBox,imageView,titleView;
	public Context context;

	public SyncPopup(Context context) {
		super(context);
	}

	public SyncPopup(Context context, String message) {
		super(context);
		this.context = context;
        View contentView = View.inflate(context, R.layout.reader_sync_popu_layout ,null);
        setContentView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.syncPopuTitle);
        TextView messageView = (TextView) contentView.findViewById(R.id.syncPopuMessage);
        imageView = (ImageView) contentView.findViewById(R.id.syncImage);
        CheckBox syncImmediatlyCheckBox = (CheckBox) contentView.findViewById(R.id.enableSyncChkbox);
        timerCheckBox = (CheckBox) contentView.findViewById(R.id.syncTimerChkbox);
        TextView syncImmediateBtn = (TextView) contentView.findViewById(R.id.syncImmediateBtn);
        messageView.setText(message);
        imageView.setBackground(null);
        // The store is opened in private mode under a name produced by e_2.c; the immediate-sync
        // flag defaults to true and the timer flag to false when absent.
        preferences = context.
        getSharedPreferences(
        e_2.c(59, ""), context.MODE_PRIVATE);
        boolean enableSync = ((SharedPreferences) preferences).
        	getBoolean(e_2.c(-64, ""), true);
        if(((SharedPreferences) preferences).
        getBoolean(e_2.c(113, ""), false)) {
        	((CheckBox) timerCheckBox).setChecked(true);
        }
        if(enableSync) {
        	syncImmediatlyCheckBox.setChecked(true);
        }
        //clicks listener
        syncImmediatlyCheckBox.setOnCheckedChangeListener(new SyncSwitchListener(this, 0));
        ((CheckBox) timerCheckBox).setOnCheckedChangeListener(new SyncSwitchListener(this, 1));
        syncImmediateBtn.setOnClickListener(new ClickDispatcher(this, 17));
    }

	public SyncPopup() {
	}
	
	/**
	 * Hides the image, title and timer views so a caller can then reveal exactly one.
	 */
	public void hideViews() {
		( (ImageView) imageView).setVisibility(View.GONE);
		( (ImageView) titleView).setVisibility(View.GONE);
		( (ImageView) timerCheckBox).setVisibility(View.GONE);
	}
	
	/**
	 * CURVE highlights titleView and clears timerCheckBox's background; any other mode does the
	 * reverse, with 0 as the cleared colour.
	 */
	public void updateThicknessSelection(PenMode newThickness) {
		// Replaces the SharedPreferences with the pen mode, which the comparison below reads back.
		preferences = newThickness;
		int selectedColor = ContextCompat.getColor(context, R.color.reader_paint_selected_thickness_bg);
		View thick = null, curve = null;
		curve = (ImageButton) timerCheckBox;
		thick = (ImageButton) titleView;
		if ((PenMode)preferences == PenMode.CURVE) {
			thick.setBackgroundColor(selectedColor);
            curve.setBackgroundColor(0);
		} else {
			thick.setBackgroundColor(0);
            curve.setBackgroundColor(selectedColor);
		}
	}
}
