package recorder;

import app.storage.SyncDatabase;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.DPage;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.domain.ResourceType;
import util.IoUtils;

import java.util.ArrayList;

/**
 * Queues the download items (DPage rows) of an asset whose container and OPF are in: an EPUB is
 * one item (the whole book), any other format its info archive and one item per page of the OPF.
 * The download scheduler then fetches them from the content server.
 */
public class DownloadRecorder {
    public boolean flag;

    /** false when the OPF of a paged book cannot be read; nothing is queued then. */
    public boolean addRecord(Asset asset, String format, boolean keepRecord, boolean epub, String contentUrl) {
        ArrayList<DPage> pages = new ArrayList<>();
        if (epub) {
            pages.add(new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), "epub", format, asset.getSerialId(), ResourceType.EPUB, true));
        } else {
            String folder = AppConfig.appFolderPath + asset.getVendor() + "/" + asset.getDelegateUserId() + "/" + IoUtils.appendMimeSuffix(asset.getId(), format) + "/";
            PublicationMetadata opf = EpubUtils.parseOpf(folder, asset.getId());
            if (opf == null || opf.navItems == null) {
                return false;
            }
            pages.add(new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), "infos.zip", format, asset.getSerialId(), ResourceType.INFO, false));
            for (String page : opf.navItems) {
                pages.add(new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), page, format, asset.getSerialId(), ResourceType.PAGE, false));
            }
        }
        new SyncDatabase(8).insertDPages(pages);
        if (!epub) {
            // A paged book's progress counts items (the infos and each page); an EPUB's counts bytes as it arrives.
            SyncDatabase formats = new SyncDatabase(5);
            Format row = formats.findAssetFormat(asset.getSerialId(), format);
            row.setTotalItemOrSize(pages.size());
            row.setDownloadedItem(0);
            formats.updateAssetFormat(row);
        }
        return true;
    }
}
