/*
 * Builds the rows of a table-of-contents list for the epub reader. The constructor stores the
 * groups and the spine's href and id lists. It then has computePageNumbers write each group's
 * starting page into its count field before any row is drawn. getView shows that count beside the
 * group's summary text, indented by a depth read from the text. The context must be a
 * NewEpubActivity, since it is cast and asked for anchor offsets and strings.
 */
package app.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.ContentGroup;
import com.ralrelix.newepub.NewEpubActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NcxTocAdapter extends BaseAdapter {
    public final List items;
    public final NewEpubActivity activity;
    /**
     * Hrefs and spineIds are read by the same index, so both lists must keep the same order and
     * length.
     */
    public final List spineHrefs;
    public final List spineIds;
    public final LayoutInflater inflater;

    /**
     * Holder of the row most recently bound; getView reassigns it on every call.
     */
    public NcxViewHolder holder;

    public NcxTocAdapter(Context context, List items, Map spinePageCounts, List spineHrefs, ArrayList spineIds) {
        com.bumptech.glide.d_2.k(18, ".m*");
        this.items = items;
        this.activity = (NewEpubActivity) context;
        this.inflater = (LayoutInflater)context.getSystemService(com.bumptech.glide.d_2.k(73, "%+2#8:\u00109?4?5!3%"));
        this.spineHrefs = spineHrefs;
        this.spineIds = spineIds;
        computePageNumbers(spinePageCounts);
    }

    /**
     * Pages are 1-based: a group starts at 1 plus the pages of every spine item before its target,
     * so counts 10 and 5 before index 2 give 16. A path not found in the spine leaves the group at
     * 1.
     */
    public final void computePageNumbers(Map spinePageCounts) {
        for (int groupIndex = 0; groupIndex < items.size(); groupIndex++) {
            ContentGroup group = (ContentGroup) items.get(groupIndex);
            int pageNum = 1;
            String contentPath = group.title;

            if (contentPath.contains("/")) {
                contentPath = contentPath.substring(contentPath.lastIndexOf("/") + 1, contentPath.length());
            }

            // Every path gets the directory of the first spine href, so a match needs the target
            // in that directory, and spineHrefs must not be empty.
            if (((String) spineHrefs.get(0)).contains("/")) {
                contentPath = ((String) spineHrefs.get(0)).substring(0, ((String) spineHrefs.get(0)).lastIndexOf("/") + 1) + contentPath;
            }

            String tocAnchor = null;

            if (contentPath.contains("#")) {
                String[] href2 = contentPath.split("#");
                contentPath = href2[0];
                tocAnchor = href2[1];
            }

            int targetIndex = spineHrefs.indexOf(contentPath);
            if (targetIndex > -1) {
                targetIndex = spineHrefs.indexOf(contentPath);
                for (int i = 0; i < targetIndex; i++) {
                    Integer size = (Integer) spinePageCounts.get(spineIds.get(i));
                    if (size != null) {
                        pageNum += size;
                    } else {
                        // A missing count for any earlier item leaves the total unknown, so the
                        // page drops to 0; an anchor offset may still be added below.
                        pageNum = 0;
                        break;
                    }
                }

                if (tocAnchor != null) {
                    String contentId = (String) spineIds.get(targetIndex);
                    // The activity gives the anchor's page offset inside its spine item; null adds
                    // nothing.
                    Integer anchorPageNum = activity.getSmallNcxPageNumber(contentId, tocAnchor);
                    if (anchorPageNum != null) {
                        pageNum += anchorPageNum;
                    }
                }
            }

            group.count = pageNum;
        }

    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.epub_ncx_item, null);
            holder = new NcxViewHolder();
            holder.title = (TextView)view.findViewById(R.id.title);
            holder.pageNo = (TextView)view.findViewById(R.id.pageNo);

            view.setTag(holder);
        } else {
            holder = (NcxViewHolder) view.getTag();
        }

        ContentGroup contentgroup = (ContentGroup) items.get(position);
        if (contentgroup.items != null) {
            holder.title.setPadding(50, 0, 0, 0);
        } else {
            holder.title.setPadding(0, 0, 0, 0);
        }

        String text = contentgroup.summary;
        // Depth is the number of characters the pattern strips, divided by 3, at 20 pixels per
        // level; 6 stripped characters give 40.
        int indent = (text.length() - text.replaceAll(com.bumptech.glide.d_2.k(-90, ":y6"), "").length())/3;
        holder.title.setText(text.replaceAll(com.bumptech.glide.d_2.k(64, "|?|"), ""));
        holder.title.setPadding(indent * 20, 0, 0, 0);

        holder.pageNo.setText(String.valueOf(contentgroup.count));
        // Screen readers hear the page number between the two string resources.
        holder.pageNo.setContentDescription(activity.getString(R.string.reader_toc_page_desc) + String.valueOf(contentgroup.count) + activity.getString(R.string.reader_toc_page_unit_desc));
        return view;
    }
}
