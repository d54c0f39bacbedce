package app.sync.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Base64;

import app.storage.SyncDatabase;

import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.Format;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pen.PenMark;
import util.IoUtils;

@RunWith(RobolectricTestRunner.class)
public class PenMarkSyncTaskTest {

    /** A pulled page's curves become one PenMark row each, on the curve's own canvas size. */
    @Test
    public void pulledCurvesAreStoredOneRowPerCurve() {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        DatabaseProvider.database = null;
        SyncDatabase assets = new SyncDatabase(4);
        new SyncDatabase(5);
        Asset asset = new Asset();
        asset.setUserId("u1");
        asset.setVendor("lib");
        asset.setUuid("uuid-b1");
        asset.setId("b1");
        Format format = new Format();
        format.setMimetype("application/phej+zip");
        List<Format> formats = new ArrayList<>();
        formats.add(format);
        asset.setFormats(formats);
        assertTrue(assets.insertAsset(asset));
        asset.setSerialId(String.valueOf(assets.findSerialId("u1", "lib", "b1")));

        String curves = "[{\"strokeColor\":\"\",\"strokeAlpha\":0.5,\"points\":\"{1,2};{3,4}\",\"strokeWidth\":2,\"canvasWidth\":300,\"canvasHeight\":400},"
                + "{\"strokeColor\":\"#FF0000\",\"strokeAlpha\":1,\"points\":\"{5,6,0.8}\",\"strokeWidth\":3,\"canvasWidth\":600,\"canvasHeight\":800}]";
        FreehandSData data = new FreehandSData();
        data.setSpineId("p7");
        data.setCanvasWidth(100);
        data.setCanvasHeight(100);
        data.setObjectId("o1");
        data.setUpdateTime(5L);
        data.setCurves(Base64.encodeToString(IoUtils.compressGzip(curves), Base64.URL_SAFE | Base64.NO_WRAP));
        assertTrue(PenMarkSyncTask.saveCurves(data, asset));

        ArrayList marks = new SyncDatabase(25).findPenMarks(asset.getSerialId(), "p7");
        assertEquals(2, marks.size());
        PenMark plain = (PenMark) marks.get(0);
        PenMark pressure = (PenMark) marks.get(1);
        assertEquals(300, plain.pageWidth);
        assertEquals(Color.BLACK, plain.paint.getColor() | 0xFF000000);
        assertEquals(2, plain.points.size());
        assertEquals(800, pressure.pageHeight);
        assertEquals("eink", pressure.deviceType);
        assertEquals("#FF0000", pressure.getColorString());
        assertEquals("o1", pressure.getSyncObjectId());
    }
}
