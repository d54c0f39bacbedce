/*
 * Supplies the pages of the shelf ViewPager, one RecyclerView grid for each entry in the host's
 * pageAdapters. instantiateItem builds each page with a grid layout, a top shadow and a
 * ZalneTorAdapter2 over the host's AssetListAdapter for that index. The borrowed page keeps its
 * adapter and view in fields and gets section headers, footers, dividers and a time line from
 * buildSections; other pages get a per-column SpanOffsetDecoration. host, inflater, sections,
 * container and the span and gap fields are set from outside and must be filled before the pager
 * asks for pages.
 */
package app.zalnetor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;

import com.ralrelix.zalnetor.MyGridLayoutManager;
import com.ralrelix.zalnetor.R;

import app.sort.ItemComparator;
import app.zalnetor.ui2.AssetListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ShelfPagerAdapter extends PagerAdapter
{
	public ZalneTorActivity host;

	public ZalneTorAdapter2 adapter;
	public RecyclerView recyclerView;
	public SectionDividerDecoration sectionDecoration;
	public TimelineDecoration timelineDecoration;
	public LayoutInflater inflater;
	public List sections;
	public View.OnClickListener clickListener;
	public int firstSpanDefault;
	public int firstSpan;
	public int otherSpanDefault;
	public int otherSpan;
	public int headerSpan;
	public int headerSpanDefault;
	public LinearLayout container;
	public int itemGap;
	public int itemGapDefault;
	public int itemSpacing;

	@Override
	public final int getCount()
	{
		return host.pageAdapters.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position)
	{
		ZalneTorActivity host = this.host;
		RecyclerView page = (RecyclerView) inflater.inflate(R.layout.asset_box_pager_item, null);
		page.setHasFixedSize(true);
		// The borrowed page uses headerSpan columns; every other page uses otherSpan.
		int spanCount = position == host.borrowedIndex ? headerSpan : otherSpan;
		page.setLayoutManager(new MyGridLayoutManager(host, spanCount));
		page.addItemDecoration(new TopShadowDecoration(host));
		RecyclerView.ItemAnimator animator = page.getItemAnimator();

		if (animator instanceof SimpleItemAnimator)
		{
			SimpleItemAnimator simpleAnimator = (SimpleItemAnimator) animator;
			simpleAnimator.setSupportsChangeAnimations(false);
		}

		AssetListAdapter pageSource = host.adapterAt(position);
		// The page's AssetListAdapter gets the default span value that matches its column count.
		pageSource.selectedIndex = position == host.borrowedIndex ? headerSpanDefault : otherSpanDefault;
		// The boolean argument is false for the free and collection pages and true for the rest.
		ZalneTorAdapter2 pageAdapter = new ZalneTorAdapter2(host, page, pageSource, position != host.freeIndex && position != host.collectionIndex, position, (ZalneTorClickListener) clickListener);
		pageAdapter.footerLayout = this.container;
		page.setAdapter(pageAdapter);

		// buildSections needs adapter and recyclerView, so both are set before it is called.
		if (position == this.host.borrowedIndex)
		{
			this.adapter = pageAdapter;
			recyclerView = page;
			buildSections();
		}
		else
		{
			int itemGap = this.itemGap;
			int itemGapDef = itemGapDefault;
			int itemGapSpacing = this.itemSpacing;
			// This branch never has the borrowed index, so spanCount is otherSpan here.
			spanCount = position == this.host.borrowedIndex ? headerSpan : otherSpan;
			SpanOffsetDecoration decoration = new SpanOffsetDecoration();
			decoration.offsets = new HashMap();
			int previousOffset = 0;

			// Horizontal shift per span column, accumulated from the previous column
			for (int i = 0; i < spanCount; i++)
			{
				int currentGap = i == 0 ? itemGapDef : itemGap;
				int prevGap = i == 0 ? 0 : itemGapSpacing;
				// Each column's shift is its gap minus the spacing plus the previous shift; with
				// itemGapDefault 16, itemGap 8, itemSpacing 12 and three columns this gives 16,
				// then 8 - (12 - 16) = 12, then 8 - (12 - 12) = 8.
				previousOffset = (currentGap - (prevGap - previousOffset));
				decoration.offsets.put(i, previousOffset);
			}

			page.addItemDecoration(decoration);
		}

		// Uses the pager passed in as container, not the container field given to the page
		// adapter.
		container.addView(page);
		return page;
	}

	/**
	 * Turns the per-section item counts in sections into header and footer positions in the
	 * borrowed page's adapter, then adds the divider and time line decorations to its view.
	 */
	public final void buildSections()
	{
		int offset = 0;
		ArrayList headers = new ArrayList();
		ArrayList footers = new ArrayList();
		String[] titles = host.getResources().getStringArray(R.array.asset_box_section);

		// Each non-empty section takes a header row, its items and a footer row
		for (int i = 0; i < sections.size(); i++)
		{
			// Position 0 is left free; for counts [3, 0, 2] section 0 gets its header at 1, items
			// at 2 to 4 and its footer at 5, section 1 is skipped, and section 2 gets its header
			// at 6, items at 7 and 8 and its footer at 9.
			int sectionCount = (int) sections.get(i);

			if (sectionCount <= 0) continue;
			// Titles are indexed by section number, so a skipped section also skips its title.
			headers.add(new LabelledCode(++offset, titles[i]));
			offset++;
			offset += sectionCount;
			footers.add(new LabelledCode(offset, ""));
		}

		// With no non-empty section the adapter's header and footer maps and the decorations are
		// left as they were.
		if (offset <= 0) return;
		LabelledCode[] headerArray = new LabelledCode[headers.size()];
		LabelledCode[] sortedHeaders = (LabelledCode[]) headers.toArray(headerArray);
		SparseArray headerPositions = adapter.headerViews;
		headerPositions.clear();
		// Sorted first so SparseArray.append receives keys in order.
		Arrays.sort(sortedHeaders, new ItemComparator(5));

		for (LabelledCode header : sortedHeaders)
			headerPositions.append(header.position = header.code, header);

		// Headers and footers always have equal counts, so the footers are copied into the same
		// array the headers used; this works only because the headers were already stored in
		// headerViews, so the steps must stay in this order.
		LabelledCode[] sortedFooters = (LabelledCode[]) footers.toArray(headerArray);
		SparseArray footerPositions = adapter.footerViews;
		footerPositions.clear();
		Arrays.sort(sortedFooters, new ItemComparator(6));

		for (LabelledCode footer : sortedFooters)
			footerPositions.append(footer.position = footer.code, footer);

		// Refreshes the rows now that the header and footer positions have changed.
		adapter.notifyDataSetChanged();
		sectionDecoration = new SectionDividerDecoration(host, footers);
		timelineDecoration = new TimelineDecoration(host, headers, footers, sections, firstSpan, firstSpanDefault, headerSpan);
		recyclerView.addItemDecoration(sectionDecoration);
		recyclerView.addItemDecoration(timelineDecoration);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object)
	{
		// The page view is itself the key returned by instantiateItem, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
