/*
 * Shows one EPUB spine document at a time in a WebView with the reader scripts added, handles
 * paging and taps, and stores highlight annotations in a SQLite database. init links the activity,
 * asset and DRM helper, turns on JavaScript and registers a JsBridge whose callback is this view,
 * so page events come back through the ReaderCallback methods. loadPage reads and decrypts a
 * document, may convert Chinese script, scales the first image and places the decrypted asset
 * scripts into the markup before handing it to a WebDataLoadTask. updatePage and
 * refreshAnnotations keep the current PageItem and send the stored annotations back to the page as
 * JSON. Most UI effects are WebActionTask instances with numeric codes, run through the activity's
 * runOnUiThread.
 */
package com.ralrelix.newepub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.epub.domain.EpubAnnoJSData;
import com.ralrelix.epub.domain.EpubElementInfo;
import com.ralrelix.epub.domain.EpubMedia;
import com.ralrelix.frontepub.DelayedViewTask;
import com.ralrelix.frontepub.DispatchRunnable;

import reader.bridge.JsBridge;
import reader.bridge.ReaderCallback;
import app.cache2.PageCache;
import app.storage.SyncDatabase;
import app.util.AppUtils;
import com.github.houbb.opencc4j.util.ZhConverterUtil;
import util.StringUtils;
import database.DatabaseProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.TypeFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteConstraintException;
import org.sqlite.database.sqlite.SQLiteDatabase;

public class NewBTWebView extends WebView implements View.OnLongClickListener, View.OnTouchListener, ReaderCallback {
	public String activeClass;
	public String activeMediaId;
	public String[] rawSpineNames;
	public String[] rawPageNames;
	/**
	 * Page size in CSS pixels: the screen size in device pixels divided by densityDpi, set by
	 * setScreenHeight and setScreenWidth.
	 */
	public int pageHeight;
	public int pageWidth;
	public Handler scrollHandler;
	public Handler touchHandler;
	/**
	 * Screen size in device pixels, used by scaleImages to fit the first image.
	 */
	public double screenHeight;
	public double screenWidth;
	public float densityDpi;
	public float pageOffset;
	/**
	 * Position of the last ACTION_DOWN. onTouch uses it to detect a tap, and
	 * calcAnnotationPosition uses it to place the first selection box.
	 */
	public float touchDownX, touchDownY;
	public Handler pageHandler;
	public NewEpubListener pagenationListener;
	/**
	 * The current page. Its itemIndex selects the spine item id for annotation queries, so most
	 * annotation methods need it to be non-null.
	 */
	public PageItem pageObject;
	public int spineIndex;
	/**
	 * Non-null only while getJsCode runs, because appendAssetScript appends to it.
	 */
	public StringBuffer scriptBuffer;
	/**
	 * Built by loadPage. It stays empty when neither head marker is found in the document.
	 */
	public StringBuffer jsBuffer;

	/**
	 * Asset paths of the six scripts that getJsCode decrypts and joins in a fixed order.
	 */
	public final String jsFileHead = com.bumptech.glide.e_2.c(6, "");

	public final String jsFileMain = com.bumptech.glide.e_2.c(369, "");

	public final String jsFileUtil = com.bumptech.glide.e_2.c(33, "");

	public final String jsFileStyle = com.bumptech.glide.e_2.c(27, "");

	public final String jsFileTail = com.bumptech.glide.e_2.c(5, "");

	public final String jsFileExtra = com.bumptech.glide.e_2.c(6, "");

	public AbstractDRMHelper drmHelper;
	/**
	 * Fit ratio from scaleImages, rounded to two decimals. loadPage resets it to 1 for each
	 * document.
	 */
	public double scaleFactor;
	public double imageWidth;
	public double imageHeight;
	public boolean loading = false;
	/**
	 * Selects the axis for all page arithmetic: y and pageHeight when true, x and pageWidth
	 * otherwise.
	 */
	public boolean verticalMode;
	/**
	 * Taken from the activity in init. When true, the page index is forced to 1 and onTouch
	 * ignores taps.
	 */
	public boolean fixedLayout;
	/**
	 * Selection box in device pixels, set once by calcAnnotationPosition and cleared by
	 * onLongClick together with annotationBounds.
	 */
	public Rect selectionRect;
	/**
	 * Union of the first set of selection rectangles. It is the reference that later selections
	 * are measured against.
	 */
	public Rect annotationBounds;
	public boolean annotationRequested = false;
	/**
	 * When true, showAnnotationPanel returns without doing anything.
	 */
	public boolean annotationSuppressed = false;
	public boolean toolbarToggleSkipped = false;
	public NewEpubActivity activity;
	/**
	 * init sets this to the same activity as the activity field.
	 */
	public NewEpubActivity hostActivity;
	public boolean hasDimensions = false;
	public Asset asset;
	public String serialId;
	/**
	 * When false, calcPageIndex returns 1 whatever the offset.
	 */
	public boolean pagingEnabled = true;
	public View overlayView;
	public View footerView;
	public View contentView;
	public View headerView;
	public String bridgeName;
    /**
     * Cleared by refreshAnnotations whenever the activity has a media overlay map.
     */
    public List mediaDataList;

