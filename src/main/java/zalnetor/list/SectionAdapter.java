/*
 * Wraps another adapter and lays extra rows around its items. These are a parallax header at
 * position 0 while headerCount is 1, plus section title rows and spacer footer rows, each kept in
 * a sparse array keyed by position. Every position-based call first decides which kind of row it
 * has. Item rows are mapped back with toWrappedPosition before going to the wrapped adapter. The
 * constructor wires in the scroll listener, the data observer and the span lookup, and each of
 * them reads this adapter's public fields.
 */
package zalnetor.list;

import app.zalnetor.ParallaxHeaderHolder;
import app.zalnetor.ScrollAnimator;
import app.zalnetor.SpacerHolder;
import app.sort.ItemComparator;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.ralrelix.zalnetor.R;

import java.util.Arrays;

public final class SectionAdapter extends Adapter<ViewHolder> {

	private static final int TYPE_PARALLAX_HEADER = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_FOOTER = 2;
	/**
	 * Wrapped view types are shifted up by this amount so they never collide with the three types
	 * above. Wrapped type 0 becomes 3, and onCreateViewHolder shifts it back.
	 */
	private static final int TYPE_ITEM_OFFSET = 3;
	/**
	 * Sizes in dp, turned into pixels by density. At density 2 the header is 100 px and the
	 * parallax area 600 px.
	 */
	private static final int HEADER_BASE_DP = 50;	
	private static final int PARALLAX_DP = 300;

	public final ScrollAnimator scroller;
	public final RecyclerView.Adapter wrappedAdapter;
	public final GridLayoutManager layoutManager;
	public final RecyclerView recyclerView;
	public final Context context;
	public float density = 1f;
	public int sectionColor;
	public FrameLayout headerView;

	/**
	 * Set by DataObserver. While false the adapter reports no rows at all, the parallax header
	 * included.
	 */
	public boolean hasItems = true;
	public int headerCount = 1;

	public final SparseArray<Section> sectionHeaders = new SparseArray<>();
	public final SparseArray<Section> sectionFooters = new SparseArray<>();

	/**
	 * The context must be an Activity and the list's layout manager a GridLayoutManager, or the
	 * casts throw.
	 */
	public SectionAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wrappedAdapter = baseAdapter;
		this.context = context;
		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(new ParallaxScrollListener(this));
		wrappedAdapter.registerAdapterDataObserver(new DataObserver(this));
		this.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		this.layoutManager.setSpanSizeLookup(new SpanLookup(this));

		// Places row 1, the first row after the parallax header, parallax minus header height
		// below the list top, which is 500 px at density 2.
		this.layoutManager.scrollToPositionWithOffset(1, getParallaxHeight() - getHeaderHeight());
		this.scroller = new ScrollAnimator(this, 1);

	}
	
	public int getHeaderHeight() {
		return (int) (HEADER_BASE_DP * density);
	}

	public int getParallaxHeight() {
		return (int) (PARALLAX_DP * density);
	}

	public boolean isSectionFooter(int position) {
		return sectionFooters.get(position) != null;
	}

	public boolean isSectionHeader(int position) {
		return sectionHeaders.get(position) != null;
	}

	/**
	 * Returns -1 for the parallax header, section headers and footers. Otherwise it subtracts
	 * headerCount and one for each section header and footer whose index is at or before the
	 * position. Each loop stops at the first later index, since both arrays are in key order.
	 * Example with headerCount 1 and headers at 1 and 5: position 3 gives 3 - 1 - 1 = 1.
	 */
	public int toWrappedPosition(int position) {
		if ((position == 0 && headerCount == 1) || isSectionHeader(position)
				|| isSectionFooter(position)) {
			return -1;
		}

		int offset = 0;
		for (int i = 0; i < sectionHeaders.size() && sectionHeaders.valueAt(i).index <= position; i++) {
			--offset;
		}

		int offset2 = 0;
		for (int i = 0; i < sectionFooters.size() && sectionFooters.valueAt(i).index <= position; i++) {
			--offset2;
		}

		return position + offset + offset2 - headerCount;
	}

	/**
	 * Replaces only the header rows and leaves footers as they are. Each section is keyed by its
	 * position, which is then read as an adapter position that counts the parallax header and
	 * earlier section rows.
	 */
	public void setSections(Section[] sections) {
		sectionHeaders.clear();

		Arrays.sort(sections, new ItemComparator(7));
		for (Section section : sections) {
			section.index = section.position;
			sectionHeaders.append(section.index, section);
		}
	}

	@Override
	public int getItemCount() {
		int overscrollCount = sectionFooters.size();
		// Total is headerCount, plus the wrapped items, plus one row per section header and
		// footer. It is 0 while hasItems is false.
		return hasItems ? headerCount + wrappedAdapter.getItemCount() + sectionHeaders.size() + overscrollCount : 0;
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			// Section rows get ids counting down from Integer.MAX_VALUE by their place in the
			// array.
			return Integer.MAX_VALUE - sectionHeaders.indexOfKey(position);
		}
		if (isSectionFooter(position)) {
			return Integer.MAX_VALUE - sectionFooters.indexOfKey(position);
		}
		return wrappedAdapter.getItemId(toWrappedPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 && headerCount == 1) {
			return TYPE_PARALLAX_HEADER;
		}
		if (isSectionHeader(position)) {
			return TYPE_HEADER;
		}
		if (isSectionFooter(position)) {
			return TYPE_FOOTER;
		}

		return wrappedAdapter.getItemViewType(toWrappedPosition(position)) + TYPE_ITEM_OFFSET;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (position == 0 && headerCount == 1) {
			// the parallax header needs no binding
		} else if (isSectionHeader(position)) {

			final SectionHeaderViewHolder header = (SectionHeaderViewHolder) holder;
			header.titleLine.setBackgroundColor(sectionColor);
			header.titleText.setText(sectionHeaders.get(position).title);

		} else if (!isSectionFooter(position)) {
			// Footers are plain spacers and get no binding.
			wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view;
		if (type == TYPE_PARALLAX_HEADER) {
			view = LayoutInflater.from(context).inflate(R.layout.asset_box_parallax_header, parent, false);
			// Kept so the scroll listener can measure and shift the header.
			headerView = (FrameLayout) view;
			return new ParallaxHeaderHolder(view);

		} else if (type == TYPE_HEADER) {
			view = LayoutInflater.from(context).inflate(R.layout.asset_box_filter_section, parent, false);
			return new SectionHeaderViewHolder(view);

		} else if (type == TYPE_FOOTER) {
			view = LayoutInflater.from(context).inflate(R.layout.asset_box_section_footer, parent, false);
			return new SpacerHolder(view);

		} else {
			return wrappedAdapter.onCreateViewHolder(parent, type - TYPE_ITEM_OFFSET);
		}
	}

}
