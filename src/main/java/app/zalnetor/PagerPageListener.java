/*
 * Reacts to the shelf pager selecting a page by updating shared state on the host activity. On
 * each selection it slides a scrolled-up top bar back into view, stores the page in
 * AppConfig.downloadState and lifts the top bar to that page's stored elevation. It then plays an
 * indicator animation from the previous tab to the new one, refreshes the tab indicator and empty
 * view, and sets the filter button icon by whether the page has an active filter. currentTabIndex
 * must be read to choose the animation before it is overwritten with the new position.
 */
package app.zalnetor;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import androidx.viewpager.widget.ViewPager;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;

import util.StringUtils;

public final class PagerPageListener implements ViewPager.OnPageChangeListener
{
	public final ZalneTorActivity activity;
	
	public PagerPageListener(ZalneTorActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageSelected(int position)
	{
		ZalneTorActivity host = activity;
		int anim = 0;

		// A negative Y means the top bar is partly scrolled off; the animation moves it down by
		// that distance, e.g. Y of -48 gives a 48 pixel slide over 200 ms. It is created only when
		// no slide animation is stored.
		if (host.topLayout.getY() < 0 && host.drawerSlideAnimation == null)
		{
			host.drawerSlideAnimation = new TranslateAnimation(0, 0, 0, host.topLayout.getY() * -1);
			host.drawerSlideAnimation.setDuration(200);
			host.drawerSlideAnimation.setInterpolator(new AccelerateInterpolator());
			host.drawerSlideAnimation.setFillAfter(true);
			host.drawerSlideAnimation.setFillEnabled(true);
			host.drawerSlideAnimation.setAnimationListener(new ZalneTorAnimationListener(activity, 0));
			host.topLayout.startAnimation(host.drawerSlideAnimation);
		}

		AppConfig.downloadState = position;
		// The cast requires a Float stored for this page index.
		host.topLayout.setTranslationZ((Float) host.pageOffsets.get(position));

		// Pick the indicator animation moving from the previous tab to the selected one
		if (host.currentTabIndex == 0 && position != host.currentTabIndex)
			anim = host.getResources().getIdentifier(StringUtils.concat(position, "asset_box_indicator_0_to_"), "anim", host.getPackageName());
		else if (host.currentTabIndex == 1 && position != host.currentTabIndex)
			anim = host.getResources().getIdentifier(StringUtils.concat(position, "asset_box_indicator_1_to_"), "anim", host.getPackageName());
		else if (host.currentTabIndex == 2 && position != host.currentTabIndex)
			anim = host.getResources().getIdentifier(StringUtils.concat(position, "asset_box_indicator_2_to_"), "anim", host.getPackageName());
		else if (host.currentTabIndex == 3 && position != host.currentTabIndex)
			anim = host.getResources().getIdentifier(StringUtils.concat(position, "asset_box_indicator_3_to_"), "anim", host.getPackageName());
		
		// Stored only after the animation was chosen, so the next selection animates from this
		// tab.
		host.currentTabIndex = position;

		Animation indicatorAnim = AnimationUtils.loadAnimation(host, anim);
		indicatorAnim.setFillAfter(true);
		indicatorAnim.setFillEnabled(true);
		host.tabUnderline.startAnimation(indicatorAnim);

		ZalneTorActivity.updateTabIndicator(host, position);
		host.updateEmptyView();

		// When there is no filter button, no icon is changed.
		if (host.filterButton != null)
		{
			boolean filtered;

			// The borrowed and other pages use the borrowed section's filter state; the purchased
			// page also counts any selected filter tags; the collection page checks only the eight
			// file-type flags.
			if (position == host.borrowedIndex)
				filtered = host.borrowedSection.hasActiveFilter();
			else if (position == host.purchasedIndex)
				filtered = host.borrowedSection.hasActiveFilter() || (host.filterTags != null && host.filterTags.size() > 0);
			else if (position == host.collectionIndex)
				filtered = host.borrowedSection.filterPdf || host.borrowedSection.filterJpeg
						|| host.borrowedSection.filterEpub || host.borrowedSection.filterAudiobook
						|| host.borrowedSection.filterBook || host.borrowedSection.filterMagazine
						|| host.borrowedSection.filterVideo || host.borrowedSection.filterElse;
			else
				filtered = host.borrowedSection.hasActiveFilter();

			host.filterButton.setImageResource(filtered ? R.drawable.bs_filter_on : R.drawable.bs_filter);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
}
