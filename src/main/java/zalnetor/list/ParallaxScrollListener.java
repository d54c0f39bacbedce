/*
 * Drives the parallax effect of the adapter's header row. While the list scrolls, the header
 * content is shifted by part of how far the header is pulled into view. When scrolling stops with
 * overscroll below the header height, the adapter's ScrollAnimator is reset and posted to the
 * list.
 */
package zalnetor.list;

import app.zalnetor.ScrollAnimator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ParallaxScrollListener extends RecyclerView.OnScrollListener {

	public final SectionAdapter adapter;
	public int overscroll;

	public ParallaxScrollListener(SectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int state) {
		super.onScrollStateChanged(recyclerView, state);
		if (state == RecyclerView.SCROLL_STATE_IDLE && overscroll < adapter.getHeaderHeight()) {
			ScrollAnimator animator = adapter.scroller;
			if (animator != null && !animator.finished) {
				animator.finished = true;
			}
			SectionAdapter owner = (SectionAdapter) animator.adapter;
			View header = owner.headerView;
			if (header != null) {
				// animate the header back from its current scroll position
				animator.scrollOffset = header.getScrollY();
				// Example at density 2, with a 100 px header and a 600 px parallax area: header
				// scrollY of -130 gives start -30 and remainingOffset 470.
				int start = owner.getHeaderHeight() + animator.scrollOffset;
				animator.remainingOffset = owner.getParallaxHeight() - owner.getHeaderHeight() + start;
				animator.finished = false;
				owner.recyclerView.post(animator);
			}
		}
	}

	@Override
	public void onScrolled(RecyclerView recycler, int scrollX, int scrollY) {
		super.onScrolled(recycler, scrollX, scrollY);
		
		if (adapter.headerView != null && adapter.headerCount == 1) {
			ScrollAnimator animator = adapter.scroller;
			// Skipped while the animator is running, leaving the header to it.
			if (animator != null && animator.finished) {
				// Overscroll is how much of the parallax area lies above the header's bottom edge.
				// Example at density 2: header bottom 400 gives overscroll 200 and a shift of 130
				// px, which is 65 percent.
				overscroll = adapter.getParallaxHeight() - adapter.headerView.getBottom();
				if (overscroll > 0 && overscroll < adapter.getParallaxHeight()) {
					int offset = (int) (overscroll * 0.65);
					adapter.headerView.scrollTo(0, -offset);
				} else {
					if(adapter.headerView.getScrollY() != 0 ) {
						adapter.headerView.scrollTo(0, 0);
					}
				}
			}
		}
	}

}
