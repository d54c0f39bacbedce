/*
 * Makes header, footer and last positions of the ZalneTorAdapter2 grid span the full row, using
 * the grid manager's span count, while every other cell takes one span. Position 0 also spans the
 * full row when headerCount is 1.
 */
package app.zalnetor;

import androidx.recyclerview.widget.GridLayoutManager;

public final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    public final ZalneTorAdapter2 adapter;

    public HeaderSpanSizeLookup(ZalneTorAdapter2 adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final int getSpanSize(int position)
    {
        return position == 0 && this.adapter.headerCount == 1
                || this.adapter.isHeaderPosition(position)
                || this.adapter.isFooterPosition(position)
                || this.adapter.isLastPosition(position)
                ? this.adapter.gridManager.getSpanCount() : 1;
    }
}
