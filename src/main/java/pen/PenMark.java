package pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.ralrelix.domain.SyncRecord;

import java.util.ArrayList;

/**
 * One pen stroke on a page: a row of the PenMark table. The page size is the size the stroke was
 * drawn on; points are in that page's coordinates, pressures beside them for pressure points.
 */
public class PenMark extends SyncRecord {
    public String penMarkSerialId;
    public int pageWidth;
    public int pageHeight;
    public final String itemId;
    public String assetSerialId;
    public String penUuid;
    public String deviceType;
    /** The asset's id (brn) and the page's merged curves JSON, while a push sends the page. */
    public String brn, curves;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArrayList<PointF> points = new ArrayList<>();
    public final ArrayList<Float> pressures = new ArrayList<>();
    private final PenMode penMode;
    /** The zoom scale of the page when the stroke was drawn. */
    public float scale = 1f;

    /** style 1 is a straight line, anything else a curve. A new stroke gets its own uuid (a row read back keeps its stored one). */
    public PenMark(int pageWidth, int pageHeight, String itemId, String assetSerialId, int style) {
        this.penUuid = java.util.UUID.randomUUID().toString();
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.itemId = itemId;
        this.assetSerialId = assetSerialId;
        this.penMode = style == 1 ? PenMode.STRAIGHT : PenMode.CURVE;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public PenMode getPenMode() {
        return penMode;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setPenSize(float size) {
        paint.setStrokeWidth(size);
    }

    /** alpha is a fraction from 0 to 1, as the table keeps it. */
    public void setAlpha(float alpha) {
        paint.setAlpha(Math.round(alpha * 255));
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
        pressures.add(null);
    }

    public void addPressurePoint(float x, float y, float pressure) {
        points.add(new PointF(x, y));
        pressures.add(pressure);
    }

    /** "{x,y};" per point, "{x,y,pressure};" per pressure point: what penMarkFromCursor reads. */
    public String pointsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            sb.append('{').append(p.x).append(',').append(p.y);
            if (pressures.get(i) != null) {
                sb.append(',').append(pressures.get(i));
            }
            sb.append("};");
        }
        return sb.toString();
    }

    /** "#RRGGBB", as the cloud's curves carry the stroke colour. */
    public String getColorString() {
        return String.format("#%06X", paint.getColor() & 0xFFFFFF);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPenColor(int color) {
        setColor(color);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /** A straight line from the first to the last point, or a curve through all points. */
    public void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        PointF first = points.get(0);
        PointF last = points.get(points.size() - 1);
        if (penMode == PenMode.STRAIGHT) {
            canvas.drawLine(first.x, first.y, last.x, last.y, paint);
            return;
        }
        Path path = new Path();
        path.moveTo(first.x, first.y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, paint);
    }
}
