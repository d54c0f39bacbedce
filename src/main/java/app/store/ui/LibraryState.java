/*
 * Holds store-screen state as plain static fields shared across classes, with no synchronization:
 * category items and their index map, the selected, current and default libraries, the library id,
 * a cached asset and several flags.
 */
package app.store.ui;

import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.NewCategoryVO;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class LibraryState {

	public static final ArrayList items = new ArrayList();
	public static final HashMap categoryIndexMap = new HashMap();
	public static boolean loadedFlag = false;
	public static boolean busyFlag = false;
	public static boolean pendingFlag = false;
	
	public static final ArrayList pendingItems = new ArrayList();
	
    public static NewCategoryVO[] categories;
    public static String selectedUrl;
    public static String selectedName;
    public static DrmContent currentLibrary;
    public static DrmContent defaultLibrary;
    public static String libraryId;
    public static AssetMeta cachedAsset = null;
    public static int categoryIndex;
    public static ArrayList categoryList;
    public static boolean resetFlag;
    
    public static DrmContent getCurrentLibrary() {
		// Falls back to the default library when no current library is set; returns null if both
		// are null.
		return currentLibrary == null ? defaultLibrary : currentLibrary;
	}

	/**
	 * Returns the mapped index, or 0 for a null or unknown key. A mapped value that is not an
	 * Integer makes the cast throw.
	 */
	public static int getCategoryIndex(final String key) {
		if (key != null) {
			if (categoryIndexMap.containsKey(key)) {
				return (Integer) categoryIndexMap.get(key);
			}
		}
		return 0;
	}
}