	public NewBTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Returns the raw list as List<EpubMedia> without checking its elements.
     */
    public List<EpubMedia> getMediaDataList() {
        return mediaDataList;
    }
	
	public PageItem getPageObject() {
		return pageObject;
	}

	/**
	 * Builds each script as prefix, decrypted asset and suffix, in the order main, head, util,
	 * style, tail, extra. The shared buffer is set to null afterwards, so appendAssetScript only
	 * works during this call.
	 */
	private String getJsCode() {
		scriptBuffer = new StringBuffer();
		appendAssetScript(com.bumptech.glide.d_2.k(153, ""), com.bumptech.glide.d_2.k(943, ""), jsFileMain);
		appendAssetScript(com.bumptech.glide.d_2.k(45, ""), com.bumptech.glide.d_2.k(1595, ""), jsFileHead);
		appendAssetScript(com.bumptech.glide.d_2.k(32, ""), com.bumptech.glide.d_2.k(52, ""), jsFileUtil);
		appendAssetScript(com.bumptech.glide.d_2.k(185, ""), com.bumptech.glide.d_2.k(1239, ""), jsFileStyle);
		appendAssetScript(com.bumptech.glide.d_2.k(148, ""), com.bumptech.glide.d_2.k(-20, ""), jsFileTail);
		appendAssetScript(com.bumptech.glide.d_2.k(55, ""), com.bumptech.glide.d_2.k(122, ""), jsFileExtra);
		String jsCode = scriptBuffer.toString();
		scriptBuffer = null;
		return jsCode;
	}

