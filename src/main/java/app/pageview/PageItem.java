/*
 * Holds one item on a page: its bounds in page coordinates, an image file path and a bitmap that
 * loads lazily. getBitmap returns the cached bitmap, or on the first call starts a GeneralTask on
 * the thread pool whose PageCallback fills bitmap and clears loader; callers keep calling it on
 * later draws until the image appears. PageRenderer reads the width and height of a page's first
 * item as the page size and falls back to the view's size when width is 0.
 */
package app.pageview;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;

import app.asset.task.GeneralTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PageItem implements Serializable {
    public RectF bounds;
    public String imagePath;
    /**
     * Null until a load finishes, and again after PageRenderer.clearBitmaps.
     */
    public Bitmap bitmap;
    public List links;
    /**
     * Non-null only while a load is running; this prevents a second load of the same image.
     */
    public GeneralTask loader;
    public int width;
    public int height;

    public PageItem() {
        super();
    }

    // 已載入則回傳圖片，否則在背景開始載入並回傳 null
    public final Bitmap getBitmap() {
        // Going through getImagePath means a missing file or a directory never starts a load and
        // always yields null.
        String imagePath = this.getImagePath();
        if(imagePath != null) {
            if(this.bitmap != null) {
                return this.bitmap;
            }

            // While a load is running, repeated calls return null without creating more tasks.
            if(this.loader == null) {
                this.loader = new GeneralTask(imagePath);
                this.loader.listeners.add(new PageCallback(((Object)this), 0));
                this.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        return null;
    }

    public final String getImagePath() {
        // Checked on every call, so a file deleted after loading makes getBitmap return null even
        // though a bitmap is cached.
        if(this.imagePath != null && new File(this.imagePath).exists() && new File(this.imagePath).isFile()) {
            return this.imagePath;
        }
        return null;
    }

    public static void checkCertificates(ArrayList certs) {
        if(certs.size() == 0) {
            com.bumptech.glide.e_2.c(4, "jjhb");
        }
        else if(certs.size() == 1) {
            String certId = ((PageInfo)(certs.get(0))).id;
            if(certId.contains(com.bumptech.glide.e_2.c(4, "rlbbg"))) {
                com.bumptech.glide.e_2.c(6, "pnlle");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(1617, "0'7=:"))) {
                com.bumptech.glide.e_2.c(-13, "2!1?8");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(105, "!9/"))) {
                com.bumptech.glide.e_2.c(333, "%=+");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(32, "ilcda"))) {
                com.bumptech.glide.e_2.c(58, "sv}z{");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(1131, "?)5:"))) {
                com.bumptech.glide.e_2.c(3, "wa}r");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(60, "lyx"))) {
                com.bumptech.glide.e_2.c(73, "9.-");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(-29, "+0(*")) || certId.contains(com.bumptech.glide.e_2.c(-106, "n:mkv"))) {
                com.bumptech.glide.e_2.c(-15, "9&>8");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(4, "|(kwmn_Y@"))) {
                com.bumptech.glide.e_2.c(37, "h5r0");
            }
            else if(certId.contains(com.bumptech.glide.e_2.c(192, "(85&&j-\"1"))) {
                com.bumptech.glide.e_2.c(1239, ":k,b\u00109$");
            }
        }
        else {
            com.bumptech.glide.e_2.c(3, "naaof");
        }
    }
}
