/*
 * Click handler whose mode picks one of four actions on the detail view: toggling pause and
 * resume, expanding the description, and two ways of bringing up the preview player. All state
 * lives on the target view (currentPosition, isPlaying, isPreviewEnded and the layouts), so these
 * handlers and the view's own methods read and change the same fields.
 */
package app.store.ui;

import android.view.View;

import tw.com.jaltetix.r00.storeassetract.R;

public final class DetailClickListener2 implements View.OnClickListener {
	public final int mode; // 0=pauseResume, 1=expandDescription, 2=playPreview, other=startPreview
	public final AssetDetailView target;

	public DetailClickListener2(AssetDetailView target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		switch (mode) {
			case 0: {
				AssetDetailView vw = this.target;
				// Pausing updates the button first; resuming seeks to the saved currentPosition
				// with a false flag instead of starting again from zero.
				if (vw.videoView.isPlaying()) {
					vw.updatePlayButton(false);
					vw.pausePreview();
				} else {
					vw.updatePlayButton(true);
					vw.seekPreview(vw.currentPosition, false);
				}
				break;
			}
			case 1: {
				AssetDetailView vw = this.target;
				if (vw.findViewById(R.id.introMoreText) != null) {
					vw.findViewById(R.id.introMoreText).setVisibility(View.GONE);
				}
				// Clearing the ellipsis and raising max lines to 100 lets the full description
				// from assetMeta replace the text that the description check cut short.
				vw.descriptionView.setEllipsize(null);
				vw.descriptionView.setMaxLines(100);
				vw.descriptionView.setText(vw.assetMeta.getDescription());
				break;
			}
			case 2: {
				AssetDetailView vw = this.target;
				// A visible preview layout only sets the flags and closes the top menu; otherwise
				// the preview is reset and the fallback is shown.
				if (vw.previewLayout.getVisibility() == View.VISIBLE) {
					vw.isPlaying = true;
					vw.isPreviewEnded = false;
					vw.assetMenuManager.closeTopMenu(true);
				} else {
					vw.resetPreview();
					vw.showVideoFallback();
				}
				break;
			}
			default: {
				AssetDetailView vw = this.target;
				// The order sets the layering: the player layout is raised first and the reserve
				// button after it, so the button sits above the video before playback seeks to 0.
				vw.assetMenuManager.showTopMenu();
				vw.isPreviewEnded = true;
				vw.previewLayout.setVisibility(View.GONE);
				vw.videoView.setVisibility(View.VISIBLE);
				vw.playerLayout.setVisibility(View.VISIBLE);
				vw.playerLayout.bringToFront();
				vw.reserveButton.bringToFront();
				vw.seekPreview(0, false);
				break;
			}
		}
	}
}
