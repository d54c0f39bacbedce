package model;

import android.graphics.PointF;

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

    /** "{x,y};" per point: what penMemoFromCursor reads. */
    public String pointsString() {
        StringBuilder sb = new StringBuilder();
        for (PointF p : points) {
            sb.append('{').append(p.x).append(',').append(p.y).append("};");
        }
        return sb.toString();
    }
}
