/*
 * Counts the pages of each spine item in a web view and records each count in the EpubExPagenation
 * SQLite table and in pageCounts. schedulePagination reads the font name and posts the start task
 * after one second. Each load reports back through onPagesCounted, which retries suspicious
 * widths, stores the count and tells the PositionListener. It then either asks for the page
 * numbers of the item's small TOC entries, finished in onAnnotationListLoaded, or continues with
 * paginateNext, which walks outward from startNode through nodeOffset until every item is counted
 * or visited. The paginating flag gates the callbacks, and cancelPagination and clearCaches stop a
 * run and drop its data.
 */
package com.ralrelix.newepub;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.epub.domain.EpubElementInfo;

import reader.bridge.PositionListener;
import database.DatabaseProvider;
import app.future.DownloadCallback;
import app.storage.SyncDatabase;
import tasks.ActivityTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.sqlite.database.sqlite.SQLiteDatabase;

public class NewPagenationWebView extends NewBTWebView
{
    public PositionListener pagenationListener2;

    /**
     * True while a run is active; onPagesCounted and paginateNext return early when it is false.
     */
    public boolean paginating = false;
    /**
     * True until the start node is handled, so paginateNext leaves nodeOffset at 0 for that node.
     */
    public boolean firstPass = true;
    public int nodeOffset = 0;
    public int startNode;
    public Handler retryHandler;
    public String fontName;
    /**
     * Maps a spine item id to its page count for the current screen size and font; when its size
     * equals the spine size, the run is complete.
     */
    public Map<String, Integer> pageCounts = new HashMap<>();
    /**
     * Maps a spine item id to a map from small TOC element id to the page that element falls on.
     */
    public Map<String, Map<String, Integer>> smallNcxPageNumbers = new HashMap<>();
    /**
     * Counts consecutive reloads of the current item; reset to 0 once a count is accepted.
     */
    public int retryCount = 0;
    private static final int RETRY_LIMIT = 2;


    public NewPagenationWebView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public int getCurrentNode()
    {
        return startNode + nodeOffset;
    }

    /**
     * When the two widths differ by more than 1000 in the mode's direction, the item is reloaded
     * by PaginationThread mode 1, at most RETRY_LIMIT times in a row. The direction is content
     * wider than book when horizontal, and book wider than content when vertical. Example:
     * horizontal, book 1000 and content 2500 differ by 1500, so the item is retried twice and the
     * third result is accepted.
     */
    @Override
    public final void onPagesCounted(float bookWidth, float contentWidth)
    {
        // ignore callbacks while no pagination is running
        if(!paginating)
        {
            return;
        }
        // retry a limited number of times when the widths differ by more than 1000
        if((verticalMode && bookWidth - contentWidth > 1000) || (!verticalMode && (contentWidth - bookWidth) > 1000))
        {
            if(retryCount < RETRY_LIMIT)
            {
                retryCount++;
                new PaginationThread(this, 1).start();
                return;
            }
        }
        retryCount = 0;

        int pageCount = calcPageIndex(bookWidth, contentWidth);

        int id = getCurrentNode();
        String cacheID = (String) asset.getOpf().spineItems.get(id);

        // store pageCount to the database
        String sqlPagenationTable = "create table if not exists EpubExPagenation(assetSerialId Integer not null, itemId varchar(100) not null,"
                                    + "screenWidth int default 0,screenHeight int default 0,pageCount int default 0,fontSize int default 0,"
                                    + "fontName varchar(100) default 'default',syncObjectId varchar(200),syncCreateTime long default 0,"
                                    + "syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"
                                    + AccountStatus.ACTIVE
                                    + "',primary key(assetSerialId,itemId,screenWidth,screenHeight,fontSize,fontName),"
                                    + "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);";

        // CREATE TABLE IF NOT EXISTS runs on every callback and does nothing once the table
        // exists. The primary key covers asset, item, screen size, font size and font name, so a
        // second count for the same layout makes insertOrThrow throw, and success stays false.
        SQLiteDatabase database = DatabaseProvider.getDatabase();
        database.execSQL(sqlPagenationTable);
        int fontSize = activity.getTextSize();
        boolean success = false;
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("assetSerialId", serialId);
            cv.put("itemId", cacheID);
            cv.put("screenWidth", (int) screenWidth);
            cv.put("screenHeight", (int) screenHeight);
            cv.put("fontSize", fontSize);
            cv.put("pageCount", pageCount);
            cv.put("fontName", fontName);
            success = database.insertOrThrow("EpubExPagenation", null, cv) != -1;
        }
        catch(Exception e)
        {
            success = false;
            e.toString();
        }
        finally
        {
            // Runs whether or not the insert succeeded.
            SQLiteDatabase.releaseMemory();
        }

