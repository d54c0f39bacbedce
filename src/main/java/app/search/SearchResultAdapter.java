/*
 * Binds search hits to list rows, one row per NewEpubSearchWord in words. Each row shows the hit's
 * page number with a spoken description and the hit text rendered as HTML, with the keyword run
 * rebuilt and at most 20 characters kept before it. When chapters exist, it also shows the chapter
 * title found through nodeIds. The fields are assigned directly by the owner and must be set
 * before the list draws.
 */
package app.search;

import util.StringUtils;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.newepub.NewEpubActivity;
import com.ralrelix.newepub.search.NewEpubSearchWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SearchResultAdapter extends BaseAdapter {
    public ArrayList words;
    public String keyword;
    public LayoutInflater inflater;
    public SearchItemHolder holder;
    public List nodeIds;
    public Map pageCounts;
    public NewEpubActivity activity;
    public List chapterList;

    @Override
    public final int getCount() {
        if (words != null) {
            return words.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its holder stored as the view tag; a recycled row takes it back from the
        // tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.epub_search_text_list, null);
            holder = new SearchItemHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.pageNoView = convertView.findViewById(R.id.pageNo);
            holder.contentView = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }
        NewEpubSearchWord w = (NewEpubSearchWord) words.get(position);
        holder.pageNoView.setText(String.valueOf(w.getPageNumberOfBook()));
        holder.pageNoView.setContentDescription(activity.getString(R.string.reader_toc_page_desc) + String.valueOf(w.getPageNumberOfBook()) + activity.getString(R.string.reader_toc_page_unit_desc));
        String content = w.getText();
        if (keyword != null) {
            // getIndex is the keyword's offset in the text: with s = 35, characters 15 to 34 are
            // kept before it, and with s = 8, characters 0 to 7; s plus the keyword length must
            // not pass the text's end.
            int s = w.getIndex();
            // up to 20 characters before the keyword
            String preKeyword = content.substring(s > 20 ? s - 20 : 0, s);
            String atKeyword = StringUtils.appendAndBuild("", 3, new StringBuilder().append(e_2.c(265, "")).append(content.substring(s, keyword.length() + s)));
            String postKeyword = content.substring(keyword.length() + s, content.length());
            content = preKeyword + atKeyword + postKeyword;
            holder.contentView.setText(Html.fromHtml(content));
        }
        // nodeIds must hold an entry at every hit's node index.
        if (chapterList.size() > 0) {
            String nodeId = (String) nodeIds.get(w.getNodeIndex());
            String title = activity.getChapterTitle(nodeId);
            holder.titleView.setText(title);
        }
        return convertView;
    }
}
