/*
 * Removes assets that lack a usable expiry date: it queries them, deletes each database row, and
 * hands a path built from vendor, user id, id and the first format's mimetype to e_2.b. Only mode
 * 0 runs the cleanup. A failed query leaves the list empty, and a failure on one asset is caught
 * without stopping the others.
 */
package background;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.Format;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import app.storage.SyncDatabase;
import util.IoUtils;

public final class AssetCleanupTask extends AsyncTask {
   public final int mode;

   public AssetCleanupTask(int mode) {
      this.mode = mode;
   }

   public final Object doInBackground(Object[] params) {
      switch(this.mode) {
      case 0:
         // deletes assets without a usable expiry date, then removes their files
         SyncDatabase database = new SyncDatabase(4);
         List assets = new ArrayList();
         Cursor cursor = null;

         try {
            // Joins on serialId, so only assets with at least one AssetFormat row match; the bound
            // values "0" and "" fill the two placeholders in order.
            cursor = database.db.query("Asset,AssetFormat", (String[])null, "(Asset.expireDate IS NULL or Asset.expireDate=? or Asset.expireDate=? ) and AssetFormat.assetSerialId = Asset.serialId", new String[]{"0", ""}, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
               assets = database.assetsFromCursor(cursor);
            }
         } catch (Exception e) {
            e.getMessage();
         } finally {
            if (cursor != null) {
               cursor.close();
            }

            SQLiteDatabase.releaseMemory();
         }

         Iterator iterator = assets.iterator();

         while(iterator.hasNext()) {
            AssetBase asset = (Asset)iterator.next();
            try {
               // The row is deleted first, so if the asset has no formats and get(0) throws, only
               // the path step is skipped for that asset.
               database.deleteAsset(asset.getSerialId());
               String mimetype = ((Format)asset.getFormats().get(0)).getMimetype();
               // Example: vendor "v", user id "u" and id "a1" give appFolderPath + "v/u/" +
               // appendMimeSuffix("a1", mimetype).
               com.bumptech.glide.e_2.b(new File(AppConfig.appFolderPath + asset.getVendor() + "/" + asset.getUserId() + "/"
                     + IoUtils.appendMimeSuffix(asset.getId(), mimetype)));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return null;
      default:
         throw null;
      }
   }

   public void onPostExecute(Object result) {
      switch(this.mode) {
      case 1:
         super.onPostExecute((Void)result);
         break;
      default:
         super.onPostExecute(result);
      }

   }

   public void onPreExecute() {
      switch(this.mode) {
      case 1:
         super.onPreExecute();
         break;
      default:
         super.onPreExecute();
      }

   }
}
