/*
 * RecyclerView adapter for search results. Each row of results holds a one-based page number
 * string at [0] and the matched text at [1]. Binding loads a page thumbnail, cuts a snippet around
 * the first case-sensitive match of query with markup around the match, renders it as HTML, sets a
 * page label, wires a DrawerPageClickListener and fades in rows the first time they appear further
 * down. The public fields must be assigned before the list is bound.
 */
package app.reader.search;

import app.reader2.ReaderActivity;

import util.StringUtils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.vo.CommonUtils;

import java.util.List;

public final class SearchResultAdapter extends RecyclerView.Adapter {
    public Asset asset;
    public ReaderActivity activity;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Highest position that has played the fade-in; it starts at 0, so position 0 never animates
     * and the first row to fade in is 1.
     */
    public int lastAnimatedPosition;
    public String query;
    public String[][] results;
    public int selectedPosition;

    @Override
    public int getItemCount() {
        // A null results array shows an empty list instead of throwing.
        String[][] strArr = this.results;
        return strArr != null ? strArr.length : 0;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str;
        if (viewHolder.getItemViewType() == 0) {
            SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) viewHolder;
            // Converts the stored one-based page number to zero-based, e.g. "12" becomes 11;
            // non-numeric text throws NumberFormatException.
            int parseInt = Integer.valueOf(this.results[i][0]).intValue() - 1;
            // A failure to load the thumbnail is printed and skipped, so the row still binds
            // without an image.
            try {
                searchResultViewHolder.thumbnailView.setImageBitmap(CommonUtils.loadBitmap(this.asset.getOpf().titleText, (String) this.asset.getOpf().navItems.get(parseInt)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String str2 = this.results[i][1];
            int indexOf = str2.indexOf(this.query);
            if (indexOf != -1) {
                // The snippet starts five characters before the match when the match is at index 6
                // or later, otherwise at 0; e.g. index 10 starts at 5.
                int i2 = indexOf >= 6 ? indexOf - 5 : 0;
                // If fewer than 20 characters follow the match start, the snippet runs to the end
                // of the text; otherwise it ends at index + max(20, query length), e.g. index 10
                // with "cat" in 100 characters ends at 30.
                int length = str2.length() - indexOf < 20 ? str2.length() : indexOf + Math.max(20, this.query.length());
                // Rebuilds the snippet as the text before the match, the markup-wrapped match, and
                // the text after the match up to the computed end.
                str2 = StringUtils.concat(str2.substring(i2, indexOf), StringUtils.appendAndBuild(4, "8*d94&ldby0", new StringBuilder().append(d_2.k(549, "")).append(str2.substring(indexOf, this.query.length() + indexOf))), str2.substring(this.query.length() + indexOf, length));
            }
            // When query is not found, the whole result text is rendered unchanged.
            Spanned fromHtml = Html.fromHtml(str2);
            searchResultViewHolder.titleView.setText(fromHtml);
            List<String> pageNames = this.activity.asset.getOpf().resources;
            // With no resource names, the label is the zero-based index, blank for index 0, e.g.
            // stored "5" shows "4"; with names, an index past the list gives null.
            if (pageNames.isEmpty()) {
                str = parseInt == 0 ? "" : String.valueOf(Integer.valueOf(parseInt));
            } else {
                str = parseInt < pageNames.size() ? pageNames.get(parseInt) : null;
            }
            searchResultViewHolder.pageNumView.setText(str);
            searchResultViewHolder.rootLayout.setOnClickListener(new DrawerPageClickListener(this, parseInt));
            // Only positions beyond the highest already animated fade in, so scrolling back up
            // does not replay the animation.
            if (i > this.lastAnimatedPosition) {
                searchResultViewHolder.rootLayout.startAnimation(AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in));
                this.lastAnimatedPosition = i;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // getItemViewType always returns 0, so the null branch is not reached by this adapter.
        if (i != 0) {
            return null;
        }
        View inflate = this.inflater.inflate(R.layout.reader_search_result_item, viewGroup, false);
        SearchResultViewHolder viewHolder = new SearchResultViewHolder(inflate);
        viewHolder.rootLayout = (RelativeLayout) inflate.findViewById(R.id.searchItem);
        viewHolder.thumbnailView = (ImageView) inflate.findViewById(R.id.thumb);
        viewHolder.titleView = (TextView) inflate.findViewById(R.id.title);
        viewHolder.pageNumView = (TextView) inflate.findViewById(R.id.pageNum);
        return viewHolder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        ((SearchResultViewHolder) viewHolder).rootLayout.clearAnimation();
    }
}
