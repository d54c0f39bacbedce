/*
 * Makes the parallax header, section headers and footers span the full grid width, while each
 * wrapped item takes one column. With a span count of 3, items sit three to a row.
 */
package zalnetor.list;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Returns the appropriate span size for header/footer positions.
 */
public final class SpanLookup extends GridLayoutManager.SpanSizeLookup {

	public final SectionAdapter adapter;

	public SpanLookup(SectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getSpanSize(int position) {
		if ((position == 0 && adapter.headerCount == 1) || adapter.isSectionHeader(position) || adapter.isSectionFooter(position)) {
			return adapter.layoutManager.getSpanCount();
		}
		return 1;
	}

}
