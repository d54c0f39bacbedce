/*
 * Reopens one of the asset-box menus or dialogs from a saved Bundle. The kind picks both the
 * Bundle key and the dialog. Kinds 0 to 3 read menuAsset, tagMenuAsset, expMenuAsset and
 * collectMenuAsset, and any other kind reads reserveMenuAsset. Each branch needs the activity's
 * drawer layout: if it is null nothing is shown. Otherwise the drawer is given focus before the
 * dialog opens.
 */
package app.zalnetor;

import android.os.Bundle;
import android.view.View;

import com.ralrelix.Collect;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReserveAsset;

public final class ZalneTorMenuRunnable implements Runnable {
    public final int kind;
    public final ZalneTorActivity activity;
    public final Bundle args;

    public ZalneTorMenuRunnable(ZalneTorActivity activity, Bundle args, int i) {
        this.kind = i;
        this.activity = activity;
        this.args = args;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                View drawerLayout = this.activity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.requestFocus();
                    // The Bundle value is cast to Asset, so a value of another type under this key
                    // throws ClassCastException.
                    this.activity.showMenuDialog((Asset) this.args.getSerializable("menuAsset"));
                    return;
                }
                return;
            }
            case 1: {
                View drawerLayout = this.activity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.requestFocus();
                    ZalneTorActivity.showAssetMenu(this.activity, (Asset) this.args.getSerializable("tagMenuAsset"));
                    return;
                }
                return;
            }
            case 2: {
                View drawerLayout = this.activity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.requestFocus();
                    this.activity.showExpiredDialog((Asset) this.args.getSerializable("expMenuAsset"));
                    return;
                }
                return;
            }
            case 3: {
                View drawerLayout = this.activity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.requestFocus();
                    // Unlike the other branches, the collection menu takes a Collect rather than
                    // an Asset.
                    ZalneTorActivity.showCollectMenu(this.activity, (Collect) this.args.getSerializable("collectMenuAsset"));
                    return;
                }
                return;
            }
            default: {
                View drawerLayout = this.activity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.requestFocus();
                    // Kind 4 and any other unlisted kind end up here and expect a ReserveAsset.
                    this.activity.showReserveDialog((ReserveAsset) this.args.getSerializable("reserveMenuAsset"));
                    return;
                }
                return;
            }
        }
    }
}
