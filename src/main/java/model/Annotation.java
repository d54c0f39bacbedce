package model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ralrelix.domain.SyncRecord;

import java.util.ArrayList;

/**
 * A sticky memo on a page: a row of the PenMemo table. points are in the coordinates of a page
 * of pageWidth x pageHeight.
 */
public class Annotation extends SyncRecord {
    public String memoSerialId;
    public int pageWidth;
    public int pageHeight;
    public String memoUuid;
    public String itemId;
    public String assetSerialId;
    public String memoText;
    public String memoStyle;
    /** The asset's id, while a push sends the memo. */
    public String brn;
    public final ArrayList<PointF> points = new ArrayList<>();

    public Annotation(int pageWidth, int pageHeight, String memoUuid, String itemId, String assetSerialId) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.memoUuid = memoUuid;
        this.itemId = itemId;
        this.assetSerialId = assetSerialId;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /** "{x,y}" per point, joined by ';': what penMemoFromCursor and the memo pull read. */
    public String pointsString() {
        StringBuilder sb = new StringBuilder();
        for (PointF p : points) {
            sb.append(sb.length() == 0 ? "{" : ";{").append(p.x).append(',').append(p.y).append('}');
        }
        return sb.toString();
    }

    // Not stored: the sticker's icon and colour (from memoStyle) and its last drawn area.
    public transient Bitmap iconBitmap;
    public int colorResId;
    public RectF bounds;
    public float scale = 1.0f;

    /** The page is drawn scaled by scale; the icon keeps its own size on screen. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The icon's area in page coordinates, its top left corner at the first point. */
    public RectF computeBounds() {
        if (points.isEmpty()) {
            return new RectF();
        }
        PointF p = points.get(0);
        float w = iconBitmap == null ? 0.0f : iconBitmap.getWidth() / scale;
        float h = iconBitmap == null ? 0.0f : iconBitmap.getHeight() / scale;
        return new RectF(p.x, p.y, p.x + w, p.y + h);
    }

    /** Draws the icon; with keepInPage it is moved left so that it ends within pageWidth. */
    public void draw(Canvas canvas, boolean keepInPage, int pageWidth) {
        bounds = computeBounds();
        if (keepInPage && bounds.right > pageWidth) {
            bounds.offset(pageWidth - bounds.right, 0.0f);
        }
        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, null, bounds, null);
        }
    }
}
