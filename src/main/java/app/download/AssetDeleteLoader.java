/*
 * Removes one asset's download on a loader thread. It marks the status field that matches the
 * first format as paused and writes both status columns to the Asset row. It then halts the shared
 * download scheduler, waits for it to finish, deletes the row, restarts the scheduler and finally
 * passes the file path to e_2.b. The scheduler is a process-wide singleton reached through
 * getInstance.
 */
package app.download;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;

import com.bumptech.glide.e_2;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Format;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;

import app.download2.DownloadScheduler;
import database.DatabaseProvider;

public final class AssetDeleteLoader extends AsyncTaskLoader {
    public final Asset asset;
    public final String filePath;

    public AssetDeleteLoader(Context context, String filePath, Asset asset) {
        super(context);
        this.filePath = filePath;
        this.asset = asset;
    }

    @Override
    public final Object loadInBackground() {
        Asset asset = this.asset;
        // Only the first format decides which of the two status fields is paused, so the format
        // list must hold at least one entry.
        if(((Format) asset.getFormats().get(0)).getMimetype().contains(e_2.c(99, ""))) {
            asset.setEpubDownloadStatus(DownloadStatus.PAUSE_DOWNLOAD);
        } else {
            asset.setNonepubDownloadStatus(DownloadStatus.PAUSE_DOWNLOAD);
        }
        SQLiteDatabase db = DatabaseProvider.getDatabase();
        // Creating the table if it is absent lets the update and delete below run against a fresh
        // database, where they simply touch no rows.
        db.execSQL("create table if not exists Asset(serialId INTEGER, userId varchar(200) not null, vendor varchar(200) not null,uuid varchar(200) not null, id varchar(200) not null, type varchar(200),title varchar(200),author varchar(200),coverUrl varchar(200),coverSizeW varchar(200),coverSizeH varchar(200),publishDate varchar(200),startDate long,expireDate long,expireDateHash varchar(255),renewDay int,refType varchar(200),refId varchar(200),publisher varchar(200),ralrelixType varchar(100),ecourseOpen int default 0,downloadEpubStatus int(20) default -1,downloadHejStatus int(20) default -1,status int default 0,contentServer varchar(200),contentType int default 0,allowGBConvert varchar(100) default \'Y\',allowTTS varchar(100) default \'N\',isMedia varchar(100) default \'N\',epubLayout varchar(100) ,ownerCode varchar(200),ownerName varchar(200),categoryCode varchar(200),categoryName varchar(200),readingId varchar(200),readingType varchar(200),primary key(serialId));");
        ContentValues values = new ContentValues();
        values.put("downloadEpubStatus", Integer.valueOf(asset.getEpubDownloadStatus().value));
        values.put("downloadHejStatus", Integer.valueOf(asset.getNonepubDownloadStatus().value));
        // Both columns are written from the in-memory statuses, so the status not changed above is
        // written back with its current value.
        db.update("Asset", values, "serialId=?", new String[]{asset.getSerialId()});
        DownloadScheduler.getInstance().running = false;
        DownloadScheduler.getInstance().stopWorkers();
        // wait until the scheduler reports that it has stopped
        while(!DownloadScheduler.getInstance().allFinished()) {
            // An interrupt is only printed; the loop keeps polling every 500 ms until allFinished
            // returns true.
            try {
                Thread.sleep(500L);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The row is deleted only after the scheduler reports all work finished, and downloads are
        // started again afterwards.
        db.delete("Asset", "serialId=?", new String[]{asset.getSerialId()});
        DownloadScheduler.getInstance().startDownloads();
        File file = new File(this.filePath);
        e_2.b(file);
        return null;
    }
}
