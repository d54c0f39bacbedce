/*
 * Receives calls that JavaScript in the reader's web view makes through @JavascriptInterface
 * methods, which run on the WebView bridge thread rather than the UI thread. Most handlers do
 * nothing while callback is null, and several cast it to NewBTWebView. JSON payloads are parsed
 * with Jackson or org.json, and results are stored on the view. Follow-up work is posted with
 * activity.runOnUiThread or started on a WebDelayThread. Caught parse failures are only printed.
 */
package reader.bridge;

import android.graphics.Rect;
import android.webkit.JavascriptInterface;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.epub.domain.EpubAnnoJSData;
import com.ralrelix.epub.domain.EpubMedia;
import com.ralrelix.newepub.NewBTWebView;
import com.ralrelix.newepub.WebActionTask;
import com.ralrelix.newepub.WebDelayThread;
import com.ralrelix.newepub.WebLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js桥接 jsBridge class
 * 
 */
public final class JsBridge {

	/**
	 * Set by the owner before JavaScript calls arrive. The image, media, pagination and
	 * writing-mode handlers need it to be a NewBTWebView, or they throw ClassCastException.
	 */
	public ReaderCallback callback;

	@JavascriptInterface
	public String getInterfaceName() {
		 return e_2.c(187, "");
	}

	@JavascriptInterface
	public void returnImageFromTouchViewPoint(String location) {
		if (callback != null) {
			NewBTWebView webView = (NewBTWebView) callback;
			// A location is handled only when it contains one marker string; a second string is
			// then removed to form the file path, and nothing happens if no file exists there.
			if (location.contains(d_2.k(123, ""))) {
				String path = location.replace(d_2.k(60, ""), "");
				if (new File(path).exists()) {
					// Loading touches the view, so WebLoadTask (mode 2) is posted to the UI thread
					// instead of running on the bridge thread.
					webView.activity.runOnUiThread(new WebLoadTask(webView, path, 2));
				}
			}
		}
	}
	
