/*
 * Drives a ZalneTorAdapter2's collapsing parallax header and sliding footer from RecyclerView
 * scroll events. While no settle animation runs, onScrolled shifts the header content by 0.65 of
 * its collapse, moves the footer by each dy within the range from minus its height to 0, and sets
 * the footer elevation along with the activity's pageOffsets entry for vendorType. When scrolling
 * goes idle with the headerOffset recorded by onScrolled below the scaled size,
 * onScrollStateChanged primes the adapter's ScrollAnimator from the header's current scroll and
 * posts it to the list.
 */
package app.zalnetor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class ParallaxScrollListener extends RecyclerView.OnScrollListener
{
    public final ZalneTorAdapter2 adapter;
    public final ZalneTorActivity host;
    public int headerOffset;
    /**
     * Becomes true once the first downward step past the header bound has been clamped, and is
     * reset when the header comes back above the bound.
     */
    public boolean parallaxLimitReached;

    public ParallaxScrollListener(ZalneTorAdapter2 adapter, ZalneTorActivity host)
    {
        this.parallaxLimitReached = false;
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int state)
    {
        super.onScrollStateChanged(rv, state);
        final ZalneTorAdapter2 adapter = this.adapter;
        // Once scrolling stops with the header partly collapsed, animate it back into place
        if (adapter.parallax && state == RecyclerView.SCROLL_STATE_IDLE && this.headerOffset < adapter.getScaledSize())
        {
            final ScrollAnimator animator = adapter.parallaxListener;
            if (animator != null && !animator.finished)
                animator.finished = true;
            final ZalneTorAdapter2 ada = (ZalneTorAdapter2) animator.adapter;
            final View header = ada.headerFrame;
            if (header != null)
            {
                // Example: with scaled size 200, parallax height 500 and header scrollY -50,
                // scrolled is 150 and remainingOffset is 450. ScrollAnimator then steps it down by
                // 10 until it reaches 300.
                animator.scrollOffset = header.getScrollY();
                final int scrolled = ada.getScaledSize() + animator.scrollOffset;
                animator.remainingOffset = ada.getParallaxHeight() - ada.getScaledSize() + scrolled;
                animator.finished = false;
                ada.recyclerView.post(animator);
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView rv, int dx, int dy)
    {
        super.onScrolled(rv, dx, dy);
        // While no settle animation runs, shift the header content by a parallax factor
        if (this.adapter.parallax && this.adapter.headerFrame != null)
        {
            if (this.adapter.headerCount == 1)
            {
                final ScrollAnimator animator = adapter.parallaxListener;
                if (animator != null && animator.finished)
                {
                    // Example: with parallax height 500 and header bottom 400, the offset is 100
                    // and the content scrolls to -65. Outside the range 0 to parallax height, any
                    // leftover content scroll is reset to 0.
                    final int headerOffset = adapter.getParallaxHeight() - adapter.headerFrame.getBottom();
                    this.headerOffset = headerOffset;
                    if (headerOffset > 0.0f && headerOffset < adapter.getParallaxHeight())
                        adapter.headerFrame.scrollTo(0, -(int) (this.headerOffset * 0.65));
                    else if (adapter.headerFrame.getScrollY() != 0) adapter.headerFrame.scrollTo(0, 0);
                }
            }
        }

        // The dimension is in pixels, and a header Y below minus this value counts as past the
        // bound.
        int overlap = (int) this.host.getResources().getDimension(R.dimen.asset_box_parallax_container_bound);
        // Scrolling down the list: slide the footer out, first clamping the step to the header bound
        if (dy > 0)
        {
            boolean parallaxIsMax1 = !this.adapter.parallax;
            if (parallaxIsMax1 || (this.adapter.parallax && this.adapter.headerFrame.getY() < overlap * -1))
            {
                if (!this.parallaxLimitReached)
                {
                    // The first step past the bound is cut to the distance beyond it, so the
                    // footer moves only by that part. For example, with overlap 100 and header Y
                    // -130, dy becomes 30.
                    final int Value = (int) ((overlap * -1) - this.adapter.headerFrame.getY());
                    dy = Value;
                    this.parallaxLimitReached = true;
                }
                this.adapter.footerLayout.setY(this.adapter.footerLayout.getY() - dy);
                // Stops the footer at minus its height, where it is fully hidden.
                if (this.adapter.footerLayout.getY() < this.adapter.footerLayout.getHeight() * -1)
                    this.adapter.footerLayout.setY(this.adapter.footerLayout.getHeight() * -1);
            }
        }

        // Scrolling back up: bring the footer back, but not past its resting place
        if (dy < 0)
        {
            if (!this.adapter.parallax || (this.adapter.parallax && this.adapter.footerLayout.getY() < 0.0f))
            {
                // Subtracting a negative dy moves the footer down, and it is capped at 0, its
                // resting place.
                this.adapter.footerLayout.setY(this.adapter.footerLayout.getY() - dy);
                if (this.adapter.footerLayout.getY() >= 0.0f)
                    this.adapter.footerLayout.setY(0.0f);
            }
        }
        if (this.adapter.parallax && this.adapter.headerFrame.getY() > overlap * -1)
            this.parallaxLimitReached = false;
        boolean parallaxIsMax = this.adapter.parallax;
        // Raise the footer's elevation as the header scrolls away
        if ((!parallaxIsMax && this.adapter.headerFrame.getY() == 0.0f)
                || (parallaxIsMax && this.adapter.headerFrame.getY() > this.adapter.headerFrame.getHeight() * -1 / 3))
        {
            this.adapter.footerLayout.setTranslationZ(0.0f);
            this.adapter.activity.pageOffsets.set(this.adapter.vendorType, 0.0f);
        }
        else if (this.adapter.headerFrame.getY() < this.adapter.headerFrame.getHeight() * -1 / 3)
        {
            if (this.adapter.headerFrame.getY() > this.adapter.headerFrame.getHeight() * -1 / 2)
            {
                final float ratio = this.adapter.headerFrame.getY() * -1.0f / this.adapter.headerFrame.getHeight();
                if (ratio <= 1.0f)
                {
                    this.adapter.footerLayout.setTranslationZ(ratio * 40.0f);
                    this.adapter.activity.pageOffsets.set(this.adapter.vendorType, ratio * 40.0f);
                }
            }
            else if (this.adapter.headerFrame.getY() < this.adapter.headerFrame.getHeight() * -1 / 2)
            {
                this.adapter.footerLayout.setTranslationZ(20.0f);
                this.adapter.activity.pageOffsets.set(this.adapter.vendorType, 20.0f);
            }
        }
    }
}
