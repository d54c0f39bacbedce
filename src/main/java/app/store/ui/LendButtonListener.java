/*
 * Handles the lend button of AssetMenuView. The "ralrelix" entrance opens the asset at once.
 * Otherwise copies with a positive available count are collected. With more than one, the popup
 * list is shown under the button, or above it when there is too little room. A single borrowable
 * copy goes straight to handleCopyClick. With none, the first of all copies goes to
 * onVendorCopyClick.
 */
package app.store.ui;

import android.view.Gravity;
import android.view.View;

import com.ralrelix.domain.AssetMeta;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;
import util.IoUtils;

public final class LendButtonListener implements View.OnClickListener {
	
	public final AssetMenuView detail;

	public LendButtonListener(AssetMenuView detail) {
		this.detail = detail;

	}

	@Override
	public final void onClick(View v) {
		final AssetMeta assetMeta = detail.assetMeta;
		// The "ralrelix" entrance opens the asset directly, without choosing a copy.
		if (assetMeta != null && detail.entrance.drmKey.equals("ralrelix")) {
			((StoreActivity) detail.getContext()).openAsset(assetMeta, detail.entrance);
			return;
		}
		final List<AssetMeta.Copies> copiesList = assetMeta != null ? assetMeta.getCopies() : null;
		// Nothing happens without metadata or copies, so the get(0) further down always has a copy
		// to read.
		if (copiesList == null || copiesList.isEmpty()) {
			return;
		}
		List<AssetMeta.Copies> can_borrow_copies = new ArrayList<AssetMeta.Copies>();
		List<AssetMeta.Copies> copies_list = detail.assetMeta.getCopies();

		for (int i = 0; i < copies_list.size(); i++) {
			AssetMeta.Copies copies = copies_list.get(i);
			if (Integer.valueOf(copies.getAvailable()).intValue() > 0) {
				can_borrow_copies.add(copies);
			}
		}
		final int viable = can_borrow_copies.size();
		// The popup adapter's list is replaced by the borrowable copies before the popup is sized,
		// so getCount below counts only those.
		if (viable > 1) {
			LendVendorAdapter la = detail.popupAdapter;
			la.copies = can_borrow_copies;
			la.notifyDataSetChanged();
			View newAnchor = detail.lendButton;
			View mMainLayout = detail.getRootView();
			int[] spaceDistance = new int[2];

			int[] positons = new int[2];
			newAnchor.getLocationOnScreen(positons);
			int anchor = newAnchor.getHeight();

			int screenHeight = newAnchor.getContext().getResources().getDisplayMetrics().heightPixels;
			int screenWidth = newAnchor.getContext().getResources().getDisplayMetrics().widthPixels;

			// Measuring with 0 (UNSPECIFIED) in both dimensions gives the root view's natural
			// width. The popup's x offset is the screen width minus that width.
			mMainLayout.measure(0, 0);
			final int count = detail.popupAdapter.getCount();
			// The popup height is estimated at 60dp per row. For example, 3 copies at density 2
			// give 360px.
			final int slop = IoUtils.dpToPx(60) * count;
			final int paddingMain = mMainLayout.getMeasuredWidth();
			int  tt=positons[1];
			// 下方空間不足時，彈出視窗改顯示在按鈕上方
			if (((screenHeight - tt) - anchor < slop)) {
				spaceDistance[0] = screenWidth - paddingMain;
				spaceDistance[1] = tt - slop;
				detail.mPopupWindow.getContentView().findViewById(R.id.lendVendorListLL).setBackgroundResource(R.drawable.lendasset_dialog_bg_flip);
			} else {
				spaceDistance[0] = screenWidth - paddingMain;
				spaceDistance[1] = tt + anchor;
				detail.mPopupWindow.getContentView().findViewById(R.id.lendVendorListLL).setBackgroundResource(R.drawable.lendasset_dialog_bg);
			}
			detail.mPopupWindow.showAtLocation(detail.lendButton, Gravity.START | Gravity.TOP, spaceDistance[0], spaceDistance[1]);
			detail.mPopupWindow.update();
		} else if (viable == 1) {
			int available = Integer.parseInt(can_borrow_copies.get(0).getAvailable());
			if (available > 0) {
				AssetMenuView.handleCopyClick(detail, can_borrow_copies.get(0));
			} else {
				AssetMenuView.onVendorCopyClick(detail, can_borrow_copies.get(0));
			}
		} else {
			// With no borrowable copy, the first copy of the full list is passed on.
			AssetMenuView.onVendorCopyClick(detail, (AssetMeta.Copies) detail.assetMeta.getCopies().get(0));
		}
	}
}
