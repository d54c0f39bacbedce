package app.sort;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.newepub.NewEpubActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NoteListAdapter extends BaseAdapter {
    public final int kind;
    public Context context;
    public Object holder;
    public ArrayList items;
    public LayoutInflater inflater;
    public Map pageCounts;
    public List spineIds;

    public NoteListAdapter() {
        kind = 1;
    }

    public NoteListAdapter(Context context, Map map, HashMap hashmap, ArrayList arraylist) {
        kind = 0;
        inflater = (LayoutInflater)context.getSystemService(com.bumptech.glide.e_2.c(855, ";9 5.(\u000271&-#7!7"));
        this.context = context;
        spineIds = arraylist;
        loadItems(map, hashmap);
    }

    public final int getCount() {
        switch (kind) {
            case 0:
                return items == null ? 0 : items.size();
            default:
                return items != null ? items.size() : 0;
        }
    }

    public final Object getItem(int i) {
        switch (kind) {
            case 0:
                break;
        }
        return null;
    }

    public final long getItemId(int i) {
        switch (kind) {
            case 0:
                break;
        }
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (kind) {
            case 0:
                break;
            default:
                if (view == null) {
                    view = inflater.inflate(R.layout.epub_mark_item, null);
                    holder = new BookmarkViewHolder();
                    ((BookmarkViewHolder) holder).title = (TextView)view.findViewById(R.id.title);
                    ((BookmarkViewHolder) holder).pageNo = (TextView)view.findViewById(R.id.pageNo);
                    view.setTag(holder);
                } else {
                    holder = (BookmarkViewHolder)view.getTag();
                }
                EpubCFIBookmark bookmark = (EpubCFIBookmark) items.get(i);
                ((BookmarkViewHolder) holder).title.setText(((NewEpubActivity) context).getChapterTitle(bookmark.getItemId()));
                ((BookmarkViewHolder) holder).pageNo.setText(String.valueOf(bookmark.getPageNumberOfBook()));
                ((BookmarkViewHolder) holder).pageNo.setContentDescription(((NewEpubActivity) context).getString(R.string.reader_toc_page_desc) + String.valueOf(bookmark.getPageNumberOfBook()) + ((NewEpubActivity) context).getString(R.string.reader_toc_page_unit_desc));
                return view;
        }

        if (view == null) {
            view = inflater.inflate(R.layout.epub_annotation_item, null);
            holder = new AnnotationViewHolder();
            ((AnnotationViewHolder) holder).title = (TextView)view.findViewById(R.id.title);
            ((AnnotationViewHolder) holder).pageNo = (TextView)view.findViewById(R.id.pageNo);
            ((AnnotationViewHolder) holder).memo = (TextView)view.findViewById(R.id.memo);
            view.setTag(holder);
        } else {
            holder = (AnnotationViewHolder)view.getTag();
        }
        EpubCFIAnnotation annotation = (EpubCFIAnnotation) items.get(i);
        ((AnnotationViewHolder) holder).title.setText(annotation.getText());
        ((AnnotationViewHolder) holder).pageNo.setText(String.valueOf(annotation.getPageNumberOfBook()));
        ((AnnotationViewHolder) holder).pageNo.setContentDescription(context.getString(R.string.reader_toc_page_desc) + String.valueOf(annotation.getPageNumberOfBook()) + context.getString(R.string.reader_toc_page_unit_desc));

        if (annotation.getColor() != null) {
            ((AnnotationViewHolder) holder).title.setBackgroundColor(Color.parseColor(annotation.getColor()));
        } else {
            ((AnnotationViewHolder) holder).title.setBackgroundColor(Color.TRANSPARENT);
        }

        ((AnnotationViewHolder) holder).memo.setText(annotation.getNotes());
        return view;
    }

    public final void loadItems(Map counts, HashMap marksBySpine) {
        int i;

        switch (kind) {
             /*   _annotation   */
            case 0: {
                pageCounts = counts;
                if (items == null) {
                    items = new ArrayList();
                }
                items.clear();
                Iterator iterator = spineIds.iterator();
                while (iterator.hasNext()) {
                    String s1 = (String) iterator.next();
                    if (marksBySpine.containsKey(s1)) {
                        for (Iterator iterator1 = ((List) marksBySpine.get(s1)).iterator(); iterator1.hasNext(); ) {
                            EpubCFIAnnotation s2 = (EpubCFIAnnotation) iterator1.next();
                            i = 0;
                            if (pageCounts != null) {
                                int j = spineIds.indexOf(s2.getItemId());
                                int k = 0;
                                int l = 0;
                                while (true) {
                                    if (k >= pageCounts.size()) {
                                        i = l;
                                        break;
                                    }
                                    if (k >= j) {
                                        i = l + 1 + s2.getPageNumber();
                                        break;
                                    }
                                    if (pageCounts.get(spineIds.get(k)) == null) {
                                        break;
                                    }
                                    l += ((Integer) pageCounts.get(spineIds.get(k))).intValue();
                                    k++;
                                }
                            }
                            s2.setPageNumberOfBook(i);
                            items.add(s2);
                        }
                    }
                }
                Collections.sort(items, new ItemComparator(0));
                return;
            }
            /*   _bookmark   */
            default: {
                pageCounts = counts;
                if (items == null) {
                    items = new ArrayList();
                }
                items.clear();
                Iterator iterator2 = spineIds.iterator();
                while (iterator2.hasNext()) {
                    String s3 = (String) iterator2.next();
                    if (marksBySpine.containsKey(s3)) {
                        for (Iterator iterator3 = ((List) marksBySpine.get(s3)).iterator(); iterator3.hasNext(); ) {
                            EpubCFIBookmark bm = (EpubCFIBookmark) iterator3.next();
                            i = 0;
                            if (pageCounts != null) {
                                int j = spineIds.indexOf(bm.getItemId());
                                int k = 0;
                                int l = 0;
                                while (true) {
                                    if (k < pageCounts.size()) {
                                        if (k >= j) {
                                            i = l + 1 + bm.getPageNumber();

                                            break;
                                        }

                                        if (pageCounts.get(spineIds.get(k)) != null) {
                                            l += ((Integer) pageCounts.get(spineIds.get(k))).intValue();
                                            k++;
                                            continue;
                                        }
                                    } else {
                                        i = l;
                                    }
                                    break;
                                }
                            }
                            bm.setPageNumberOfBook(i);
                            items.add(bm);
                        }
                    }
                }
                Collections.sort(items, new ItemComparator(1));
                return;
            }
        }
    }
}
