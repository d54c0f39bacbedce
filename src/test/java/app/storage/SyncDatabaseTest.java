/*
 * Checks SyncDatabase against Robolectric's SQLite in two ways. The first test checks that each
 * numeric type from 1 to 26 opens a store whose table exists, and that type 27 gives no database.
 * The second test checks that expireAssets marks a past expiry date as expired and treats an
 * expireDate that was changed directly as tampered. Before each test, the cached database in
 * DatabaseProvider is dropped and AppConfig is initialised.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ReadableType;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseTest {
    @Before
    public void openFreshDatabase() {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        // Clears the cached database reference, so a store built in one test does not reuse the
        // one from the previous test.
        DatabaseProvider.database = null;
    }

    @Test
    public void eachTableTypeCreatesItsTable() {
        String[] tables = {"CloudSyncTime", "Area", "AssetBookmark", "Asset", "AssetFormat", "AssetTag", "Collect",
                "DPage", "Entrance", "EventLog", "Libtype", "Marquee", "MultiArea", "MultiEntrance", "MultiLibtype",
                "ReadingProgress", "ReadingRecord", "ReadingTotal", "SyncData", "Tag", "User", "EpubCFIAnnotation",
                "EpubCFIBookmark", "EpubExSmallNcx", "PenMark", "PenMemo"};
        // Types start at 1, so tables[type - 1] maps type 4 to Asset, 17 to ReadingRecord and 26
        // to PenMemo.
        for (int type = 1; type <= tables.length; type++) {
            SyncDatabase store = new SyncDatabase(type);
            Cursor c = store.db.rawQuery("select name from sqlite_master where type='table' and name=?",
                    new String[]{tables[type - 1]});
            // The table name is the failure message, so a failed run names the missing table.
            assertTrue(tables[type - 1], c.moveToFirst());
            c.close();
        }
        // Type 27 is one past the last table, and its store has a null db.
        assertNull(new SyncDatabase(27).db);
    }

    @Test
    public void pastAndTamperedExpireDatesExpireTheAsset() {
        SyncDatabase store = new SyncDatabase(4);
        // Built only for its side effect: type 5 creates the AssetFormat table, and each asset
        // below carries one format.
        new SyncDatabase(5);
        // Times are in seconds: b1 expired an hour ago, and b2 expires a day from now.
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(store.insertAsset(asset("b1", now - 3600)));
        assertTrue(store.insertAsset(asset("b2", now + 86400)));
        String lapsed = String.valueOf(store.findSerialId("u1", "lib", "b1"));
        String lent = String.valueOf(store.findSerialId("u1", "lib", "b2"));

        store.expireAssets("lib", "u1");
        assertEquals(ReadableType.EXPIRED, store.findAsset(lapsed, null).getStatus());
        assertNotEquals(ReadableType.EXPIRED, store.findAsset(lent, null).getStatus());

        // A date moved on without its hash: the asset is left out once, its date reset to 0.
        store.updateAssetColumn(lent, "expireDate", String.valueOf(now + 86400 * 365));
        // The direct column write does not update the stored hash, and findAsset then returns null
        // instead of the altered asset.
        assertNull(store.findAsset(lent, null));
        store.expireAssets("lib", "u1");
        Asset reset = store.findAsset(lent, null);
        assertEquals(0L, reset.getExpireDate());
        assertEquals(ReadableType.EXPIRED, reset.getStatus());
    }

    /**
     * Builds the smallest asset these tests need: user u1, vendor lib, and one epub format of size
     * 10; the id is what findSerialId looks up.
     */
    private static Asset asset(String id, long expireDate) {
        Asset a = new Asset();
        a.setUserId("u1");
        a.setVendor("lib");
        a.setUuid("uuid-" + id);
        a.setId(id);
        a.setExpireDate(expireDate);
        Format epub = new Format();
        epub.setMimetype("application/epub+zip");
        epub.setSize(10);
        List<Format> formats = new ArrayList<>();
        formats.add(epub);
        a.setFormats(formats);
        return a;
    }
}