	@JavascriptInterface
	public void returnMediaInfo(String jsonStr) {
		if (null != callback) {
			NewBTWebView webView = (NewBTWebView) callback;
			try {
				JsonFactory jsonFactory = new JsonFactory();
				ObjectMapper mapper = new ObjectMapper(jsonFactory);
				// Unknown fields in the media JSON are ignored rather than failing the whole
				// mapping.
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				// Sets the mapper as the factory's codec, so parsers created from it can bind
				// objects.
				jsonFactory.setCodec(mapper);
				JsonParser parser = jsonFactory.createJsonParser(jsonStr);
				// advance to the first array and read it as the media list
				for (JsonToken token = parser.nextToken(); token != JsonToken.END_OBJECT; token = parser.nextToken()) {
					if (token == JsonToken.START_ARRAY) {
						// readValue consumes the whole array starting at the current START_ARRAY
						// token. If an END_OBJECT comes before any array, mediaDataList keeps its
						// previous value.
						webView.mediaDataList = (List) mapper.readValue(parser,
								mapper.getTypeFactory().constructCollectionType(List.class, EpubMedia.class));
						break;
					}
				}
				// Each rect coordinate is multiplied by densityDpi and scaleFactor and truncated
				// to int; for example, left 10 with densityDpi 2 and scaleFactor 1.5 gives 30.
				for (EpubMedia media : (List<EpubMedia>) webView.mediaDataList) {
					for (String rectJson : media.getRect().split("")) {
						if (rectJson.length() > 0) {
							// A malformed piece throws JSONException, caught below, which skips
							// the remaining rects and the UI action.
							JSONObject rectObject = new JSONObject(rectJson);
							int left = (int) (rectObject.getInt(d_2.k(255, "")) * webView.densityDpi * webView.scaleFactor);
							int right = (int) (rectObject.getInt(d_2.k(-29, "")) * webView.densityDpi * webView.scaleFactor);
							int top = (int) (rectObject.getInt(d_2.k(80, "")) * webView.densityDpi * webView.scaleFactor);
							int bottom = (int) (rectObject.getInt(d_2.k(-22, "")) * webView.densityDpi * webView.scaleFactor);
							media.addPaintRect(new Rect(left, top, right, bottom));
						}
					}
				}
				if (webView.mediaDataList != null) {
					// WebActionTask mode 1 is posted to the UI thread only after every rect has
					// been attached.
					webView.activity.runOnUiThread(new WebActionTask(webView, 1));
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void isNeedPagenation(boolean isNeedPagination) {
		if (null != callback) {
			NewBTWebView webView = (NewBTWebView) callback;
			webView.pagingEnabled = isNeedPagination;
			new WebDelayThread(webView, isNeedPagination).start();
		}
	}

	@JavascriptInterface
	public void returnWritingMode(boolean isVerticalWritingOrDevice) {
		if (null != callback) {
			NewBTWebView webView = (NewBTWebView) callback;
			// The mode is recorded on both the view and its activity. While the view is still
			// loading, paging is turned off and a WebDelayThread runs instead of UI action 4.
			webView.verticalMode = isVerticalWritingOrDevice;
			webView.activity.setReturnWritingMode(isVerticalWritingOrDevice);
			if (!webView.loading) {
				webView.activity.runOnUiThread(new WebActionTask(webView, 4));
			} else {
				webView.pagingEnabled = false;
				new WebDelayThread(webView, false).start();
			}
		}
	}

	@JavascriptInterface
	public void returnAnnotateData(String type, String jsonStr) {

		if( null == callback ) {
			return;
		}
		
		try {
			// The type is matched against fixed strings in order, and an unmatched type is
			// ignored. This branch needs non-empty JSON with two string fields; getString throws
			// JSONException, caught below, if either is missing.
			if (d_2.k(715, "").equals(type)) {
				if( jsonStr!=null && jsonStr.length()>0) {
					JSONObject resultObject = new JSONObject(jsonStr);
					String willShowText = resultObject.getString(d_2.k(273, ""));
					String rangy = resultObject.getString(d_2.k(287, ""));
					((NewBTWebView) callback).showAnnotationPanel(willShowText, rangy);
				}
			}else if(d_2.k(819, "").equals(type)){
				JsonFactory jsonFactory = new JsonFactory();  
			    ObjectMapper mapper = new ObjectMapper(jsonFactory);
			    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			    // Maps a single annotation object, ignoring unknown fields.
			    EpubAnnoJSData epubAnnoJSData = mapper.readValue(jsonStr, EpubAnnoJSData.class);
				((NewBTWebView) callback).saveAnnotation(epubAnnoJSData);
			}else if (d_2.k(144, "").equals(type)) {
				((NewBTWebView) callback).showAnnotation(jsonStr);
			} else if (d_2.k(41, "").equals(type)) {
				// These four types go through the ReaderCallback interface with the raw JSON, so
				// they work with any implementation.
				callback.onAnnotationAdded(jsonStr);
			} else if (d_2.k(29, "").equals(type)) {
				// this type needs no handling
			} else if (d_2.k(-52, "").equals(type)) {
				callback.onAnnotationUpdated(jsonStr);
			} else if (d_2.k(6, "").equals(type)) {
				callback.onAnnotationRemoved(jsonStr);
			} else if (d_2.k(315, "").equals(type)) {
				callback.onAnnotationListLoaded(jsonStr);
			} else if(d_2.k(141, "").equals(type)) {
				JsonFactory jsonFactory = new JsonFactory();  
			    ObjectMapper mapper = new ObjectMapper(jsonFactory);
			    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false); 
			    // The whole array is mapped before the loop, so a mapping error aborts before any
			    // annotation is applied.
			    List<EpubAnnoJSData> eletist = mapper.readValue(jsonStr, mapper.getTypeFactory().constructCollectionType(List.class, EpubAnnoJSData.class));
			    for (EpubAnnoJSData epubAnnoJSData : eletist) {
			    	((NewBTWebView) callback).updateMergedAnnotation(epubAnnoJSData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setTotalPages(float dpi, float screenSIze,float offset,float pageOffset) {
		if (null != callback) {
			callback.onPagesCounted(dpi,screenSIze);
		}
	}

	@JavascriptInterface
	public void reportMsg(String data){
		d_2.k(5, "");
		d_2.k(3, "");
	}

	@JavascriptInterface
	public void jsError(String data){
		if (null != callback) {
		}
	}
}
