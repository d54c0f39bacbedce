package app.asset.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.google.gson.Gson;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.vo.AssetVO;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Shelf sync: the signed using lists end at the refused certificate; behind it, a using list lands in the rows. */
@RunWith(RobolectricTestRunner.class)
public class AssetSyncTaskTest {
    private LocalServer server;
    private final long now = System.currentTimeMillis() / 1000L;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
        ShelfFixture.library("ralrelix", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncSignsInAgainThenEndsAtTheRefusedCertificate() {
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();

        shelf.onClickRefresh(null);
        ShadowLooper.idleMainLooper();

        // No certificate, so no signature: each using list is asked for after a new sign-in and a certificate the
        // licence server refuses; the failure is remembered for the next signed call.
        assertTrue(AppConfig.logFlag);
        assertNull(shelf.syncTask);
        assertFalse(AppConfig.syncFlag);
        // The borrowed list is left as it was; the purchases' missing list fails their entry, as coded.
        assertEquals(ReadableType.READABLE, new SyncDatabase(4).findAsset(serialId, null).getStatus());
        assertEquals(1, shelf.adapterAt(shelf.borrowedIndex).getItemCount());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(shelf.getString(com.ralrelix.assetboxbasic.R.string.asset_box_syncing_error_unknown), message.getText().toString());
    }

    @Test
    public void aUsingListLandsInTheShelfsRows() {
        ShelfFixture.borrowed("gone", "Returned Elsewhere", "application/epub+zip", now - 86400 * 9, now + 86400 * 5);
        // The signed state: the using lists as the library answers them (groups by type, loans with their lend).
        AssetVO[] borrowed = new Gson().fromJson("[{\"type\":\"book\",\"assets\":[{\"uuid\":\"a1\",\"id\":\"a1\",\"title\":\"The Quiet River\","
                + "\"refId\":\"L1\",\"startDate\":" + (now - 3600) + ",\"expireDate\":" + (now + 86400 * 14) + ",\"renewDay\":3,"
                + "\"formats\":[{\"mimetype\":\"application/epub+zip\",\"size\":9000}]}],"
                + "\"reserves\":[{\"uuid\":\"a4\",\"id\":\"a4\",\"refId\":\"R1\",\"title\":\"Mountain Letters\",\"priority\":2,"
                + "\"formats\":[{\"mimetype\":\"application/epub+zip\"}]}]}]", AssetVO[].class);
        AssetVO[] purchased = new Gson().fromJson("[{\"type\":\"magazine\",\"assets\":[{\"uuid\":\"p1\",\"id\":\"p1\","
                + "\"title\":\"Stars Tonight\",\"formats\":[{\"mimetype\":\"application/phej+zip\",\"size\":12000}]}]}]", AssetVO[].class);

        // What the sync does with them (AssetSyncTask.doInBackground, after each list).
        SyncDatabase db = new SyncDatabase(4);
        db.expireAssets("demo", "u1");
        db.markAssetsUnreadableExceptExpired("demo", "u1");
        AssetSyncTask.saveAssets("u1", "demo", borrowed[0].getAssets(), borrowed[0].getReserves(),
                EntranceRegistry.getInstance().findById("demo"), borrowed[0].getType());
        db.markAssetsUnreadable("demo", "u1");
        List purchases = AssetSyncTask.purchases(purchased, "ralrelix");
        db.markAssetsUnreadableExceptExpired("ralrelix", "u1");
        AssetSyncTask.saveAssets("u1", "ralrelix", purchases, null, EntranceRegistry.getInstance().findById("ralrelix"), null);

        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        // New (borrowed within two days), then the book no longer lent (returned). The reserve is saved, but the
        // shelf reads its id under a column name the first commit left empty (IoUtils.readReserveAsset), so the
        // reserve section stays empty.
        android.database.Cursor reserves = db.db.query("ReserveAsset", null, "uuid=?", new String[]{"a4"}, null, null, null);
        assertEquals(1, reserves.getCount());
        reserves.close();
        assertEquals(Arrays.asList(1, 0, 0, 1), shelf.shelfAdapter.sections);
        Asset returned = (Asset) shelf.adapterAt(shelf.borrowedIndex).getAsset(1);
        assertEquals(ReadableType.RETURNED, returned.getStatus());
        Asset magazine = (Asset) shelf.adapterAt(shelf.purchasedIndex).getAsset(0);
        assertEquals("magazine", magazine.getType());
        assertThrows(IllegalStateException.class, () -> AssetSyncTask.purchases(null, "ralrelix"));
    }
}
