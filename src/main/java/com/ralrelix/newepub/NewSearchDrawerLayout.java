/*
 * Runs full-text search for the reader's search drawer. startSearch reads the query, cancels any
 * running ChapterSearchTask and starts a new one on the thread pool. One SearchResultCallback is
 * set on both the task and its search web view. applyPageNumbers then turns each result's page
 * within its item into a page of the whole book using the activity's pagination counts, sorts the
 * results and refreshes the adapter. reset detaches the listeners, cancels the task and empties
 * the results, and all activity access goes through activityRef, which must be set first.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.newepub.search.NewEpubSearchWord;

import app.sort.ItemComparator;
import app.search.ChapterSearchTask;
import app.search.SearchResultAdapter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 阅读搜索抽屉界面
 */
public class NewSearchDrawerLayout extends LinearLayout
{
    public ProgressBar progressBar;
    public EditText searchInput;
    public SlideItemCallback clickListener;
    public String query;
    public ArrayList searchResults;
    /**
     * Passed unchanged to each new ChapterSearchTask; reset sets it back to 0.
     */
    public int searchFlags;
    public ChapterSearchTask searchTask;
    public SearchResultAdapter resultAdapter;
    public Asset asset;
    public AbstractDRMHelper drmHelper;


    public NewSearchDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final SearchEditorActionListener resultsCallback = new SearchEditorActionListener(this);


    /**
     * For each result, sums the page counts of the items at adapter.nodeIds positions before the
     * result's node, then adds the result's 0-based page plus 1. Example: counts 10 and 12 for
     * items 0 and 1, result at node 2 on page 3: 3 + 1 + 22 = 26. A result with page -1, no count
     * map, or a preceding item without a count keeps book page 0. Running past the map size first
     * gives only the pages summed so far. Results are then sorted with ItemComparator(2).
     */
    public static void applyPageNumbers(NewSearchDrawerLayout mThis)
    {
        if(mThis.activityRef.get() != null)
        {
            SearchResultAdapter adapter = mThis.resultAdapter;
            Map<String, Integer> pagenationResult = ((NewEpubActivity) mThis.activityRef.get()).getPagenationResult();
            ArrayList results = mThis.searchResults;
            adapter.keyword = mThis.query;
            adapter.pageCounts = pagenationResult;
            // The adapter's list is rebuilt from searchResults on every call, so repeated calls do
            // not duplicate entries.
            if(adapter.words == null)
            {
                adapter.words = new ArrayList<>();
            }
            adapter.words.clear();
            if(results != null)
            {
                for(NewEpubSearchWord word : (ArrayList<NewEpubSearchWord>) results)
                {
                    // page number in the whole book: pages of preceding items plus the page in this item
                    int pageNumberOfBook = 0;
                    if(adapter.pageCounts != null && word.getPageNumber() != -1)
                    {
                        int nodeIndex = word.getNodeIndex();
                        int index = 0;
                        int pagesBefore = 0;
                        while(true)
                        {
                            if(index >= adapter.pageCounts.size() && index < nodeIndex)
                            {
                                pageNumberOfBook = pagesBefore;
                                break;
                            }
                            if(index >= nodeIndex)
                            {
                                pageNumberOfBook = word.getPageNumber() + 1 + pagesBefore;
                                break;
                            }
                            List itemIds = adapter.nodeIds;
                            if(adapter.pageCounts.get(itemIds.get(index)) == null)
                            {
                                break;
                            }
                            pagesBefore += ((Integer) adapter.pageCounts.get(itemIds.get(index))).intValue();
                            index++;
                        }
                    }
                    word.setPageNumberOfBook(pageNumberOfBook);
                    adapter.words.add(word);
                }
                Collections.sort(adapter.words, new ItemComparator(2));
            }
            mThis.resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Weak, so this drawer does not keep the activity reachable; each method checks get() for null
     * and does nothing when the activity is gone.
     */
    public WeakReference activityRef;


    // ----------------------------------------------------------
    //
    // Search Functionality
    //
    // ----------------------------------------------------------

    /**
     * Cancels the async search queue
     */
    public final void reset()
    {
        // Listeners are detached before the task is cancelled, so a late callback from the task or
        // its web view reaches no listener. searchResults then gets a fresh empty list instead of
        // being cleared in place.
        if(searchTask != null)
        {
            searchTask.listener = null;
            Reference webViewRef = searchTask.viewRef;
            if(webViewRef.get() != null)
            {
                ((NewSearchWebView) webViewRef.get()).setPagenationListener(null);
            }
        }

        // cancel old search query (if applicable)
        if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            searchTask.cancel(true);
        }

        // reset searchFlags
        searchFlags = 0;

        // Clear any previous search data from parsing
        searchResults = new ArrayList<NewEpubSearchWord>();
        if(resultAdapter != null)
        {
            if(resultAdapter.words != null)
            {
                resultAdapter.words.clear();
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the soft keyboard for the given view
     */
    public final void hideKeyboard(View view)
    {
        // Focus is cleared before the keyboard is hidden through the view's window token, and the
        // view's focus flags are then reset.
        if(activityRef.get() != null)
        {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) ((NewEpubActivity) activityRef.get()).getSystemService(com.bumptech.glide.d_2.k(-74, "\u007fyhlnDqxjw/%"));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.setFocusable(false);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Asynchronously search this epub
     *
     */
    public final void startSearch()
    {
        // A blank query returns before anything is cleared or cancelled. Otherwise the activity's
        // previous search is cleared, and any running task is cancelled with interruption before a
        // new one starts with the trimmed query.
        if(activityRef.get() != null)
        {
            query = searchInput.getEditableText().toString();
            if(query.trim().length() == 0)
            {
                return;
            }
            ((NewEpubActivity) activityRef.get()).clearSearch();

            // cancel old search query (if applicable)
            if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                searchTask.cancel(true);
            }

            progressBar.setVisibility(VISIBLE);

            // search supplied asset for provided query
            searchTask = new ChapterSearchTask(asset, (NewEpubActivity) activityRef.get(), query.trim(), ((NewEpubActivity) activityRef.get()).getSearchView(), searchFlags, drmHelper);
            // A fresh callback per search is set both on the task and on its search web view,
            // which reports through pagenationListener3.
            SearchResultCallback callback = new SearchResultCallback(this);
            searchTask.listener = callback;
            Reference webViewRef = searchTask.viewRef;
            if(webViewRef.get() != null)
            {
                ((NewSearchWebView) webViewRef.get()).setPagenationListener(callback);
            }
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queuing on the default serial executor.
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setClickListener(SlideItemCallback clickListener)
    {
        this.clickListener = clickListener;
    }
}
