/*
 * Runs one of two completions chosen by kind. With 0 it moves a finished GeneralTask's result into
 * a PageItem's bitmap and drops the loader; with any other value it starts StoreAssetRactActivity
 * from a SplashActivity and finishes the splash screen. target must match kind, because each
 * branch casts it.
 */
package app.pageview;

import android.content.Intent;
import android.graphics.Bitmap;

import drm.rights.Callback;

import tw.edu.fenveza.reader.SplashActivity;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

public final class PageCallback implements Callback {
    // 0 表示圖片載入完成，其餘表示從啟動畫面進入主畫面
    public final int kind;
    public final Object target;

    public PageCallback(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                ((PageItem)this.target).bitmap = (Bitmap)(((PageItem)this.target).loader.result);
                ((PageItem)this.target).loader = null;
                // Clearing loader lets a later getBitmap start a new load after the bitmap has
                // been cleared.
                return;
            }
            default: {
                SplashActivity activity = (SplashActivity)this.target;
                activity.startActivity(new Intent(activity, StoreAssetRactActivity.class));
                activity.finish();
                return;
            }
        }
    }
}
