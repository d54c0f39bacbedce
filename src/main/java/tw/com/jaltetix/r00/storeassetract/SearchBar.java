/*
 * A search bar that inflates search_bar_layout and sends root, filter, scan and cancel clicks to
 * SearchBarClickListener with tags 0 to 3. Query events go to SearchQueryListener. The query field
 * is limited to 50 characters and its text is drawn in white. The owning activity is held through
 * a weak reference.
 */
package tw.com.jaltetix.r00.storeassetract;

import app.store.ui.StoreActivity;
import app.store.ui.SearchBarClickListener;
import store.SearchQueryListener;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SearchBar extends RelativeLayout {

    /**
     * Null until setActivity is called. The weak reference does not keep the activity alive.
     */
    public WeakReference<StoreActivity> activityRef;

    public final SearchView searchView;

    public SearchBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        View rootView = View.inflate(context, R.layout.search_bar_layout, null);
        addView(rootView);

        View scanButton = (ImageButton) rootView.findViewById(R.id.scanBtn);
        View cancelButton = (Button) rootView.findViewById(R.id.cancelBtn);
        View filterButton = (ImageButton) rootView.findViewById(R.id.filterBtn);
        rootView.setOnClickListener(new SearchBarClickListener(this, 0));

        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchQueryListener(this, 0));

        // Finds the SearchView's inner edit text by its platform id name. If the name does not
        // resolve, the lookup gives null and the cast field below cannot be configured.
        int searchTextEditId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = (EditText) searchView.findViewById(searchTextEditId);
        // A 50-character LengthFilter rejects input beyond that length. setFilters replaces any
        // filters already on the field.
        searchEditText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(50)
        });

        filterButton.setOnClickListener(new SearchBarClickListener(this, 1));
        TextView searchTextView = (TextView) searchView.
                findViewById(searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.WHITE);
        scanButton.setOnClickListener(new SearchBarClickListener(this, 2));
        cancelButton.setOnClickListener(new SearchBarClickListener(this, 3));
    }

    @Override
    public final void clearFocus() {
        searchView.clearFocus();
    }

    public void setActivity(StoreActivity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
