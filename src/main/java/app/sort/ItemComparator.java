package app.sort;

import app.zalnetor.LabelledCode;

import zalnetor.list.Section;

import app.store.ui.PricedAsset;

import com.ralrelix.Collect;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ContentItem;
import com.ralrelix.domain.SyncRecord;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.newepub.search.NewEpubSearchWord;

import pen.PenMark;

import java.io.File;
import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int key) {
        kind = key;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        switch (kind) {
            case 0:
                return ((EpubCFIAnnotation) lhs).getPageNumberOfBook() - ((EpubCFIAnnotation) rhs).getPageNumberOfBook();
            case 1:
                return ((EpubCFIBookmark) lhs).getPageNumberOfBook() - ((EpubCFIBookmark) rhs).getPageNumberOfBook();
            case 2:
                return ((NewEpubSearchWord) lhs).getPageNumberOfBook() - ((NewEpubSearchWord) rhs).getPageNumberOfBook();
            case 3:
                return Long.compare(((Asset) rhs).getStartDate(), ((Asset) lhs).getStartDate());
            case 4:
                return Long.compare(((Collect) rhs).getCollectedDate(), ((Collect) lhs).getCollectedDate());
            case 5:
            {
                LabelledCode c1 = (LabelledCode)lhs;
                LabelledCode c2 = (LabelledCode)rhs;
                return c1.code == c2.code ? 0 : (c1.code < c2.code) ? -1 : 1;
            }
            case 6:
            {
                LabelledCode c1 = (LabelledCode)lhs;
                LabelledCode c2 = (LabelledCode)rhs;
                return c1.code == c2.code ? 0 : (c1.code < c2.code) ? -1 : 1;
            }
            case 7:
            {
                Section s1 = (Section)lhs;
                Section s2 = (Section)rhs;
                return s1.position == s2.position ? 0 : (s1.position < s2.position) ? -1 : 1;
            }
            case 8:
            {
                Integer v1 = (Integer)lhs;
                Integer v2 = (Integer)rhs;
                return Integer.compare(v2, v1);
            }
            case 9:
            {
                PricedAsset l1 = (PricedAsset)lhs;
                PricedAsset l2 = (PricedAsset)rhs;
                return l1.asset.accountId.compareTo(l2.asset.accountId);
            }
            case 10:
                return Double.compare(((PricedAsset) lhs).price, ((PricedAsset) rhs).price);
            case 11:
                return ((Comparable) lhs).compareTo(rhs);
            case 12:
                int i = 0;
                try {
                    File sr1 = (File)lhs;
                    File sr2 = (File)rhs;
                    String s1 = sr1.getName().replaceAll(com.bumptech.glide.d_2.k(989, "\u0001\u001at"), "");
                    String s2 = sr2.getName().replaceAll(com.bumptech.glide.d_2.k(957, "AZ4"), "");
                    i = (Integer.parseInt(s1) - Integer.parseInt(s2));
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                    i = ((File)lhs).getName().compareTo(((File)rhs).getName());
                }
                return i;
            case 13:
                return ((FreehandSData) lhs).getSpineId().compareTo(((FreehandSData) rhs).getSpineId());
            case 14:
                return Integer.parseInt(((ContentItem) lhs).note) - Integer.parseInt(((ContentItem) rhs).note);
            case 15:
            {
                SyncRecord r1 = (PenMark) lhs;
                SyncRecord r2 = (PenMark) rhs;
                return Long.compare(r1.getSyncUpdateTime(), r2.getSyncUpdateTime());
            }
            default:
                PenMark p1 = (PenMark)lhs;
                PenMark p2 = (PenMark)rhs;
                return p1.itemId.compareTo(p2.itemId);
        }
    }
}
