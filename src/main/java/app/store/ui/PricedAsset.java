/*
 * Pairs an asset with a price and keeps a display string of the price divided by 1000 with at most
 * two decimals, for example 12500 gives "12.5".
 */
package app.store.ui;

import com.ralrelix.domain.DrmContent;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class PricedAsset {

    public final double price;

    public final String priceText;

    public final DrmContent asset;

    public PricedAsset(DrmContent asset, double price) {
        NumberFormat formatter = new DecimalFormat("#.##");
        this.asset = asset;
        this.price = price;
        priceText = formatter.format(price / 1000.0);
    }

}