        // The in-memory count follows the database: a failed insert leaves this item out of
        // pageCounts, while the listener below is still told the count.
        if(success)
        {
            pageCounts.put(cacheID, pageCount);
        }

        pagenationListener2.updatePosition(id, pageCount);

        if(firstPass)
        {
            firstPass = false;
        }

        // For items with small TOC entries, the entry ids are joined with ';' in HashMap order (a
        // map of a and b gives "a;b", with the trailing ';' cut off). They are handed to
        // DownloadCallback mode 13 on the UI thread, and the run then continues from
        // onAnnotationListLoaded instead of here.
        if(smallNcxPageNumbers.containsKey(cacheID))
        {
            Iterator keys = ((Map) smallNcxPageNumbers.get(cacheID)).keySet().iterator();
            String ids = "";
            while(keys.hasNext())
            {
                Object key = keys.next();
                ids = ids + key + ";";
            }
            ids = ids.substring(0, ids.lastIndexOf(";"));
            activity.runOnUiThread(new DownloadCallback(this, ids, 13));
        }
        else
            paginateNext();
    }

    /**
     * Reads the first JSON array found before the top-level closing brace as a list of
     * EpubElementInfo; if no array comes first, the list stays empty. For each element, the first
     * ';'-separated rect that contains '{' gives its left and top. The page is top / pageHeight in
     * vertical mode or left / pageWidth otherwise: "{2150.7, 40}" with pageWidth 1000 gives page
     * 2. Each page is written with insertEpubExSmallNcx and, when that succeeds, also into
     * smallNcxPageNumbers.
     */
    @Override
    public final void onAnnotationListLoaded(String highlightJSON)
    {
        try
        {
            List<EpubElementInfo> elementInfos = new ArrayList<EpubElementInfo>();

            JsonFactory f = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(f);
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            f.setCodec(mapper);
            JsonParser jp = f.createJsonParser(highlightJSON);

            JsonToken current = jp.nextToken();
            while(current != JsonToken.END_OBJECT)
            {
                if(current == JsonToken.START_ARRAY)
                {
                    elementInfos = mapper.readValue(jp, mapper.getTypeFactory().constructCollectionType(List.class, EpubElementInfo.class));
                    break;
                }
                current = jp.nextToken();
            }

            SyncDatabase dAdapter = new SyncDatabase(24);

            for(EpubElementInfo data : elementInfos)
            {
                String rectList[] = data.getRects().split(";");
                for(String str : rectList)
                {
                    // use the first rect that has coordinates
                    if(str.contains("{"))
                    {
                        str = str.replace("{", "");
                        str = str.replace("}", "");
                        String[] coords = str.split(",");
                        // The cast truncates toward zero, so 2150.7 becomes 2150.
                        int left = (int) Double.parseDouble(coords[0].trim());
                        int top = (int) Double.parseDouble(coords[1].trim());

                        int number = verticalMode ? top / pageHeight : left / pageWidth;

                        String smallNcxID = data.getTagId();
                        int id = getCurrentNode();
                        String itemId = (String) asset.getOpf().spineItems.get(id);

                        int fontSize = activity.getTextSize();
                        int width = (int) screenWidth;
                        int height = (int) screenHeight;

                        boolean success = dAdapter.insertEpubExSmallNcx(serialId, itemId, smallNcxID, width, height, fontSize, number, fontName);
                        if(success)
                        {
                            ((Map) smallNcxPageNumbers.get(itemId)).put(smallNcxID, number);
                        }
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Called after both success and failure, so a bad payload does not stall the run.
        paginateNext();
    }

    public Map<String, Integer> getPagenationResult()
    {
        return pageCounts;
    }

    public Map<String, Map<String, Integer>> getSmallNcxPageNumberMap()
    {
        return smallNcxPageNumbers;
    }

    public void setOnPagenationListener(PositionListener listener)
    {
        pagenationListener2 = listener;
    }

    // Set caches to null before closing
    public final void clearCaches()
    {
        // Each map is cleared and set to null under its own lock; afterwards getPagenationResult
        // and getSmallNcxPageNumberMap return null.
        if(pageCounts != null)
        {
            synchronized(pageCounts)
            {
                if(pageCounts != null)
                {
                    pageCounts.clear();
                }
                pageCounts = null;
            }
        }
        if(smallNcxPageNumbers != null)
        {
            synchronized(smallNcxPageNumbers)
            {
                if(smallNcxPageNumbers != null)
                {
                    smallNcxPageNumbers.clear();
                }
                smallNcxPageNumbers = null;
            }
        }
    }

    /**
     * After the start node, nodeOffset alternates outward through 1, -1, 2, -2, 3, so nodes are
     * visited as startNode+1, startNode-1, startNode+2 and so on. Nodes outside the spine are
     * skipped by calling this method again, until the offset's magnitude reaches the spine size.
     * Example: startNode 1 of 3 items visits node 2, then node 0, skips 3 and -1, and stops at
     * offset 3.
     */
    public final void paginateNext()
    {
        // The free limit is checked before anything else and cancels the whole run, including any
        // pending scheduled start.
        if(activity.isAtFreeLimit())
        {
            cancelPagination();
            return;
        }

        // If this webView is not paginating, return early
        if(!paginating)
        {
            return;
        }

        // if dictionary is the same size as item list, then all are paginated
        if(pageCounts != null && pageCounts.size() == asset.getOpf().spineItems.size())
        {
            Set keys = pageCounts.keySet();
            for(Iterator i = keys.iterator(); i.hasNext();)
            {
                String key = (String) i.next();
            }
            if(pagenationListener2 != null)
            {
                pagenationListener2.refresh();
            }
            paginating = false;
            return;
        }

        if(!firstPass)
        {
            nodeOffset = nodeOffset * -1;
            if(nodeOffset >= 0)
            {
                nodeOffset++;
            }

            if(getCurrentNode() < 0 || getCurrentNode() > asset.getOpf().spineItems.size() - 1)
            {
                // Once the offset reaches the item count, every index has been visited.
                if(Math.abs(nodeOffset) >= asset.getOpf().spineItems.size())
                {
                    if(pagenationListener2 != null)
                    {
                        pagenationListener2.refresh();
                    }
                    paginating = false;
                    return;
                }
                paginateNext();
                return;
            }
        }

        // A negative node reaches this point only on the first pass; the method returns without
        // clearing paginating.
        if(getCurrentNode() < 0)
        {
            return;
        }

        // An item is loaded only when its index is below the smallNcxTocList size. Otherwise no
        // thread is started here and the item is skipped.
        int smallNcxTocCount = asset.getOpf().navItems.size();

        // look up an already known page count for the current item
        Integer pageCount = (Integer) pageCounts.get(asset.getOpf().spineItems.get(getCurrentNode()));
        // without a known page count, load the item to count its pages
        if((pageCount == null || pageCount == 0))
        {
            // load updated webview with new content
            if(smallNcxTocCount > 0 && getCurrentNode() >= 0 && getCurrentNode() < smallNcxTocCount)
            {
                // The load runs on a PaginationThread (mode 0), and its result returns through
                // onPagesCounted, which calls paginateNext again.
                new PaginationThread(this, 0).start();
            }
            else
            {
                if(firstPass)
                {
                    firstPass = false;
                }
                // An item that is not loaded still moves firstPass off, so the next call advances
                // nodeOffset.
                paginateNext();
            }
        }
        else
        {
            // this item is already counted, continue with the next one
            if(firstPass)
            {
                firstPass = false;
            }
            paginateNext();
        }
    }

    /**
     * Does nothing while a run is active. Otherwise it reads this asset's font name from private
     * shared preferences, with a default, and posts an ActivityTask (mode 5) carrying count one
     * second later. The task runs on retryHandler, which is created lazily on the calling thread's
     * looper. paginating is not set here, so each call made before the run starts posts another
     * task.
     */
    public final void schedulePagination(int count)
    {
        // if paginating, don't reschedule pagination again
        if(paginating)
        {
            return;
        }

        // font name used for this pagination run
        fontName = activity.getSharedPreferences(com.bumptech.glide.e_2.c(131, "BWVCSWOEEX"), Context.MODE_PRIVATE)
                .getString(activity.getAssetFontKey(), com.bumptech.glide.e_2.c(3135, "{%'#6(1"));

        // Schedule pagination
        if(retryHandler == null)
        {
            retryHandler = new Handler();
        }
        retryHandler.postDelayed(new ActivityTask(this, count, 5), 1000);
    }

    /**
     * Removes pending scheduled tasks and clears paginating; a load that has already started still
     * calls back, but its onPagesCounted then returns at once.
     */
    public final void cancelPagination()
    {
        if(retryHandler != null)
        {
            retryHandler.removeCallbacksAndMessages(null);
        }
        if(paginating)
        {
            paginating = false;
        }
    }
}
