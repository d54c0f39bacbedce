/*
 * Builds the reader's search panel: the constructor inflates the layout, wires a query listener to
 * the SearchView, caps the query length, attaches a click handler to the search section and sets
 * up a vertical RecyclerView with a SearchResultAdapter. The setters pass the activity and asset
 * on to the adapter and store the other values in public fields. setHyFtd alone has a side effect:
 * while resultKey is null it fires the section's click handler, so values set after it are not
 * present when that handler runs.
 */
package com.ralrelix.assetreader.search;

import app.reader.ui.ClickDispatcher;

import listeners.SearchQueryListener;

import app.reader2.ReaderActivity;

import app.data.Record;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.Asset;

import app.reader.search.SearchResultAdapter;

public class SearchResultMenu extends LinearLayout
{
    public String indexRootPath;
    public String hyftdGroupName;

    public Record hyFtd;
    /**
     * Read here only by setHyFtd: while this stays null, each setHyFtd call clicks the search
     * section.
     */
    public String resultKey;

    public final View rootView;
    public final RelativeLayout searchSection;
    public final TextView noResultView;
    public final SearchView searchView;
    public final RecyclerView resultList;
    public final SearchResultAdapter adapter;

    public ReaderActivity activity;

    public SearchResultMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        e_2.c(53, "FsvjzrIynks4\f'-1");

        // Inflating with a null parent drops the layout root's own layout params, so addView gives
        // it LinearLayout defaults.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_search_menu, null);
        addView(rootView);

        searchSection = rootView.findViewById(R.id.searchSection);
        noResultView = rootView.findViewById(R.id.noResultTV);

        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchQueryListener(this, 1));

        // Limit the query text to 100 characters
        ((EditText)searchView.findViewById(searchView.getContext().getResources().getIdentifier(
                e_2.c(3, "bjatham0bh\"}jqcq{KfdtGm\u007fch"),
                null, null))).setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        // Both user taps and the programmatic click from setHyFtd go to this ClickDispatcher.
        searchSection.setOnClickListener(new ClickDispatcher(this, 23));

        resultList = rootView.findViewById(R.id.searchResultRV);

        resultList.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.supportsPredictiveItemAnimations();
        resultList.setLayoutManager(layoutManager);

        adapter = new SearchResultAdapter();
        // -1 lies outside the valid positions 0..n-1, so it matches no row at first.
        adapter.selectedPosition = -1;
        adapter.context = context;
        adapter.inflater = LayoutInflater.from(context);
        // Context and inflater are set before the adapter is attached; activity and asset arrive
        // later through the setters.
        resultList.setAdapter(adapter);
    }

    public void setActivity(ReaderActivity activity)
    {
        this.activity = activity;
        adapter.activity = activity;
    }

    public void setAsset(Asset asset)
    {
        adapter.asset = asset;
    }

    public void setIndexRootPath(String indexRootPath)
    {
        this.indexRootPath = indexRootPath;
    }

    /**
     * performClick runs the click listener at once on the calling thread, so the dispatcher
     * finishes before this method returns.
     */
    public void setHyFtd(Record hyFtd)
    {
        this.hyFtd = hyFtd;
        if (resultKey == null)
            searchSection.performClick();
    }

    public void setHyftdGroupName(String hyftdGroupName)
    {
        this.hyftdGroupName = hyftdGroupName;
    }
}
