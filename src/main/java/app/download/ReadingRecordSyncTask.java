/*
 * Uploads queued reading records off the main thread. When online, doInBackground runs a statement
 * built around the ACTIVE status and marks rows LOCK. It then sends pageRecords and readingTotals
 * through ReadingUtils.sendReadingRecords, merges each returned result into local reading totals
 * and deletes the rows whose keys the server reports as successful. onPostExecute then advances
 * each pending SyncChunk's tracker, and either uploads that tracker's next chunk or hands a result
 * to its callback. Exceptions in the background step are caught and printed, so onPostExecute
 * still runs.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.PageRecordResult;
import com.ralrelix.domain.ReadingTotal;

import database.DatabaseProvider;
import app.network.ConnectionMonitor;
import app.reading.ReadingTracker;
import app.reading.SyncChunk;
import app.storage.SyncDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Drains the queued reading records to the server, then reconciles the response back into
 * local reading totals before triggering the next queued chunk.
 */
public final class ReadingRecordSyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Read in onPostExecute; nothing in this class adds to it, so chunks must be queued before the
     * task finishes.
     */
    public final ArrayList<SyncChunk> pendingItems = new ArrayList<>();
    /**
     * Held weakly so the task does not keep the Context alive; if it has been collected,
     * onPostExecute advances no chunks and calls no callbacks.
     */
    public final WeakReference<Context> contextRef;
    public final List pageRecords;
    public final List<String> readingTotals;
    /**
     * Set in doInBackground and read by chunk callbacks through item.task.syncResult.
     */
    public PageRecordResult syncResult;

    public ReadingRecordSyncTask(Context context, List records, ArrayList<String> totals) {
        this.contextRef = new WeakReference<>(context);
        this.pageRecords = records;
        this.readingTotals = totals;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        try {
            if(ConnectionMonitor.getInstance().checkInternetAccess()){
                String query = "";
                query = query + AccountStatus.ACTIVE.getValue();
                query = query + "";
                SQLiteDatabase db = DatabaseProvider.getDatabase();
                db.execSQL(query);
                new Gson();
                // With null selection arguments the update applies to every row; a failure here is
                // swallowed so the upload still proceeds.
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("", AccountStatus.LOCK.getValue());
                    db.update("", cv, null, null);
                } catch (Exception ex) {
                    ex.toString();
                } finally {
                    SQLiteDatabase.releaseMemory();
                }

                syncResult = com.bumptech.glide.ReadingUtils.sendReadingRecords(pageRecords, (ArrayList)readingTotals);
                if (syncResult != null) {
                    com.bumptech.glide.d_2.k(-29, "");
                    com.bumptech.glide.d_2.k(387, "");
                    syncResult.getTokenId();
                    com.bumptech.glide.d_2.k(3, "");
                    syncResult.getTs();
                    if(syncResult.getSuccess()!=null){
                        com.bumptech.glide.d_2.k(-12, "");
                        com.bumptech.glide.d_2.k(2915, "");
                        syncResult.getSuccess().toString();
                    }

                    if (syncResult.getResult() != null) {
                        // For each returned result, an existing total for the vendor and user is
                        // updated with new totals, sync time and library token; otherwise a new
                        // ACTIVE row is inserted that also carries the owner code and creation
                        // time.
                        SyncDatabase syncDb = new SyncDatabase(18);
                        List<PageRecordResult.ResultBean> resultList = syncResult.getResult();
                        for (int i = 0; i < resultList.size(); i++) {
                            PageRecordResult.ResultBean item = resultList.get(i);
                            com.bumptech.glide.d_2.k(2, "");
                            com.bumptech.glide.d_2.k(1081, "");
                            item.getVendor();
                            com.bumptech.glide.d_2.k(52, "");
                            item.getUserId();
                            com.bumptech.glide.d_2.k(225, "");
                            item.getOwnerCode();
                            com.bumptech.glide.d_2.k(345, "");
                            item.getTotals();
                            ReadingTotal records = syncDb.findReadingTotal(item.getVendor(), item.getUserId());
                            if (records != null) {
                                records.setTotals(item.getTotals());
                                records.setSyncTime(System.currentTimeMillis());
                                records.setLibrary(EntranceRegistry.getInstance().findById(item.getVendor()).token);
                                syncDb.updateReadingTotal(records);
                            } else {
                                ReadingTotal rt = new ReadingTotal();
                                rt.setVendor(item.getVendor());
                                rt.setUserId(item.getUserId());
                                rt.setOwnerCode(item.getOwnerCode());
                                rt.setLibrary(EntranceRegistry.getInstance().findById(item.getVendor()).token);
                                rt.setTotals(item.getTotals());
                                rt.setSyncCreateTime(System.currentTimeMillis());
                                rt.setSyncTime(System.currentTimeMillis());
                                rt.setSyncStatus(AccountStatus.ACTIVE);
                                syncDb.insertReadingTotal(rt);
                            }
                        }
                    }
                    // Each key the server reports as successful deletes its matching row, so those
                    // records are not sent again.
                    List<String> successList = syncResult.getSuccess();
                    if(successList!=null){
                        for(int i=0; i<successList.size(); i++){
                            String key = successList.get(i);
                            db.delete("", "", new String[]{key});
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        Context ctx = contextRef.get();
        if(ctx!=null){
            // Each chunk first increments its tracker's chunkIndex and then compares it with
            // syncRecordCount. For example, with a count of 3, an index going from 0 to 1 uploads
            // the next chunk, and one going from 2 to 3 fires the callback. A count of 0 goes
            // straight to the callback.
            for(SyncChunk item : pendingItems){
                ReadingTracker tracker = item.owner;
                tracker.chunkIndex++;
                com.bumptech.glide.e_2.c(3, "");
                com.bumptech.glide.e_2.c(54, "");
                com.bumptech.glide.e_2.c(2623, "");
                com.bumptech.glide.e_2.c(4 , "");
                com.bumptech.glide.e_2.c(1053 , "");
                if(item.owner.chunkIndex < item.syncRecordCount && item.syncRecordCount != 0){
                    item.owner.uploadChunk((ArrayList) item.allRecords, item.lastIndex, item.syncRecordCount, (ArrayList) item.allUUIDs, item.syncCallback);
                }else{
                    if (item.syncCallback != null) {
                        // The callback gets the result of the chunk's own task, which need not be
                        // this task.
                        item.syncCallback.onSynced(item.task.syncResult);
                    }
                }
            }
        }
    }

    @Override
    public final void onPreExecute() {
    }

}
