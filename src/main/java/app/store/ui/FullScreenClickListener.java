/*
 * Pauses the inline preview and opens FullScreenMediaPlayerActivity at the same point, passing the
 * trial media URL, the current position in milliseconds and a showExpand flag as extras.
 */
package app.store.ui;

import android.content.Intent;
import android.view.View;

import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;

public final class FullScreenClickListener implements View.OnClickListener {
	public final AssetDetailView detail;

	public FullScreenClickListener(AssetDetailView acc) {
		this.detail = acc;
	}

	@Override
	public void onClick(View v) {
		AssetDetailView accVar = this.detail;
		// Pausing first stops the inline player from running behind the full-screen one; the
		// position read afterwards is the one sent to the new activity.
		accVar.pausePreview();
		StoreActivity activity = accVar.activity;
		String mediaUrl = accVar.assetMeta.getTrial().getMedia();
		int pos = accVar.videoView.getCurrentPosition();
		Intent intent = new Intent(activity, FullScreenMediaPlayerActivity.class);
		intent.putExtra("mediaUrl", mediaUrl);
		intent.putExtra("currentPosition", pos);
		intent.putExtra("showExpand", true);
		// The result returns to the activity under assetRequestCode.
		activity.startActivityForResult(intent, activity.assetRequestCode);
	}
}
