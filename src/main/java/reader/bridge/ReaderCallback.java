/*
 * Receives annotation events and page counts from JsBridge; annotation payloads arrive as the raw
 * JSON strings, unchanged.
 */
package reader.bridge;

/**
 * js桥接 - 回调监听
 * 
 */
public interface ReaderCallback {

	void onAnnotationAdded(String jsonStr);

	void onPagesCounted(float dpi,float offset);

	void onAnnotationUpdated(String jsonStr);

	void onAnnotationRemoved(String jsonStr);

	void onAnnotationListLoaded(String jsonStr);
	
}
