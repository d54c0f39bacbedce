/*
 * Turns the base class's asset list into grid cells. onBindViewHolder writes the title and
 * position tags, sizes the cover from its aspect ratio and loads the cover file. It then picks a
 * branch by item class, readability and per-format download status. Position tags on the views let
 * the shared base-class listeners find the tapped item. sectionOffsets, set by updateAssets, lets
 * onItemUpdated turn a data index into an adapter position that skips section rows. The handler
 * and the activity's completedDownloadTimes map are shared across binds to show a short
 * completed-download flash once, and refreshView cancels any hide still pending.
 */
package app.zalnetor;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import androidx.recyclerview.widget.RecyclerView;

import app.zalnetor.ui2.AssetListAdapter;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.ReserveAsset;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import util.IoUtils;

/**
 * Grid adapter that binds owned assets and reservations to BoxItemDetailHolder rows. Binding a
 * completed download casts the context to ZalneTorActivity.
 */
public final class ZalneTorAdapter extends AssetListAdapter {
	/**
	 * Each content kind has a sticker and a tag drawable: the tag is used when the days counter is
	 * visible, the sticker otherwise.
	 */
	public final Drawable audioSticker;
	public final Drawable audioTag;
	public final Drawable epubSticker;
	public final Drawable mediaSticker;
	public final Drawable epubTag;
	public final Drawable mediaTag;
	public final Drawable pdfSticker;
	public final Drawable jpgSticker;
	public final Drawable pdfTag;
	public final Drawable jpgTag;
	/**
	 * Runs the delayed HideDownloadedRunnable posts; refreshView clears its queue.
	 */
	public final Handler handler = new Handler();
	public final com.bumptech.glide.RequestManager glideManager;
	/**
	 * Dimension values cast to whole pixels; onBindViewHolder uses them to work out the wrap
	 * height.
	 */
	public final int itemWidth;
	public final int itemHeight;
	/**
	 * Sizes of consecutive sections in data order. onItemUpdated skips zero-size entries, and when
	 * this is null it notifies i + 1.
	 */
	public List sectionOffsets;

	public ZalneTorAdapter(Context context, com.bumptech.glide.RequestManager glideManager) {
		super(context);
		this.glideManager = glideManager;
		this.itemWidth = (int) this.context.getResources().getDimension(R.dimen.asset_box_item_width);
		this.itemHeight = (int) this.context.getResources().getDimension(R.dimen.asset_box_item_height);
		this.epubSticker = context.getResources().getDrawable(R.drawable.bs_asset_epub_sticker);
		this.epubTag = context.getResources().getDrawable(R.drawable.bs_day_tag_epub);
		this.mediaSticker = context.getResources().getDrawable(R.drawable.bs_asset_media_sticker);
		this.mediaTag = context.getResources().getDrawable(R.drawable.bs_day_tag_media);
		this.pdfSticker = context.getResources().getDrawable(R.drawable.bs_asset_pdf_sticker);
		this.pdfTag = context.getResources().getDrawable(R.drawable.bs_day_tag_pdf);
		this.jpgSticker = context.getResources().getDrawable(R.drawable.bs_asset_jpg_sticker);
		this.jpgTag = context.getResources().getDrawable(R.drawable.bs_day_tag_jpg);
		this.audioSticker = context.getResources().getDrawable(R.drawable.bs_asset_audio_sticker);
		this.audioTag = context.getResources().getDrawable(R.drawable.bs_day_tag_audio);
	}

