/*
 * Orders DrmContent or PricedAsset objects by asset token with a locale-aware Collator, so text
 * sorts by language rules rather than by char code. The constructor fixes the collator once from
 * the mode.
 */
package app.store.ui;

import com.ralrelix.domain.DrmContent;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class CollatedComparator implements Comparator {
    /**
     * Mode 1 selects English collation; every other value, including 0, selects traditional
     * Chinese.
     */
    public CollatedComparator(int mode) {
        switch (this.mode = mode) {
            case 1:
                this.collator = Collator.getInstance(Locale.ENGLISH);
                break;
            default:
                this.collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
                break;
        }
    }
    public final int mode;
    public final Collator collator;
    @Override
    public final int compare(Object obj, Object obj2) {
        // Both branches compare the same way, so the mode affects order only through the collator
        // chosen in the constructor.
        switch (mode) {
            case 0:
                // Only the first argument's type is checked, so both arguments must be the same
                // kind or the cast of obj2 throws ClassCastException.
                if (obj instanceof DrmContent) {
                    DrmContent drmContent = (DrmContent) obj;
                    DrmContent drmContent2 = (DrmContent) obj2;
                    return this.collator.compare(drmContent.token, drmContent2.token);
                }
                PricedAsset pricedAsset = (PricedAsset) obj;
                PricedAsset pricedAsset2 = (PricedAsset) obj2;
                return this.collator.compare(pricedAsset.asset.token, pricedAsset2.asset.token);
            default:
                if (obj instanceof DrmContent) {
                    DrmContent drmContent = (DrmContent) obj;
                    DrmContent drmContent2 = (DrmContent) obj2;
                    return this.collator.compare(drmContent.token, drmContent2.token);
                }
                pricedAsset = (PricedAsset) obj;
                pricedAsset2 = (PricedAsset) obj2;
                return this.collator.compare(pricedAsset.asset.token, pricedAsset2.asset.token);
        }
    }
}
