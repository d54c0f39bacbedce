/*
 * Holds one download entry: the asset it belongs to, fixed at construction, plus a resource type
 * and name that can be set later.
 */
package app.download2;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ResourceType;

public final class DownloadItem {
    public final Asset asset;
    public ResourceType type;
    public String name;
    
    public DownloadItem(Asset asset) {
        this.asset = asset;
    }
    
    public DownloadItem(Asset asset, ResourceType type, String name) {
        this.asset = asset;
        this.type = type;
        this.name = name;
    }
}