	/**
	 * The positive button opens the asset through AlertClickListener type 0, which checks the
	 * network first; cancel uses DialogDismissListener type 0, which dismisses.
	 */
	public static void showPlayDialog(ZalneTorAdapter adapter, Asset asset) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.context);
		builder.setTitle(R.string.audiobook_alert_title);
		builder.setMessage(R.string.audiobook_alert_message);
		builder.setPositiveButton(R.string.audiobook_alert_play,
				new AlertClickListener(adapter, asset, 0));
		builder.setNegativeButton(R.string.common_cancel, new DialogDismissListener(0));
		builder.show();
	}

	@Override
	public final void refreshView() {
		Handler handler = this.handler;
		if (handler != null) {
			// Drops every pending runnable, so hide tasks queued by earlier binds do not fire
			// after a refresh.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public final void onItemUpdated(int i, Asset asset) {
		// Replaces the item, then works out which adapter row shows it.
		this.assets.set(i, asset);
		int i2 = i + 1;
		int i3 = 0;
		List list = this.sectionOffsets;
		if (list != null) {
			Iterator it = list.iterator();
			int i4 = 0;
			while (true) {
				if (!it.hasNext()) {
					break;
				}
				Integer num = (Integer) it.next();
				// For each non-empty section the item lies past, i3 grows by its size and two
				// extra rows are counted; the loop stops at the first non-empty section that holds
				// the item. Example: offsets [3, 0, 4] and i = 4 give i2 = 5. The 3 is passed (i3
				// = 3, i4 = 2), the 0 is skipped, and 5 > 7 fails, so row 5 + 2 + 1 = 8 is
				// notified.
				if (i2 > i3 + num.intValue() && num.intValue() != 0) {
					i3 = num.intValue() + i3;
					i4 += 2;
				} else if (num.intValue() != 0) {
					break;
				}
			}
			i2 = i2 + i4 + 1;
		}
		notifyItemChanged(i2);
	}

	@Override
	public final void updateAssets(ArrayList arrayList) {
		// Stores only the section sizes used by onItemUpdated; the asset list itself is not
		// changed here.
		this.sectionOffsets = arrayList;
	}

	@Override
	public final int getItemCount() {
		return this.assets.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new BoxItemDetailHolder(
				LayoutInflater.from(this.context).inflate(R.layout.asset_box_item, viewGroup, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		BoxItemDetailHolder boxItemDetailHolder = (BoxItemDetailHolder) viewHolder;
		AssetBase asset = (AssetBase) this.assets.get(i);
		boxItemDetailHolder.infoText.setText(asset.getTitle());
		// Every clickable view carries the position under asset_cover_tag, so the shared listeners
		// can look up the tapped item.
		boxItemDetailHolder.infoText.setTag(R.id.asset_cover_tag, Integer.valueOf(i));
		boxItemDetailHolder.cover.setTag(R.id.asset_cover_tag, Integer.valueOf(i));
		boxItemDetailHolder.cover.setContentDescription(asset.getTitle());
		boxItemDetailHolder.position = i;
		boxItemDetailHolder.moreArea.setTag(R.id.asset_cover_tag, Integer.valueOf(i));
		boxItemDetailHolder.downloadLayout.setTag(R.id.asset_cover_tag, Integer.valueOf(i));
		// Accessibility label for the menu button: the title followed by the menu description
		// string.
		String string = asset.getTitle() + this.context.getString(R.string.box_desc_asset_menu);
		boxItemDetailHolder.more.setContentDescription(string);
		boxItemDetailHolder.moreArea.setContentDescription(string);
		try {
			// Cover height per unit of width. i2 is the height at itemWidth and i3 the height at
			// the selectedIndex width, and the wrap grows by their difference. Example: ratio 1.5,
			// itemWidth 100 and selectedIndex 120 give i2 150, i3 180 and a wrap height of
			// itemHeight + 30.
			double coverSizeH = asset.getCoverSizeH() * 1.0d / asset.getCoverSizeW();
			int i2 = (int) (this.itemWidth * coverSizeH);
			int i3 = (int) (this.selectedIndex * coverSizeH);
			boxItemDetailHolder.cardView.getLayoutParams().width = this.selectedIndex;
			boxItemDetailHolder.cover.getLayoutParams().height = i3;
			boxItemDetailHolder.wrap.getLayoutParams().height = ((i3 - i2) + this.itemHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path uses the first format's mimetype, so every item bound here must have at least
		// one format.
		String str =
				AppConfig.appFolderPath +
						asset.getVendor()
						+ "/" +
						asset.getDelegateUserId()
						+ "/" +
						IoUtils.appendMimeSuffix(asset.getId(),
								((Format) asset.getFormats().get(0)).getMimetype()) +
						"/JALTETIX/Cover/000.jpg";
		java.io.File file = new java.io.File(str);
		if (file.exists()) {
			com.bumptech.glide.RequestManager glideManager = this.glideManager;
			glideManager.asDrawable().load(file).dontAnimate().into(boxItemDetailHolder.cover);
		} else {
			// Clearing matters for recycled holders, which would otherwise keep the previous
			// item's cover.
			this.glideManager.clear(boxItemDetailHolder.cover);
		}
		// Assets take the full branch below; any other item is bound as a ReserveAsset after it.
		boolean z = asset instanceof Asset;
		if (z) {
			boxItemDetailHolder.reserveLayout.setVisibility(View.GONE);
			Asset asset2 = (Asset) asset;
			boolean z2 = false;
			if (asset2.getFormats() != null && !asset2.getFormats().isEmpty()) {
				String mimetype = ((Format) asset2.getFormats().get(0)).getMimetype();
				// z2 marks items whose first mimetype contains lpf+zip. They get play-dialog
				// listeners, streaming in place of download, and the audio sticker.
				z2 = mimetype != null && mimetype.contains("lpf+zip");
			}
			// Unreadable items are shown in greyscale (saturation 0) and react to taps only
			// through onDownloadListener; the menu, download and progress views are hidden.
			if (ReadableType.READABLE != asset2.getStatus()) {
				boxItemDetailHolder.days.setVisibility(View.GONE);
				boxItemDetailHolder.daysTitle.setVisibility(View.GONE);
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0.0f);
				boxItemDetailHolder.cover
						.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				boxItemDetailHolder.cover.setOnClickListener(this.onDownloadListener);
				boxItemDetailHolder.infoText.setOnClickListener(this.onDownloadListener);
				boxItemDetailHolder.moreArea.setVisibility(View.GONE);
				boxItemDetailHolder.more.setVisibility(View.GONE);
				boxItemDetailHolder.downloadLayout.setVisibility(View.GONE);
				boxItemDetailHolder.downloadProgress
						.setVisibility(View.GONE);
				boxItemDetailHolder.moreDivider.setVisibility(View.INVISIBLE);
				boxItemDetailHolder.readingProgress.setVisibility(View.INVISIBLE);
			} else {
				if (!AppConfig.freeEdition.equals(asset2.getVendor())) {
					long expireDate = asset2.getExpireDate();
					// expireDate is in seconds. date2 is 23:59:59 local time on the expiry day,
					// and the integer division truncates toward zero to whole days left. Example:
					// expiry tomorrow and now 10:00 today give about 37.99 hours, so 1, which
					// becomes 2 after the increment below.
					Date date = new Date(expireDate * 1000);
					Date date2 =
							new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59);
					Date date3 = new Date();
					int time = (int) ((date2.getTime() - date3.getTime()) / 86400000);
					if (!asset2.getVendor().equals("ntl-ebookftp") &&
							!asset2.getVendor().equals("ncl-eps")) {
						// The two listed vendors show the plain count; every other vendor adds one
						// day.
						time++;
					}
					boxItemDetailHolder.days.setVisibility(View.VISIBLE);
					boxItemDetailHolder.daysTitle.setVisibility(View.VISIBLE);
					// Counts above 30 show as 30+. Exactly 1 uses the limit color, any other value
					// below 10000 uses the normal color, and 10000 or more hides the counter.
					boxItemDetailHolder.days.setText(time > 30 ? "30+" : String.valueOf(time));
					if (time == 1) {
						boxItemDetailHolder.days.setTextColor(this.context.getResources()
								.getColor(R.color.box_item_day_limit));
						boxItemDetailHolder.daysTitle.setTextColor(this.context.getResources()
								.getColor(R.color.box_item_day_limit));
					} else if (time < 10000) {
						boxItemDetailHolder.days.setTextColor(
								this.context.getResources().getColor(R.color.box_item_day));
						boxItemDetailHolder.daysTitle.setTextColor(
								this.context.getResources().getColor(R.color.box_item_day));
					} else {
						boxItemDetailHolder.days.setVisibility(View.GONE);
						boxItemDetailHolder.daysTitle.setVisibility(View.GONE);
					}
				} else {
					// Free-edition items have no days counter.
					boxItemDetailHolder.days.setVisibility(View.GONE);
					boxItemDetailHolder.daysTitle.setVisibility(View.GONE);
				}
				// Removes the greyscale a recycled holder may still carry from an unreadable item.
				boxItemDetailHolder.cover.clearColorFilter();
				if (z2) {
					boxItemDetailHolder.cover.setOnClickListener(
							new AssetClickListener(this, asset2));
					boxItemDetailHolder.infoText.setOnClickListener(
							new AssetPlayClickListener(this, asset2));
				} else {
					boxItemDetailHolder.cover.setOnClickListener(this.onReadListener);
					boxItemDetailHolder.infoText.setOnClickListener(this.onReadListener);
				}
				boxItemDetailHolder.moreArea.setOnClickListener(this.onOpenListener);
				boxItemDetailHolder.moreArea.setVisibility(View.VISIBLE);
				boxItemDetailHolder.more.setVisibility(View.VISIBLE);
				boxItemDetailHolder.downloadLayout.setVisibility(View.VISIBLE);
				boxItemDetailHolder.downloadProgress.setVisibility(View.VISIBLE);
				boxItemDetailHolder.moreDivider.setVisibility(View.VISIBLE);
				Format format = (Format) asset2.getFormats().get(0);
				// The 100L makes the multiply long, so large counts do not overflow int, and a
				// zero total gives 0. Example: 37 of 120 gives 3700 / 120 = 30.
				int totalItemOrSize = format.getTotalItemOrSize() != 0 ?
						(int) (format.getDownloadedItem() * 100L / format.getTotalItemOrSize()) :
						0;
				boxItemDetailHolder.downloadProgress.setProgress(totalItemOrSize);
				boxItemDetailHolder.downloadProgress
						.getProgressDrawable()
						.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
				String nonepubFormatString = asset2.getNonepubFormatString();
				// The five status blocks below are separate ifs run in order, and each tests both
				// the non-EPUB and the EPUB format. When the two formats match different states,
				// the later block's settings win.
				DownloadStatus downloadStatus = DownloadStatus.COMPLETED;
				if ((nonepubFormatString != null &&
						asset2.getNonepubDownloadStatus() == downloadStatus) ||
						(asset2.getEpubFormatString() != null && asset2.getEpubDownloadStatus() ==
								downloadStatus)) {
					// completedDownloadTimes maps serialId_mimetype to the time a download
					// finished. Within one second of that time, the cell flashes the complete
					// state, fades it over 1300 ms and hides it after 1000 ms; otherwise the
					// layout is hidden at once.
					HashMap hashMap =
							((ZalneTorActivity) this.context).completedDownloadTimes;
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(asset2.getSerialId());
					stringBuilder.append("_");
					stringBuilder.append(format.getMimetype());
					String sb = stringBuilder.toString();
					Long l = (Long) hashMap.get(sb);
					if (l == null ||
							System.currentTimeMillis() - l.longValue() >= 1000) {
						boxItemDetailHolder.downloadLayout.setVisibility(View.INVISIBLE);
					} else {
						boxItemDetailHolder.downloadLayout.setVisibility(View.VISIBLE);
						boxItemDetailHolder.downloadLayout
								.setOnClickListener(null);
						boxItemDetailHolder.downloadText
								.setText(R.string.asset_load_status_complete);
						boxItemDetailHolder.downloadIcon
								.setImageResource(R.drawable.bs_asset_download_completed);
						AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
						alphaAnimation.setDuration(1300);
						boxItemDetailHolder.downloadLayout.startAnimation(alphaAnimation);
						this.handler
								.postDelayed(new HideDownloadedRunnable(
										boxItemDetailHolder), 1000);
					}
					// Removing the entry means the flash shows on one bind only.
					if (l != null) {
						((ZalneTorActivity) this.context).completedDownloadTimes.remove(sb);
					}
					boxItemDetailHolder.downloadProgress.setVisibility(View.GONE);
				}
				DownloadStatus downloadStatus2 = DownloadStatus.UN_DOWNLOAD;
				if ((asset2.getNonepubFormatString() != null &&
						asset2.getNonepubDownloadStatus() == downloadStatus2) ||
						(asset2.getEpubFormatString() != null && asset2.getEpubDownloadStatus() ==
								downloadStatus2)) {
					boxItemDetailHolder.downloadLayout.setVisibility(View.VISIBLE);
					// Not-yet-downloaded z2 items offer streaming through the play dialog; other
					// items offer download through onRemoveListener.
					if (z2) {
						boxItemDetailHolder.downloadLayout
								.setOnClickListener(new AssetStreamClickListener(
										this, asset2));
						boxItemDetailHolder.downloadText
								.setText(R.string.asset_load_status_streaming);
						boxItemDetailHolder.downloadIcon
								.setImageResource(R.drawable.ic_play_audio);
					} else {
						boxItemDetailHolder.downloadLayout
								.setOnClickListener(this.onRemoveListener);
						boxItemDetailHolder.downloadText
								.setText(R.string.asset_load_status_download);
						boxItemDetailHolder.downloadIcon
								.setImageResource(R.drawable.bs_asset_download);
					}
					boxItemDetailHolder.downloadProgress.setVisibility(View.GONE);
				}
				DownloadStatus downloadStatus3 = DownloadStatus.WAIT_DOWNLOAD;
				if ((asset2.getNonepubFormatString() != null &&
						asset2.getNonepubDownloadStatus() == downloadStatus3) ||
						(asset2.getEpubFormatString() != null && asset2.getEpubDownloadStatus() ==
								downloadStatus3)) {
					boxItemDetailHolder.downloadLayout.setVisibility(View.VISIBLE);
					// Waiting and downloading both route the layout to onDetailListener and show
					// the stop icon.
					boxItemDetailHolder.downloadLayout.setOnClickListener(this.onDetailListener);
					boxItemDetailHolder.downloadText
							.setText(R.string.asset_load_status_waiting);
					boxItemDetailHolder.downloadIcon
							.setImageResource(R.drawable.bs_asset_stop);
					boxItemDetailHolder.downloadProgress.setVisibility(View.VISIBLE);
				}
				DownloadStatus downloadStatus4 = DownloadStatus.DOWNLOADING;
				if ((asset2.getNonepubFormatString() != null &&
						asset2.getNonepubDownloadStatus() == downloadStatus4) ||
						(asset2.getEpubFormatString() != null && asset2.getEpubDownloadStatus() ==
								downloadStatus4)) {
					boxItemDetailHolder.downloadLayout.setVisibility(View.VISIBLE);
					boxItemDetailHolder.downloadLayout.setOnClickListener(this.onDetailListener);
					// never show a lower percentage than the one already displayed
					String charSequence = boxItemDetailHolder.downloadText.getText().toString();
					// The tag holds the asset id the text was written for, so a percentage left on
					// a recycled holder by another asset is ignored. Unparsable text falls back to
					// the computed value. Example: shown text 45 % with 40 computed keeps 45 %.
					if (charSequence.contains("%") && String.valueOf(asset2.getId())
							.equals(boxItemDetailHolder.downloadText.getTag())) {
						try {
							int parseInt = Integer
									.parseInt(charSequence.replace("%", "").trim());
							if (parseInt > totalItemOrSize) {
								totalItemOrSize = parseInt;
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					StringBuilder stringBuilder2 = new StringBuilder();
					stringBuilder2.append(String.valueOf(totalItemOrSize));
					stringBuilder2.append(" %");
					boxItemDetailHolder.downloadText
							.setText(stringBuilder2.toString());
					// Tags the text with this asset's id for the comparison on the next bind.
					boxItemDetailHolder.downloadText.setTag(String.valueOf(asset2.getId()));
					boxItemDetailHolder.downloadIcon.setImageResource(R.drawable.bs_asset_stop);
					boxItemDetailHolder.downloadProgress.setVisibility(View.VISIBLE);
				}
				if ((asset2.getNonepubFormatString() != null &&
						asset2.getNonepubDownloadStatus() == DownloadStatus.PAUSE_DOWNLOAD) ||
						(asset2.getEpubFormatString() != null && asset2.getEpubDownloadStatus() ==
								DownloadStatus.PAUSE_DOWNLOAD)) {
					boxItemDetailHolder.downloadLayout.setVisibility(View.VISIBLE);
					// Paused downloads use onSortListener and the download icon, and keep the bar
					// visible.
					boxItemDetailHolder.downloadLayout.setOnClickListener(this.onSortListener);
					boxItemDetailHolder.downloadText.setText(
							R.string.asset_load_status_download_pause);
					boxItemDetailHolder.downloadIcon
							.setImageResource(R.drawable.bs_asset_download);
					boxItemDetailHolder.downloadProgress.setVisibility(View.VISIBLE);
				}
				ReadingProgress readingProgress = asset2.getReadingProgress();
				// Resets both views first; when the reading bar is shown the divider is hidden, so
				// the two swap.
				boxItemDetailHolder.readingProgress.setVisibility(View.INVISIBLE);
				boxItemDetailHolder.moreDivider.setVisibility(View.VISIBLE);
				if (readingProgress != null) {
					// Scaled by 100 and truncated, so 0.456 becomes 45; the bar shows only above
					// 0.
					int i4 = (int) (readingProgress.progress * 100.0f);
					if (i4 > 0) {
						// The color depends on vendor: "ralrelix", the free edition, or anything
						// else.
						int color = "ralrelix".equals(asset2.getVendor()) ?
								this.context.getResources().getColor(R.color.water_melon) :
								AppConfig.freeEdition.equals(asset2.getVendor()) ? this
										.context.getResources().getColor(R.color.indicator_free) :
										this.context.getResources()
												.getColor(R.color.indicator_borrowed);
						boxItemDetailHolder.readingProgress.getProgressDrawable()
								.setColorFilter(color, PorterDuff.Mode.SRC_IN);
						boxItemDetailHolder.readingProgress.setProgress(i4);
						boxItemDetailHolder.readingProgress.setVisibility(View.VISIBLE);
						boxItemDetailHolder.moreDivider.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Sticker choice runs in order: z2, then video type, then EPUB. A non-EPUB format
			// string containing phej gets the pdf pair and any other non-EPUB gets the jpg pair;
			// otherwise there is no sticker. Unreadable items have the days counter hidden, so
			// they get the sticker variant.
			if (z2) {
				boxItemDetailHolder.sticker.setBackgroundDrawable(
						boxItemDetailHolder.days.getVisibility() == View.VISIBLE ?
								this.audioTag : this.audioSticker);
			} else if ("video".equals(asset2.getType())) {
				boxItemDetailHolder.sticker.setBackgroundDrawable(
						boxItemDetailHolder.days.getVisibility() == View.VISIBLE ?
								this.mediaTag : this.mediaSticker);
			} else if (asset2.getEpubFormatString() != null) {
				boxItemDetailHolder.sticker.setBackgroundDrawable(
						boxItemDetailHolder.days.getVisibility() == View.VISIBLE ?
								this.epubTag : this.epubSticker);
			} else if (asset2.getNonepubFormatString() != null) {
				if (asset2.getNonepubFormatString().contains("phej")) {
					boxItemDetailHolder.sticker.setBackgroundDrawable(
							boxItemDetailHolder.days.getVisibility() == View.VISIBLE ?
									this.pdfTag : this.pdfSticker);
				} else {
					boxItemDetailHolder.sticker.setBackgroundDrawable(
							boxItemDetailHolder.days.getVisibility() == View.VISIBLE ?
									this.jpgTag : this.jpgSticker);
				}
			} else {
				boxItemDetailHolder.sticker.setBackgroundDrawable(null);
			}
		}
		if (z) {
			return;
		}
		// Resets every view the Asset branch may have changed, since this holder may have shown an
		// asset before.
		ReserveAsset reserveAsset = (ReserveAsset) asset;
		boxItemDetailHolder.days.setVisibility(View.GONE);
		boxItemDetailHolder.daysTitle.setVisibility(View.GONE);
		boxItemDetailHolder.sticker.setBackgroundDrawable(null);
		boxItemDetailHolder.downloadLayout.setVisibility(View.GONE);
		boxItemDetailHolder.downloadLayout.setOnClickListener(null);
		boxItemDetailHolder.downloadProgress.setVisibility(View.GONE);
		boxItemDetailHolder.readingProgress.setVisibility(View.INVISIBLE);
		boxItemDetailHolder.cover.clearColorFilter();
		// Every tap on a reservation goes to onFilterListener.
		boxItemDetailHolder.cover.setOnClickListener(this.onFilterListener);
		boxItemDetailHolder.infoText.setOnClickListener(this.onFilterListener);
		boxItemDetailHolder.moreArea.setOnClickListener(this.onFilterListener);
		boxItemDetailHolder.moreArea.setVisibility(View.VISIBLE);
		boxItemDetailHolder.moreArea.setTag(R.id.asset_cover_tag, Integer.valueOf(i));
		boxItemDetailHolder.reserveLayout.setVisibility(View.VISIBLE);
		// The reservation's priority is shown as plain number text.
		boxItemDetailHolder.reserveText.setText(String.valueOf(reserveAsset.getPriority()));
	}
}
