/*
 * A Glide bitmap target that fills one side of a sync-conflict row. Index 0 puts the loaded page
 * image into the local preview and overlays the pen marks stored locally for that asset and spine
 * item. Any other index puts the image into the cloud preview and overlays strokes decoded from
 * the conflict data. The cloud strokes arrive as URL-safe Base64 of gzip-compressed JSON, which is
 * decoded, decompressed and parsed into curve objects, then rebuilt into pen marks point by point.
 * Both paths wrap the marks in a stroke annotation scaled to the adapter's screen width and redraw
 * the view.
 */
package app.syncconflict;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import pen.PenMark;
import app.pen.StrokeAnnotation;
import app.storage.SyncDatabase;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralrelix.cloud.FreehandCurves;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.Asset;
import util.IoUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

public final class PreviewLoadCallback extends CustomTarget {
    public final int index;
    public final SyncConflictAdapter adapter;
    public final SyncItemHolder holder;
    public final FreehandSData data;

    public PreviewLoadCallback(SyncConflictAdapter adapter, SyncItemHolder holder, FreehandSData data, int index) {
        super();
        this.index = index;
        this.adapter = adapter;
        this.holder = holder;
        this.data = data;
    }

    /**
     * Clearing the load does nothing for any index, so the previews keep whatever bitmap and
     * overlay they last received.
     */
    @Override
    public final void  onLoadCleared(Drawable drawable) {
        switch (index) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void  onResourceReady(Object obj, Transition transition) {
        switch (index) {
            case 0:
                Bitmap bitmap = (Bitmap) obj;
                holder.localImage.setImageBitmap(bitmap);
                // Local marks come from a new database helper built with 25, looked up by the
                // asset's serial id and this row's spine id.
                ArrayList markers = new SyncDatabase(25).findPenMarks(adapter.asset.getSerialId(),data.getSpineId());
                StrokeAnnotation annotation = new StrokeAnnotation(adapter.asset, data.getSpineId(), adapter.screenWidth, markers);
                holder.localImage.setLightPenController(annotation);
                // Invalidating after the controller is set makes the overlay draw on top of the
                // new bitmap.
                holder.localImage.invalidate();
                return;
            default:
                Bitmap bitmap3 = (Bitmap) obj;
                holder.cloudImage.setImageBitmap(bitmap3);
                FreehandSData sData = data;
                SyncConflictAdapter adapter2 = adapter;
                Asset asset2 = adapter.asset;
                ObjectMapper mapper=new ObjectMapper();
                ArrayList list4=new ArrayList();
                FreehandCurves[] crvs=null;
                try {
                    // The curve text is Base64-decoded with the URL-safe alphabet and no line
                    // wrapping, then gunzipped; new String uses the platform default charset.
                    byte[] byteCurves= IoUtils.decompressGzip(Base64.decode(sData.getCurves().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    String strCurves=new String(byteCurves);
                    crvs=mapper.readValue(strCurves,FreehandCurves[].class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (crvs!=null && crvs.length>0){
                    for(FreehandCurves crv : crvs){
                        // Each curve becomes its own pen mark, sized to the conflict data's canvas
                        // with both dimensions cast to int.
                        PenMark mark=new PenMark((int)sData.getCanvasWidth(), (int)sData.getCanvasHeight(), sData.getSpineId(), asset2.getSerialId(), 0);
                        float width= (float) crv.getStrokeWidth();
                        if (crv.getStrokeColor() == null || crv.getStrokeColor().length() == 0) {
                            // An empty or missing colour is replaced with a library-supplied
                            // default, because Color.parseColor throws on an empty string and this
                            // code is outside the try.
                            crv.setStrokeColor(com.bumptech.glide.d_2.k(475, "xlmnopq"));
                        }
                        mark.setColor(Color.parseColor(crv.getStrokeColor()));
                        // The mark's page size then takes the curve's own canvas size, which may
                        // differ from the size passed to the constructor.
                        mark.pageWidth=crv.getCanvasWidth();
                        mark.pageHeight=crv.getCanvasHeight();
                        mark.setStrokeWidth(width);
                        mark.setAlpha((float) crv.getStrokeAlpha());
                        // Points are separated by semicolons; for example "{10,20};{11,22,0.5}"
                        // yields a plain point at (10,20) and a pressure point at (11,22) with
                        // width 0.5, while pieces with any other field count are skipped.
                        String pointPairs[]=crv.getPoints().split(";");
                        for (int j=0;j<pointPairs.length;j++){
                            // each point is "{x,y}" or "{x,y,width}"
                            String coordinates[]=pointPairs[j].replace("{","").replace("}","").split(",");
                            if (coordinates.length==2){
                                mark.addPoint(Float.parseFloat(coordinates[0]),Float.parseFloat(coordinates[1]));
                            }else if (coordinates.length==3){
                                mark.addPressurePoint(Float.parseFloat(coordinates[0]),Float.parseFloat(coordinates[1]), Float.parseFloat(coordinates[2]));
                            }
                        }
                        // Every mark gets a fresh random UUID, so rebinding the same row produces
                        // new ids each time.
                        mark.penUuid=UUID.randomUUID().toString();
                        list4.add(mark);
                    }
                }
                StrokeAnnotation annotation2 = new StrokeAnnotation(asset2, sData.getSpineId(), adapter2.screenWidth, list4);
                holder.cloudImage.setLightPenController(annotation2);
                holder.cloudImage.invalidate();
                return;
        }
    }

    private void showPlaceholder(Drawable drawable) {
        switch (index) {
            case 0:
                return;
            default:

        }
    }

    private void hidePlaceholder(Drawable drawable) {
        switch (index) {
            case 0:
                return;
            default:

        }
    }
}
