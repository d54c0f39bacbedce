/*
 * Runnable posted to the detail view's handler that, depending on mode, either advances the
 * preview seek bar and time labels once a second or trims the description to its visible lines and
 * shows or hides the more link.
 */
package app.store.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import tw.com.jaltetix.r00.storeassetract.R;

public final class PlaybackProgressTask implements Runnable {
	public final int mode; // 0=updateSeekBar, other=checkDescription
	public final AssetDetailView target;

	public PlaybackProgressTask(AssetDetailView target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0: {
				AssetDetailView vw = this.target;
				if (vw.videoView == null || vw.seekBar == null) {
					break;
				}
				// The task reposts previewRunnable every second only while position is short of
				// duration, so reaching the end stops the update loop.
				if (vw.videoView.getCurrentPosition() < vw.videoView.getDuration()) {
					ProgressBar seekBar = vw.seekBar;
					int max = seekBar.getMax();
					// The product is widened to long before dividing so max times position cannot
					// overflow; for example max 1000, position 30000 ms and duration 120000 ms
					// give progress 250.
					seekBar.setProgress((int) ((long) max * vw.videoView.getCurrentPosition() / vw.videoView.getDuration()));
					vw.handler.postDelayed(vw.previewRunnable, 1000L);
					vw.totalTimeView.setText(AssetDetailView.formatTime(vw.videoView.getDuration()));
					vw.currentTimeView.setText(AssetDetailView.formatTime(vw.videoView.getCurrentPosition()));
				}
				break;
			}
			default: {
				// Cut the description to the visible lines and show the "more" link when it was cut
				AssetDetailView vw = this.target;
				TextView desc = vw.descriptionView;
				boolean hasMore = false;
				// Trimming happens only when the text fills all allowed lines; otherwise hasMore
				// stays false and the more link is hidden.
				if (desc.getLineCount() >= desc.getMaxLines()) {
					int i = 0;
					// previewPosition becomes the largest character count among the lines before
					// the last; it is never reset here, so it keeps the largest value seen across
					// runs.
					for (int maxLines = desc.getMaxLines(); i < maxLines - 1; ++i) {
						int lineLength = desc.getLayout().getLineEnd(i) - desc.getLayout().getLineStart(i);
						if (lineLength <= vw.previewPosition) {
							lineLength = vw.previewPosition;
						}
						vw.previewPosition = lineLength;
					}
					// Ellipsis start is an offset within the last visible line, so adding the end
					// offset of the line before it gives an index into the whole text.
					int ellipsisStart = desc.getLayout().getEllipsisStart(desc.getMaxLines() - 1);
					int ellipsisCount = desc.getLayout().getEllipsisCount(desc.getMaxLines() - 1);
					int lastLineStart = desc.getLayout().getLineEnd(desc.getMaxLines() - 2);
					// When the widest line is less than 10 characters longer than the kept part of
					// the last line, two more characters are cut; for example widest 30, ellipsis
					// at 25 and previous line ending at 120 cut the text at 143.
					if (ellipsisCount > 0 && vw.previewPosition - ellipsisStart < 10) {
						desc.setText(desc.getText().toString().substring(0, lastLineStart + ellipsisStart - 2));
						hasMore = true;
					} else if (ellipsisCount > 0) {
						desc.setText(desc.getText().toString().substring(0, lastLineStart + ellipsisStart));
						hasMore = true;
					}
				}
				if (vw.findViewById(R.id.introMoreText) != null) {
					vw.findViewById(R.id.introMoreText).setVisibility(hasMore ? View.VISIBLE : View.GONE);
				}
				break;
			}
		}
	}
}
