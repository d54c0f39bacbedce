/*
 * Settles a collapsing header by reposting itself to the adapter's RecyclerView, one step per run.
 * Each step lowers remainingOffset by 10 and scrollOffset by 6, scrolls position 1 to
 * remainingOffset and scrolls the header content to scrollOffset. Once remainingOffset reaches
 * parallax height minus header size, it snaps to that offset with the header content at -0.65 of
 * the header size and sets finished. Callers set both offsets and clear finished before posting.
 */
package app.zalnetor;

import androidx.recyclerview.widget.RecyclerView;

import zalnetor.list.SectionAdapter;

/**
 * Runnable that repost itself to settle the collapsing header in fixed steps. Mode 0 drives an
 * ZalneTorAdapter2, and any other mode drives a SectionAdapter.
 */
public final class ScrollAnimator implements Runnable
{
    public final RecyclerView.Adapter adapter;
    public int scrollOffset;
    public int remainingOffset;
    /**
     * Starts true, meaning idle. Setting it to true while steps are pending makes the next run do
     * nothing, which stops the animation.
     */
    public boolean finished;
    public final int mode;

    public ScrollAnimator(RecyclerView.Adapter adapter, int mode)
    {
        this.mode = mode;
        this.adapter = adapter;
        this.finished = true;
    }

    // Steps the list and header towards the collapsed position, reposting itself until done
    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                final ZalneTorAdapter2 asset = (ZalneTorAdapter2) this.adapter;
                if (asset.headerFrame != null && !this.finished)
                {
                    // Example: with parallax height 500, scaled size 200 and remainingOffset 450,
                    // fifteen steps run before the final snap to offset 300.
                    if (this.remainingOffset > asset.getParallaxHeight() - asset.getScaledSize())
                    {
                        this.scrollOffset -= 6;
                        this.remainingOffset -= 10;
                        asset.gridManager.scrollToPositionWithOffset(1, this.remainingOffset);
                        asset.headerFrame.scrollTo(0, this.scrollOffset);
                        asset.recyclerView.post(this);
                    }
                    else
                    {
                        asset.gridManager.scrollToPositionWithOffset
                                (1, asset.getParallaxHeight() - asset.getScaledSize());
                        // The 0.65 factor matches ParallaxScrollListener's header shift, so the
                        // resting header lines up with scroll-driven positions.
                        asset.headerFrame.scrollTo(0, (int) (asset.getScaledSize() * 0.65) * -1);
                        this.finished = true;
                    }
                }
                break;

            default:
                final SectionAdapter section = (SectionAdapter) this.adapter;
                if (section.headerView != null && !this.finished)
                {
                    // The SectionAdapter path uses the same steps, measured against its header
                    // height.
                    if (this.remainingOffset > section.getParallaxHeight() - section.getHeaderHeight())
                    {
                        this.scrollOffset -= 6;
                        this.remainingOffset -= 10;
                        section.layoutManager.scrollToPositionWithOffset(1, this.remainingOffset);
                        section.headerView.scrollTo(0, this.scrollOffset);
                        section.recyclerView.post(this);
                    }
                    else
                    {
                        section.layoutManager.scrollToPositionWithOffset
                                (1, section.getParallaxHeight() - section.getHeaderHeight());
                        section.headerView.scrollTo(0, (int) (section.getHeaderHeight() * 0.65) * -1);
                        this.finished = true;
                    }
                }
                break;
        }
    }
}
