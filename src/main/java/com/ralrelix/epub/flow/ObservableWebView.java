package com.ralrelix.epub.flow;

import app.cache2.PageCache;
import app.reader.data.TaggedDelegate;
import app.reader4.EdgeCallback;
import app.reader4.FlowReaderActivity;
import app.reader4.ReaderWebHost;
import app.reader4.ViewportTask;
import tasks.ActivityTask;
import app.util.AppUtils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bumptech.glide.e_2;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.newepub.MultiTaskRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObservableWebView extends WebView implements ReaderWebHost,
		View.OnLongClickListener, View.OnTouchListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	public Asset asset;
	public AbstractDRMHelper drmHelper;
	public FlowReaderActivity host;
	public EdgeCallback edgeCallback;
	public GestureDetector gestureDetector;

	public boolean atTop = true,
					atBottom = false;

	public boolean horizontal;

	public float downY, downX;
	public int index,
				scrollRange;

	public boolean sizeKnown;
	public double pageWidth;
	public double pageHeight;

	public double scaleFactor;
	public int viewSize;

	public final String jsAssetName = e_2.c(6, "`kg~$a\u007f");
	public StringBuffer jsBuffer;
	public boolean firstPage = false;

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getIndex() {
		return index;
	}

	public final void loadChapter(final int ind) {
		index = ind;
		String href = (String) asset.getOpf().navItems.get(ind);

		try {
			href = URLDecoder.decode(href, com.bumptech.glide.e_2.c(3, "VPC+?"));
		} catch (UnsupportedEncodingException e) {
			e_2.c(385, "eg");
			e.toString();
		}

		int last_slash = href.lastIndexOf("/");
		String prefix;
		if (last_slash > -1) {
			prefix = href.substring(0, href.lastIndexOf("/") + 1);
		} else {
			prefix = "";
		}

		String cachePath = PageCache.basePath;
		if (cachePath != null) {
			String content = new String(drmHelper.convertData(cachePath, host.bookId + href).convertedBytes);

			pageWidth = 0.0D;
			pageHeight = 0.0D;
			sizeKnown = false;
			scaleFactor = 1.0D;

			host.runOnUiThread(new ViewportTask(this, 0));

			String viewportPattern = com.bumptech.glide.d_2.k(2223, "bues=>7`~}njtni<1j~mmnzx");
			Matcher matcher = Pattern.compile(viewportPattern).matcher(content);
			String viewportTag = "";
			if (matcher.find()) {
				viewportTag = matcher.group(0);
				sizeKnown = true;
			}

			String widthPattern;
			Matcher viewportMatcher;
			String widthAttr;
			Matcher widthMatcher;

			if (viewportTag.length() > 0) {
				widthPattern = com.bumptech.glide.d_2.k(32, "hdkdlq([[#$Wh&");
				viewportMatcher = Pattern.compile(widthPattern).matcher(content);
				if (viewportMatcher.find()) {
					widthAttr = viewportMatcher.group(0);
					widthMatcher = Pattern.compile(com.bumptech.glide.d_2.k(108, "\u0010)e")).matcher(widthAttr);
					if (widthMatcher.find()) {
						widthAttr = widthMatcher.group(0);

						try {
							pageWidth = Double.parseDouble(widthAttr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				widthPattern = com.bumptech.glide.d_2.k(22, "a~|mr5@N41\\e)");
				viewportMatcher = Pattern.compile(widthPattern).matcher(content);
				if (viewportMatcher.find()) {
					String heightString = viewportMatcher.group(0);
					widthMatcher = Pattern.compile(com.bumptech.glide.d_2.k(21, "Ir<")).matcher(heightString);
					if (widthMatcher.find()) {
						heightString = widthMatcher.group(0);

						try {
							pageHeight = Double.parseDouble(heightString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (pageWidth > 0.0D && pageHeight > 0.0D) {
				sizeKnown = true;

				host.runOnUiThread(new ViewportTask(this, 1));

				scaleFactor = viewSize / pageHeight;

				host.runOnUiThread(new ViewportTask(this, 2));
				String newMatch = viewportTag.replaceAll(com.bumptech.glide.d_2.k(611, " ++2\"&=widcdpys"), com.bumptech.glide.d_2.k(181, "vyyl|to!?vz)&*7y") + pageWidth + com.bumptech.glide.d_2.k(4, "(roc|a7") + pageHeight + "\"");
				content = content.replace(viewportTag, newMatch);
			}

			content = content.replace(com.bumptech.glide.e_2.c(29, "!jvtmg,:"), com.bumptech.glide.e_2.c(6, ":sa}fn21!{ye~v*"));
			String preTag = "";
			String postTag = "";
			int tagBegin = 0;
			if (content.contains(com.bumptech.glide.e_2.c(3, "?+mrjd7"))) {
				content = content.substring(0, content.indexOf(com.bumptech.glide.e_2.c(171, "7#ezb|/")) + 7);
				tagBegin = content.indexOf(com.bumptech.glide.e_2.c(4, "8*nbim4"));
				preTag = content.substring(0, tagBegin);
				postTag = "";
			}

			int headTagBegin = -1;
			if (content.contains(com.bumptech.glide.e_2.c(4, "8mcfl7"))) {
				headTagBegin = content.indexOf(com.bumptech.glide.e_2.c(477, "a6:!%|"));
			} else if (content.contains(com.bumptech.glide.e_2.c(5, "9NBIM4"))) {
				headTagBegin = content.indexOf(com.bumptech.glide.e_2.c(6, ":OMHN5"));
			}

			int bodyTagEnd = content.indexOf(com.bumptech.glide.e_2.c(1269, "iy57=#e"));
			StringBuilder builder = new StringBuilder();
			if (headTagBegin > -1) {
				builder.append(preTag);
				builder.append(getJsCode());
				builder.append(content.substring(tagBegin, bodyTagEnd));
				builder.append(postTag);
				builder.append(content.substring(bodyTagEnd));
			}

			String baseURL = com.bumptech.glide.e_2.c(4, "bljb2&%") + host.bookId.replace(asset.getDelegateUserId(), URLEncoder.encode(asset.getDelegateUserId())) + prefix;
			host.runOnUiThread(new MultiTaskRunnable(this, baseURL, builder, 2));
		}
	}

	private String getJsCode() {
		StringBuffer jsBuf = this.jsBuffer;
		if (jsBuf != null) {
			return jsBuf.toString();
		} else {
			jsBuffer = new StringBuffer();
			String jsHeader = com.bumptech.glide.e_2.c(104, "t:)9%=:qZ");
			String jsFooter = com.bumptech.glide.e_2.c(5, "\u000f:({jxb|y0");
			String jsAsset = this.jsAssetName;
			InputStream is = null;

			try {
				jsBuffer.append(jsHeader);
				is = getResources().getAssets().open(jsAsset);
				StringBuilder sb = new StringBuilder();
				while (is.available()>0) {
					byte[] buffer = new byte[10000];
					int bytesRead = is.read(buffer);
					if (bytesRead == -1) {
						break;
					}

					sb.append(new String(buffer, 0, bytesRead));
				}
				String jsEncodeStr = sb.toString();
				String decodeJS = new String(AppUtils.decryptAes(jsEncodeStr.getBytes()));
				jsBuffer.append(decodeJS);
				jsBuffer.append(jsFooter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String jsCode = jsBuffer.toString();
			return jsCode;
		}
	}

	public final void refreshScrollState() {
		if (horizontal) {
			scrollRange = computeHorizontalScrollRange();
		} else {
			scrollRange = computeVerticalScrollRange();
		}

		if (horizontal) {
			host.runOnUiThread(new ViewportTask(this, 3));
		} else if (index < host.currentPosition) {
			host.runOnUiThread(new ViewportTask(this, 4));
		}

		if (index == 0 && firstPage) {
			atBottom = true;
		}

		host.runOnUiThread(new ActivityTask(host, index, 6));
	}

	@Override
	public final int computeVerticalScrollRange() {
		int res = super.computeVerticalScrollRange();
		return host.fixedLayout && pageWidth != 0.0D
				? (int) (new BigDecimal(pageWidth * scaleFactor)).setScale(0, 4).doubleValue()
				: res;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			if (horizontal) {
				ev.setLocation(ev.getX(), 0.0F);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final boolean onLongClick(View view) {
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final void onScrollChanged(int left, int top, int oldLeft, int oldTop)
	{
		super.onScrollChanged(left, top, oldLeft, oldTop);

		this.atBottom = (computeVerticalScrollRange() - getScrollY() == getHeight());
		this.atTop = (getScrollY() == 0);
		if (this.horizontal)
		{
			this.atTop = (computeHorizontalScrollRange() - getScrollX() == getWidth());

			this.atBottom = (getScrollX() == 0);
		}
		if ((this.host.fixedLayout) && (!this.horizontal))
		{
			if (oldLeft < left) {
				scrollBy(-100, 0);
			}
			int maxScroll = computeVerticalScrollRange() - getHeight();
			if (getScrollY() > maxScroll)
			{
				// synthetic down/up pair stops any ongoing fling before clamping
				long now = SystemClock.uptimeMillis();
				onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis() + 100L, 0, 0.0F, 0.0F, 0));
				onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis() + 100L, 1, 0.0F, 0.0F, 0));
				scrollTo(0, maxScroll);
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		FlowReaderActivity activity = host;
		if (activity != null && !activity.isFinishing()) {
			if (host.topBar != null) {
				if (host.topBar.isShown()) {
					host.hideToolBar(host.topBar);
				} else {
					host.showToolBar(host.topBar);
				}
			}
		}
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				downX = event.getX();
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_UP:
				if (horizontal) {
					if (downX - event.getX() > 30.0F) {
						if ((atTop || getWidth() == scrollRange) && edgeCallback != null) {
							downX = 0.0F;
							FlowReaderActivity activity = (FlowReaderActivity) ((TaggedDelegate) edgeCallback).payload;
							activity.pager.setCurrentItem(activity.toPagerIndex(index - 1), true);
							return false;
						}
					} else if (event.getX() - downX > 30.0F) {
						if ((atBottom || getWidth() == scrollRange) && edgeCallback != null) {
							downX = 0.0F;
							FlowReaderActivity activity = (FlowReaderActivity) ((TaggedDelegate) edgeCallback).payload;
							activity.pager.setCurrentItem(activity.toPagerIndex(index + 1), true);
						}
					}
				} else {
					int height;
					if (sizeKnown) {
						height = getLayoutParams().height;
					} else {
						height = getHeight();
					}

					if (downY - event.getY() > 30.0F) {
						if ((atBottom || height == scrollRange) && edgeCallback != null) {
							downY = 0.0F;
							FlowReaderActivity activity = (FlowReaderActivity) ((TaggedDelegate) edgeCallback).payload;
							activity.pager.setCurrentItem(activity.toPagerIndex(index + 1), true);
							return false;
						}
					} else if (event.getY() - downY > 30.0F) {
						if ((atTop || height == scrollRange) && edgeCallback != null) {
							downY = 0.0F;
							FlowReaderActivity activity = (FlowReaderActivity) ((TaggedDelegate) edgeCallback).payload;
							activity.pager.setCurrentItem(activity.toPagerIndex(index - 1), true);
						}
					}
				}
				break;
			default:
				break;
		}

		return false;
	}

	public void setOnEdgeCallback(EdgeCallback callback) {
		edgeCallback = callback;
	}
}