	/**
	 * If opening, reading or decrypting fails, the prefix has already been appended but the
	 * content and suffix are not. The exception is printed and the stream is still closed.
	 */
	public final void appendAssetScript(String prefix, String suffix, String assetPath) {
		InputStream jsStream = null;
		try {
			scriptBuffer.append(prefix);
			jsStream = getResources().getAssets().open(assetPath);
			StringBuilder jsContentBuilder = new StringBuilder();
			// Reads in chunks of up to 10000 bytes while available() reports data, and turns each
			// chunk into text with the platform charset.
			while (jsStream.available() > 0) {
				byte[] buf = new byte[10000];
				int readLen = jsStream.read(buf);
				if (readLen == -1)
					break;
				jsContentBuilder.append( new String(buf, 0, readLen));
			}
			// The text is turned back into bytes before AES decryption by AppUtils.decryptAes. The
			// result is read as platform-charset text.
			byte[] content = jsContentBuilder.toString().getBytes();
			String decoded =new String(AppUtils.decryptAes(content));
			scriptBuffer.append(decoded);
			scriptBuffer.append(suffix);
		} catch (Exception e) {
            e.printStackTrace();
		}
		try{
			if (jsStream != null)
				jsStream.close();
		} catch (IOException e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * These three annotation callbacks do nothing in this view.
	 */
	@Override
	public void onAnnotationAdded(String cfi) {}

	@Override
	public void onAnnotationUpdated(String cfi) {}

	@Override
	public void onAnnotationRemoved(String cfi) {}

	/**
	 * Jumps to the page that holds the first element the script reported. Any parse failure,
	 * including an empty list, is caught and printed.
	 */
	@Override
	public void onAnnotationListLoaded(String annotationJson) {
        try {
            List<EpubElementInfo> infoList = new ArrayList<EpubElementInfo>();
            JsonFactory factory = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(factory);
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            factory.setCodec(mapper);
            JsonParser parser = factory.createJsonParser(annotationJson);
            JsonToken tk;
            // Reads tokens until the first array and maps it to EpubElementInfo, skipping unknown
            // properties. If an END_OBJECT comes first, the list stays empty.
            for (tk = parser.nextToken(); tk != JsonToken.END_OBJECT; tk = parser.nextToken()) {
                if (tk == JsonToken.START_ARRAY) {
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    CollectionType listType = typeFactory.constructCollectionType(List.class, EpubElementInfo.class);
                    infoList = (List<EpubElementInfo>) mapper.readValue( parser, listType);
                    break;
                }
            }
            // An empty list throws here, and the catch below handles it, so no jump happens.
            EpubElementInfo elementInfo = infoList.get(0);
            String rectData = elementInfo.getRects();
            String[] rects = rectData.split("");
            for (String rect : rects) {
                if (rect.contains("")) {
                    rect = rect.replace("", "");
                    rect = rect.replace("", "");
                    String[] values = rect.split("");
                    // Only the first fragment that has the marker is used. Its first two numbers
                    // are the x and y offsets, truncated to int.
                    int offsetX = (int) Double.parseDouble(values[0].trim());
                    int offsetY = (int) Double.parseDouble(values[1].trim());
                    // Integer division gives a zero-based page: an offsetX of 1300 with a
                    // pageWidth of 640 gives page 2.
                    if (verticalMode) {
                        activity.jumpByHyperLink(pageObject.itemIndex, offsetY / pageHeight);
                    } else {
                        activity.jumpByHyperLink(pageObject.itemIndex, offsetX / pageWidth);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onPagesCounted(float offsetX, float offsetY) {
		calcPageIndex(offsetX, offsetY);
		refreshAnnotations();
	}

	/**
	 * Gives a one-based page by rounding up. With pageWidth 640, an offsetX of 1300 gives
	 * ceil(2.03) = 3 and 1280 gives 2.
	 */
	public final int calcPageIndex(float offsetX, float offsetY) {
		int index;
		if (verticalMode) {
			index = (int) Math.ceil((offsetY * 1.0) / pageHeight);
		} else {
			index = (int) Math.ceil((offsetX * 1.0) / pageWidth);
		}
		// Forced to 1 for offset zero, fixed layout, a cover on the first spine item, or paging
		// turned off.
		if (index == 0 || fixedLayout || ((spineIndex == 0) && activity.hasCover()) || !pagingEnabled)
			index = 1;
		return index;
	}

	/**
	 * Posts UI updates, then reads the stored annotations for the current spine item and sends
	 * them to the page.
	 */
	public final void refreshAnnotations() {
		this.activity.runOnUiThread(new WebActionTask(this, 10));
		if (pagenationListener != null) {
			// The listener must be a SearchResultCallback whose target is a NewEpubView, or this
			// cast throws.
			SearchResultCallback callback = (SearchResultCallback) pagenationListener;
			((NewEpubView) callback.target).activity.runOnUiThread(new ViewUpdateTask(callback, 2));
		}
		// The overlay lookup uses spineIndex, while the annotation query below uses
		// pageObject.itemIndex.
		if (this.activity.getMediaOverlay() != null) {  //SMIL动画
			String s = this.activity.getMediaOverlay().get(this.asset.getOpf().spineItems.get(spineIndex));
			mediaDataList = null;
            if (s != null) {
                activity.runOnUiThread(new WebActionTask(this, 11));
            }
		}
		// A status statement built by StringUtils runs on the database before the query.
		String sql = StringUtils.buildStatusSql(AccountStatus.ACTIVE, new StringBuilder(""), "");
		SQLiteDatabase database = DatabaseProvider.getDatabase();
		database.execSQL(sql);
		String serialId = this.asset.getSerialId();
		String itemId = (String) this.asset.getOpf().spineItems.get(pageObject.itemIndex);
		Cursor cursor = null;
		List<EpubCFIAnnotation> annotationList = new ArrayList<EpubCFIAnnotation>();
		try {
			cursor =  database.query("", null, "",
					new String[] { serialId, itemId}, null, null, "");
			if (cursor.moveToFirst()) {
				List<String> cfiList = new ArrayList<String>();
				// For each CFI, only the first row counts. It is kept only if ACTIVE, and later
				// rows with the same CFI are skipped even when active.
				for (int i = 0; i < cursor.getCount(); i++) {
					EpubCFIAnnotation annotation = SyncDatabase.annotationFromCursor(cursor);
					if (!cfiList.contains(annotation.getCfi())) {
						cfiList.add(annotation.getCfi());
						if (annotation.getSyncStatus() == AccountStatus.ACTIVE) {
							annotationList.add(annotation);
						}
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Query errors are ignored, and whatever was collected so far is still sent. The
			// cursor is closed in every case.
			e.toString();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
            SQLiteDatabase.releaseMemory();
		}
        if (annotationList.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                // Goes over the list backwards, so the JSON array is in reverse query order.
                for (int i = annotationList.size() - 1; i >= 0; i--) {
                    EpubCFIAnnotation annotation = annotationList.get(i);
                    // Each CFI must be a JSON object string. One bad CFI makes the whole batch
                    // fail with nothing sent.
                    JSONObject cfiObj = new JSONObject(annotation.getCfi());
                    JSONObject item = new JSONObject();
                    item.put(com.bumptech.glide.e_2.c(245, ""), cfiObj);
                    item.put(com.bumptech.glide.e_2.c(63, ""), annotation.getColor());
                    jsonArray.put(item);
                }
                String json = jsonArray.toString();
                this.activity.runOnUiThread(new WebLoadTask(this, json, 6));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}


	/**
	 * Finds the first image match, reads a width and height, and rewrites that image so it fits
	 * the screen. The input is returned unchanged when either dimension is not positive.
	 */
	public final String scaleImages(String html) {
		String img1 = "";
		Pattern imgPattern = Pattern.compile(com.bumptech.glide.e_2.c(5, ""));
		Matcher m = imgPattern.matcher(html);
		if (m.find()) {
			img1 = m.group(0);
			hasDimensions = true;
		}
		if (img1.length() > 0) {
			// The width and height patterns search the whole document, not only the matched image.
			imgPattern = Pattern.compile(com.bumptech.glide.e_2.c(186, ""));
			m = imgPattern.matcher(html);
			if (m.find()) {
				String imgWidth = m.group(0);
				imgPattern = Pattern.compile(com.bumptech.glide.e_2.c(759, ""));
				m = imgPattern.matcher(imgWidth);
				if (m.find()) {
					imgWidth = m.group(0);
					try {
						imageWidth = Double.parseDouble(imgWidth);
					} catch (Exception e) {
                        e.printStackTrace();
					}

				}
			}
			imgPattern = Pattern.compile(com.bumptech.glide.e_2.c(95, ""));
			m = imgPattern.matcher(html);
			if (m.find()) {
				String imgHeight = m.group(0);
				imgPattern = Pattern.compile(com.bumptech.glide.e_2.c(5, ""));
				m = imgPattern.matcher(imgHeight);
				if (m.find()) {
					imgHeight = m.group(0);
					try {
						imageHeight = Double.parseDouble(imgHeight);
					} catch (Exception e) {
                        e.printStackTrace();
					}

				}
			}
		}
		// This relies on loadPage setting imageWidth and imageHeight to zero first. Otherwise
		// values from the previous document would start scaling.
		if (imageWidth > 0 && imageHeight > 0 ) {
			hasDimensions = true;
			this.activity.runOnUiThread(new WebActionTask(this, 8));
			double scaleFactor1 = screenWidth / imageWidth;
			double scaleFactor2 = screenHeight / imageHeight;
			// Takes the smaller ratio, so the image fits both ways. On a 1080x1920 screen, a
			// 1600x1200 image gives 0.675 and 1.6, so 0.675, rounded to 0.68.
			scaleFactor = (scaleFactor1 < scaleFactor2) ? scaleFactor1 : scaleFactor2;
			BigDecimal scaled = new BigDecimal(scaleFactor);
			scaled = scaled.setScale(2, BigDecimal.ROUND_HALF_UP);
			scaleFactor = scaled.doubleValue();
			com.bumptech.glide.e_2.c(2, "");
            com.bumptech.glide.e_2.c(5, "");
			this.activity.runOnUiThread(new WebActionTask(this, 9));
			// Only the first matched image string is rewritten with the parsed dimensions, and
			// every occurrence of it in the document is replaced.
			String newImg = img1.replaceAll(com.bumptech.glide.e_2.c(81, ""), com.bumptech.glide.e_2.c(3, "") + imageWidth + com.bumptech.glide.e_2.c(559, "") + imageHeight + "");
			html = html.replace(img1, newImg);
		}
		return html;
	}

	/**
	 * Must run before any page is loaded, because loadPage, the touch handlers and annotation
	 * storage all use the activity, asset and DRM helper set here.
	 */
	public final void init(NewEpubActivity activity, Asset asset, AbstractDRMHelper drmHelper) {
		this.activity = activity;
		this.hostActivity = activity;
		this.asset = asset;
		this.serialId = asset.getSerialId();
		this.drmHelper = drmHelper;
		this.fixedLayout = activity.isFixedLayout();
		// new Handler() binds to the calling thread's Looper, so init must run on a thread that
		// has one, usually the UI thread.
		touchHandler = new Handler();
		pageHandler = new Handler();
		scrollHandler = new Handler();
		setOnLongClickListener(this);
		setOnTouchListener(this);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
        JsBridge bridge = new JsBridge();
		com.bumptech.glide.e_2.c(-116, "");
        // The callback is set before registration, so calls from the page reach this view's
        // ReaderCallback methods.
        bridge.callback = this;
		addJavascriptInterface(bridge,  bridge.getInterfaceName() );
		getSettings().setAllowFileAccess(true);
	}


	/**
	 * 读取文档目录指定索引的具体内容。
	 */
	public final void loadPage(int vSpineIndex) {
		// spineIndex is stored before the check, so a negative index is kept but nothing is
		// loaded. The name comes from navItems at this index.
		spineIndex = vSpineIndex;
		if (vSpineIndex < 0)
			return;
		String spineItemName = (String) asset.getOpf().navItems.get(vSpineIndex);
		try {
            // If the decode charset is not supported, the undecoded name is used.
            spineItemName = URLDecoder.decode(spineItemName,com.bumptech.glide.e_2.c(130, ""));
		} catch (UnsupportedEncodingException e) {
			com.bumptech.glide.e_2.c(66, "");
			e.toString();
		}
		String path = "";
		// Directory prefix of the item including the final separator, or empty when there is none.
		// It completes the base URL for relative links.
		if (spineItemName.lastIndexOf("") > -1) {
			path = spineItemName.substring(0, spineItemName.lastIndexOf("") + 1);
		}
		try {
			// Decrypts the document through the DRM helper and reads it with the platform charset.
			// Any failure from here on is printed and no load task is posted.
			String content = new String(drmHelper.convertData(PageCache.basePath,activity.getOpfRoot() + spineItemName).convertedBytes);
			// Converts only when the book's default script differs from the display script:
			// traditional to simplified, or the reverse.
			if (this.activity.isDefaultLanguageTraditional() && !this.activity.isDisplayLanguageTraditional()) {
				content = ZhConverterUtil.toSimple(content);
			} else if (!this.activity.isDefaultLanguageTraditional() && this.activity.isDisplayLanguageTraditional()) {
				content = ZhConverterUtil.toTraditional(content);
			}
			// Resets the image state for this document before scaleImages reads it.
			imageWidth = imageHeight = 0;
			hasDimensions = false;
			scaleFactor = 1;
			activity.runOnUiThread(new WebActionTask(this, 7));
			content = scaleImages(content);
			content = content.replace(com.bumptech.glide.e_2.c(4, ""), com.bumptech.glide.e_2.c(481, "")).replaceAll(com.bumptech.glide.e_2.c(2499, ""), "");
            boolean hasBookmark = content.contains(com.bumptech.glide.e_2.c(162, ""));
			int headStart = 0;
			String htmlStr = "";
			// When this marker is present, the content is cut 7 characters past another marker's
			// index. The text before the head start becomes the prefix. Otherwise headStart stays
			// 0 and the prefix is empty.
			if (content.contains(com.bumptech.glide.e_2.c(6, ""))) {
				int empIndex = content.indexOf(com.bumptech.glide.e_2.c(1683, ""));
				content = content.substring(0, empIndex + 7);
				headStart = content.indexOf(com.bumptech.glide.e_2.c(4, ""));
				htmlStr = content.substring(0, headStart);
			}
			// headEnd only decides whether the scripts are added. When it stays -1, jsBuffer is
			// left empty.
			int headEnd = -1;
			if (content.contains(com.bumptech.glide.e_2.c(551, "")))
				headEnd = content.indexOf(com.bumptech.glide.e_2.c(4, ""));
			else if (content.contains(com.bumptech.glide.e_2.c(4, "")))
				headEnd = content.indexOf(com.bumptech.glide.e_2.c(5, ""));
			int bodyStart = content.indexOf(com.bumptech.glide.e_2.c(102, ""));
			jsBuffer = new StringBuffer();
			if (headEnd > -1) {
				// Assembles prefix, scripts, the head up to the body start, then the body, so the
				// scripts come before the document's own head content.
				jsBuffer.append(htmlStr).append(getJsCode()).append(content.substring(headStart, bodyStart)).append("").append(content.substring( bodyStart));
			}
			// The delegate user id in the OPF root is URL-encoded, and the item's directory is
			// added so that relative resources resolve.
			String baseUrl = com.bumptech.glide.e_2.c(4, "") +
                    activity.getOpfRoot().replace(asset.getDelegateUserId(),URLEncoder.encode(asset.getDelegateUserId())) + path;
			activity.runOnUiThread(new WebDataLoadTask(this, hasBookmark, baseUrl));
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * 更新当前页
	 */
	public final void updatePage(PageItem nextPage) {
		// Staying in the same spine item only swaps the page and refreshes annotations. Otherwise,
		// including the first call, the new item is loaded on a NodeLoadThread.
		if (pageObject != null && pageObject.itemIndex == nextPage.itemIndex) {
			pageObject = nextPage;
			spineIndex = nextPage.itemIndex;
			refreshAnnotations();
		} else {
			pageObject = nextPage;
			new NodeLoadThread(this, pageObject).start();
		}
	}

	/**
	 * 合并注记
	 */
	public final void mergeAnnotation(EpubAnnoJSData annotationData) {
		// Combines the annotations listed in getMerges into the one at getXpath, joining their
		// notes, then caches the result in the activity.
		String itemId = (String) asset.getOpf().spineItems.get(pageObject.itemIndex);
		SyncDatabase db = new SyncDatabase(22);
		String mergedNotes = "";
		for (String mergeCfi : annotationData.getMerges()) {
			// Every merge CFI must exist in the database. A missing one gives a null annotation
			// and the exception is not caught.
			EpubCFIAnnotation annotation = db.findEpubCfiAnnotation(asset.getSerialId(), itemId, mergeCfi);
			String notes = annotation.getNotes();
			if (notes != null) {
				if (mergedNotes.length() > 0) {
					mergedNotes = StringUtils.appendNoteSeparator("", 95, StringUtils.prepareNote(mergedNotes));
				}
				mergedNotes = StringUtils.joinNotes(mergedNotes, notes);
			}
			// Merged annotations are soft-deleted with a new update time, not removed, and are
			// also dropped from the activity cache.
			annotation.setSyncStatus(AccountStatus.DELETED);
			annotation.refreshUpdateTime();
			db.updateEpubCfiAnnotation(annotation);
			activity.removeCacheAnnotationData(itemId, annotation);
		}
		boolean newAnnotation = true;
		EpubCFIAnnotation annotation = db.findEpubCfiAnnotation(asset.getSerialId(), itemId, annotationData.getXpath());
		// If the target already exists, its notes are merged in and it is updated instead of
		// inserted. Otherwise a new record gets fresh sync data.
		if (annotation != null) {
			String notes = annotation.getNotes();
			if (notes != null) {
				mergedNotes = StringUtils.mergeNotes("", 4, StringUtils.prepareNote(mergedNotes), notes);
			}
			newAnnotation = false;
		} else {
			annotation = new EpubCFIAnnotation();
			annotation.newSData();
		}
		annotation.setSyncStatus(AccountStatus.ACTIVE);
		annotation.setCfi(annotationData.getXpath());
		annotation.setItemId(itemId);
		annotation.setColor(annotationData.getColor());
		annotation.setText(annotationData.getText());
		annotation.setPageNumber(pageObject.pageNumber);
		// Notes are set only when the merged text is not blank, so existing notes are never
		// cleared here.
		if (mergedNotes.trim().length() > 0) {
			annotation.setNotes(mergedNotes.trim());
		}
		if (newAnnotation) {
			String serialId = asset.getSerialId();
			ContentValues values = new ContentValues();
			values.put("", serialId);
			values.put("", itemId);
			values.put("", annotation.getCfi());
			values.put("", annotation.getText());
			values.put("", annotation.getNotes());
			values.put("", annotation.getColor());
			values.put("", Long.valueOf(annotation.getSyncCreateTime()));
			values.put("", Long.valueOf(annotation.getSyncUpdateTime()));
			values.put("", Long.valueOf(annotation.getSyncTime()));
			values.put("", annotation.getSyncStatus().getValue());
			if (annotation.getSyncObjectId() != null) {
				values.put("", annotation.getSyncObjectId());
			}
			try {
				// Errors from the insert, including constraint violations, are ignored. The
				// annotation is still cached below.
				if (db.db.insertOrThrow("", null, values) != -1L) {
					annotation.getCfi();
				}
			} catch (Exception e) {
				boolean isConstraintError = e instanceof SQLiteConstraintException;
			} finally {
				SQLiteDatabase.releaseMemory();
			}
		} else {
			db.updateEpubCfiAnnotation(annotation);
		}
		activity.cacheAnnotationData(itemId, annotation);
	}

	/**
	 * Sends two loadUrl calls built from the current ColorMode's hex color and text color.
	 */
	public final void applyColorMode() {
		ColorMode colorMode = activity.getColorMode();
		loadUrl(com.bumptech.glide.e_2.c(4, "") + colorMode.getHexColor() + com.bumptech.glide.e_2.c(87, ""));
		loadUrl(com.bumptech.glide.e_2.c(1457, "") + colorMode.getTextColor() + com.bumptech.glide.e_2.c(4, ""));
	}

	/**
	 * 滚动到指定页
	 */
	public final void scrollToPage(int pageNum) {
		// Converts the page to device pixels: pageNum 2 with pageWidth 360 and density 3.0 scrolls
		// to x 2160, and page 0 scrolls to the start.
		if (verticalMode) {
			int height = (int) (pageHeight * densityDpi * pageNum);
			scrollTo(0, height);
			// Task 5 runs after 100 ms, and a DispatchRunnable with the same coordinates after 300
			// ms, on scrollHandler.
			scrollHandler.postDelayed(new WebActionTask(this, 5), 100);
			scrollHandler.postDelayed(new DispatchRunnable(this, 0, height, 1), 300);
		} else {
			int width = (int) (pageWidth * densityDpi * pageNum);
			scrollTo(width, 0);
			scrollHandler.postDelayed(new WebActionTask(this, 5), 100);
			scrollHandler.postDelayed(new DispatchRunnable(this, width, 0, 1), 300);
		}
	}

	/**
	 * Outside free reading, it clears the cached selection rectangles so the next selection is
	 * measured again, enters annotation mode and returns false so the WebView still handles the
	 * long press. In free reading the long click is consumed.
	 */
	@Override
	public final boolean onLongClick(View view) {
        if (!this.activity.isFreeReading) {
			selectionRect = null;
			annotationBounds = null;
			activity.setAnnotationMode(true);
            return false;
        }
        return true;
	}

	/**
	 * Does not call the WebView reload. It starts a DelayedViewTask, and does nothing when no page
	 * is set.
	 */
	@Override
	public final void reload() {
		if (pageObject != null) {
			new DelayedViewTask(this, 3).start();
		}
	}

	/**
	 * In annotation mode, any scroll snaps back to the current page and the parent is not told.
	 */
	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (pageObject != null && activity.isAnnotationMode()) {
			scrollToPage(pageObject.pageNumber);
			return;
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * A tap is a down and up at exactly the same coordinates, outside fixed layout and annotation
	 * mode. It is sent to the page as document coordinates in CSS pixels.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        // Move events are consumed, so dragging never scrolls the WebView itself.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
		} else if (!fixedLayout && event.getAction() == MotionEvent.ACTION_UP && event.getX() == touchDownX && event.getY() == touchDownY && !activity.isAnnotationMode()) {
			// pageObject must be set here, because its pageNumber shifts the tap into document
			// space.
			float offsetX = touchDownX;
			float offsetY = touchDownY;
			if (verticalMode) {
				// Adds the page offset in device pixels, then divides by density. A tap at x 300
				// on page 2 with pageWidth 360 and density 3.0 gives 2460 / 3 = 820.
				offsetY += (int) (pageHeight * densityDpi * pageObject.pageNumber);
			} else {
				offsetX += (int) (pageWidth * densityDpi * pageObject.pageNumber);
			}
			float density = densityDpi;
			activity.keepTooBarStatus();
			String s = com.bumptech.glide.e_2.c(116, "");
			loadUrl(s + offsetX / density + "" + offsetY / density + com.bumptech.glide.e_2.c(6, ""));
			touchHandler.postDelayed(new WebActionTask(this, 0), 300);
		}
		// Returns false so the WebView still gets down and up events.
		return false;
	}

	/**
	 * 保存注记
	 */
	public final void saveAnnotation(EpubAnnoJSData annotationData) {
		// Task 2 runs on the UI thread only after the database merge has finished.
		mergeAnnotation(annotationData);
		this.activity.runOnUiThread(new WebActionTask(this, 2));
	}

	/**
	 * 更新注记
	 */
	public final void updateMergedAnnotation(EpubAnnoJSData annotation) {
		String itemId = (String) asset.getOpf().spineItems.get(pageObject.itemIndex);
		// The merge runs only when the activity marks the current spine item as needing it.
		if (!activity.isNeedMergedAnnotation(itemId))
			return;
		mergeAnnotation(annotation);
	}

	/**
	 * Each fragment has x, y, width and height in CSS pixels, scaled to device pixels. Rect.union
	 * on an empty Rect takes the given rectangle.
	 */
	private Rect calcAnnotationPosition(String refs) {
		Rect position;
		// First selection: stores the union as the reference, places a box centered on the touch
		// point and returns a copy.
		if (annotationBounds == null) {
			annotationBounds = new Rect();
			String[] refArray = refs.split("");
			int annotationWidth = 0;
			for (String ref : refArray) {
				ref = ref.replace("", "");
				ref = ref.replace("", "");
				String[] coords = ref.split("");
				int left = (int)(Double.parseDouble(coords[0].trim()) * densityDpi);
				int top = (int) (Double.parseDouble(coords[1].trim()) * densityDpi);
				annotationWidth = (int) (Double.parseDouble(coords[2].trim()) * densityDpi);
				int annotationHeight = (int) (Double.parseDouble(coords[3].trim()) * densityDpi);
				annotationBounds.union(new Rect(left, top, left + annotationWidth, top + annotationHeight));
			}
			// The box uses the width of the last fragment and reaches 20 px above and below the
			// touch point. With touch x 500 and width 200, it spans 400 to 600.
			if (selectionRect == null) {
				selectionRect = new Rect();
				selectionRect.union((int) touchDownX - (annotationWidth / 2), (int) touchDownY - 20, (int) touchDownX
						+ (annotationWidth / 2), (int) touchDownY + 20);
			}
			position = new Rect(selectionRect);
		} else {
			Rect rect = new Rect();
			String[] refArray = refs.split("");
			for (String ref : refArray) {
				ref = ref.replace("", "");
				ref = ref.replace("", "");
				String[] coords = ref.split("");
				int left = (int)(Double.parseDouble(coords[0].trim()) * densityDpi);
				int top = (int) (Double.parseDouble(coords[1].trim()) * densityDpi);
				int width = (int) (Double.parseDouble(coords[2].trim()) * densityDpi);
				int height = (int) (Double.parseDouble(coords[3].trim()) * densityDpi);
				rect.union(new Rect(left, top, left + width, top + height));
			}

			// Later selections shift each edge of the stored box by how much that edge of the
			// union moved. A left edge moving from 100 to 80 moves the box's left edge 20 px left.
			int leftOffset = rect.left - annotationBounds.left;
			int topOffset = rect.top - annotationBounds.top;
			int rightOffset = rect.right - annotationBounds.right;
			int bottomOffset = rect.bottom - annotationBounds.bottom;
			position = new Rect(selectionRect);
			position.left += leftOffset;
			position.top += topOffset;
			position.right += rightOffset;
			position.bottom += bottomOffset;
		}
		return position;
	}

	public final void showAnnotationPanel(String refList, String selectedText) {
		// A null reference list also shows nothing.
		if (annotationSuppressed)
			return;
		if (refList != null) {
			Rect position = calcAnnotationPosition(refList);
			activity.showAnnotationPanel(position, pageObject, selectedText);
		}
	}

	public final void showAnnotation(String json) {
		try {
			// The flag is set before parsing, so it stays true even when the JSON is invalid.
			annotationRequested = true;
			JSONObject obj = new JSONObject(json);
			String cfi = obj.getString(com.bumptech.glide.e_2.c(3, ""));
			SyncDatabase syncDB = new SyncDatabase(22);
			EpubCFIAnnotation annotation = syncDB.findEpubCfiAnnotation(asset.getSerialId(),
					(String) asset.getOpf().spineItems.get(pageObject.itemIndex), cfi);
			// The lookup result is passed on as returned.
			activity.showAnnotationWindow(annotation);
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}

	public void setActiveClass(String className) {
		activeClass = className;
	}

	public void setDensityDpi(float dpi) {
		densityDpi = dpi;
	}

	public void setOnPagenationListener(NewEpubListener listener) {
		pagenationListener = listener;
	}

	/**
	 * setDensityDpi must be called first: 1920 px at density 3.0 gives a pageHeight of 640.
	 */
	public void setScreenHeight(int height) {
		screenHeight = height;
		pageHeight = (int) (height / densityDpi);
	}

	/**
	 * Same rule as the height: 1080 px at density 3.0 gives a pageWidth of 360.
	 */
	public void setScreenWidth(int width) {
		screenWidth = width;
		pageWidth = (int) (width / densityDpi);
	}

}
