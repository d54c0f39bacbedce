/*
 * Dialog fragment listing libraries, filtered by a type tab, a region and search text.
 * onCreateView loads entrance records into libraries, builds a tab for each type that has
 * libraries plus a leading nearby tab tagged "99", fills the list once, and hides the host's
 * loading bar. refreshList rebuilds the adapter rows from selectedType, selectedRegion and
 * searchText; PopupDismissListener and SearchTextWatcher set those fields and then call it. Its
 * nearby pass also rebuilds libraryItems, the list that text search filters, so a search works on
 * the result of the latest nearby pass.
 */
package app.store.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.edge.Side;
import app.reader.TouchListener;
import app.reader.data.TaggedDelegate;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import app.sort.ItemComparator;
import app.storage.SyncDatabase;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.SessionInfo;
import com.ralrelix.domain.TextTriplet;
import com.ralrelix.ui.SwipeBackLayout;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import store.ui.StoreItemClickListener;
import store.ui.StoreListAdapter;

import tw.com.jaltetix.r00.storeassetract.R;
import tw.edu.fenveza.reader.NlpiApplication;
import util.IoUtils;

public final class StoreListDialog extends DialogFragment {
	public StoreListAdapter adapter;
	public Activity activity;
	/**
	 * Half of typeScrollView's width, rewritten by TabWidthLayoutListener after every layout pass.
	 */
	public int centerX;
	/**
	 * Areas for AppConfig.language, reloaded each time the region popup opens; selectedRegion k
	 * refers to element k-1.
	 */
	public ArrayList<TextTriplet> regions;
	public int focusColor;
	public int height;
	/**
	 * Only the types whose id equals the publisherName of at least one kept library.
	 */
	public ArrayList<SessionInfo> libraryTypes;

	/**
	 * One instance shared by every type tab, including the nearby tab.
	 */
	public final FilterTabClickListener clickListener = new FilterTabClickListener(this, 1);
	public EditText searchInput;
	public SwipeBackLayout swipeLayout;
	/**
	 * Entrance records that passed the filter in onCreateView; every refreshList branch starts
	 * from this list.
	 */
	public ArrayList<DrmContent> libraries;
	public ListView listView;
	/**
	 * Every library wrapped with its distance and sorted, rebuilt by the nearby branch of
	 * refreshList and filtered by its search branch.
	 */
	public ArrayList<PricedAsset> libraryItems;
	public ImageView searchIcon;
	public HorizontalScrollView typeScrollView;
	public LinearLayout typeTabsLayout;
	public ImageView searchCancelIcon;
	public ImageButton regionButton;
	public View rootView;
	public String searchText;
	/**
	 * 0 means no region filter; k selects regions[k-1].
	 */
	public int selectedRegion;
	public TextView noPermissionView;
	/**
	 * "99" selects the nearby tab; any other value is compared with each library's publisherName.
	 */
	public String selectedType;
	public int width;
	public View maskView;
	public boolean dirty = false;
	public int normalColor;
	public final ArrayList recentSearches = new ArrayList();
	public int displayLimit;
	public TextView regionText;
	public final SearchTextWatcher searchWatcher = new SearchTextWatcher(this, 0);

	/**
	 * Starts on the nearby tab with empty search text and no region, which is why the nearby tab
	 * is drawn as focused.
	 */
	public StoreListDialog() {
		this.selectedType = "99";
		this.searchText = "";
		this.selectedRegion = 0;
	}

	/**
	 * Builds the region popup and anchors it under regionButton. Its list is a fresh area query
	 * with a "choose area" row put in front, so popup rows are one ahead of regions;
	 * PopupDismissListener mode 0 writes the chosen row back as selectedRegion and reloads the
	 * list.
	 */
	public static void showRegionPopup(StoreListDialog dialog) {
		Context mContext = dialog.activity;
		dialog.regions = new SyncDatabase(2).findAreas(AppConfig.language);
		int selectedIndex = dialog.selectedRegion;
		CopiesPopupWindow copiesPopupWindow = new CopiesPopupWindow();
		copiesPopupWindow.selectedIndex = 0;
		String locale = AppConfig.language;
		copiesPopupWindow.selectedIndex = selectedIndex;
		View view = LayoutInflater.from(mContext)
				.inflate(R.layout.store_region_popupwindow, null);
		copiesPopupWindow.setContentView(view);
		ListView listView = view.findViewById(R.id.regionLV);
		copiesPopupWindow.listView = listView;
		copiesPopupWindow.items = new SyncDatabase(2).findAreas(locale);
		TextTriplet freeTextInfo = new TextTriplet();
		freeTextInfo.second = mContext.getResources().getString(R.string.lib_list_choose_area);
		copiesPopupWindow.items.add(0, freeTextInfo);
		ListDataAdapter listPopUpAdapter = new ListDataAdapter(copiesPopupWindow, mContext);
		listView.setAdapter(listPopUpAdapter);

		copiesPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		copiesPopupWindow.setOutsideTouchable(true);
		copiesPopupWindow.setFocusable(true);
		copiesPopupWindow.setWidth(IoUtils.dpToPx(200));
		// at most five regions plus the "choose area" row
		int height = (dialog.regions.size() > 5 ? 5 : dialog.regions.size()) + 1;
		// For example, 8 regions give 6 rows: 6 × 50dp + 15dp = 315dp; 3 regions give 4 × 50dp +
		// 15dp = 215dp.
		height = height * IoUtils.dpToPx(50) + IoUtils.dpToPx(15);
		copiesPopupWindow.setHeight(height);

		copiesPopupWindow.setOnDismissListener(new PopupDismissListener(dialog, copiesPopupWindow, 0));

		// show anchor below regionButton
		copiesPopupWindow.showAsDropDown(dialog.regionButton);
	}

	/**
	 * Recomputes the adapter rows in one of three ways: text search when isSearch is true,
	 * otherwise the nearby list when selectedType is "99", otherwise the libraries of one type. It
	 * then turns the distance column on only for the nearby tab and tells the adapter to redraw.
	 */
	public final void refreshList(boolean isSearch) {
		List newItems;

		// Search keeps the libraryItems entries whose lowercased token contains searchText as
		// typed, or searchText after one of four substitutions (two character pairs, each swapped
		// in both directions), and then sorts them with ItemComparator(9); with libraryItems null
		// the result is empty.
		if (isSearch) {
			newItems = new ArrayList();
			if (libraryItems != null) {
				int size = libraryItems.size();
				for (int i = 0; i < size; i++) {
					PricedAsset item = (PricedAsset) libraryItems.get(i);
					String name = item.asset.token.toLowerCase();
					if (name.contains(searchText) ||
							name.contains(searchText.replace("臺", "台")) ||
							name.contains(searchText.replace("台", "臺")) ||
							name.contains(searchText.replace("體", "体")) ||
							name.contains(searchText.replace("体", "體"))) {
						newItems.add(item);
					}
				}
				Collections.sort(newItems, new ItemComparator(9));
			}

		} else if (selectedType.equals("99")) {
			// Nearby branch: shows the no-permission hint unless both coarse and fine location are
			// granted (0 is PERMISSION_GRANTED), then recomputes every library's distance from the
			// application's current location.
			int i = 0;
			NlpiApplication app = (NlpiApplication) getActivity().getApplication();

			if (ContextCompat.checkSelfPermission(app, "android.permission.ACCESS_COARSE_LOCATION") == 0
					&& ContextCompat.checkSelfPermission(app, "android.permission.ACCESS_FINE_LOCATION") == 0) {
				noPermissionView.setVisibility(View.GONE);
			} else {
				noPermissionView.setVisibility(View.VISIBLE);
			}
			ArrayList arrayList = new ArrayList();
			if (libraryItems == null) {
				libraryItems = new ArrayList();
			} else {
				libraryItems.clear();
			}
			if (libraries != null) {
				int size = libraries.size();
				NlpiApplication mApplication = (NlpiApplication) getActivity().getApplication();
				Location location = mApplication.currentLocation;
				while (i < size) {
					DrmContent content = (DrmContent) libraries.get(i);

					float[] fArr = new float[1];
					// bookAuthor is read as the latitude and bookTitle as the longitude, each
					// defaulting to "0" when null; a non-numeric value makes parseDouble throw.
					String latitude = content.bookAuthor != null ? content.bookAuthor : "0";
					String longitude = content.bookTitle != null ? content.bookTitle : "0";

					// distanceBetween writes metres into fArr[0]; with no current location every
					// distance is -1.
					if (location != null) {
						Location.distanceBetween(Double.parseDouble(latitude),
								Double.parseDouble(longitude),
								location.getLatitude(),
								location.getLongitude(),
								fArr);
					} else {
						fArr[0] = -1.0f;
					}
					PricedAsset libraryItem = new PricedAsset(content, (double) fArr[0]);
					libraryItems.add(libraryItem);
					i++;
				}
				Collections.sort(libraryItems, new ItemComparator(10));
			}
			List subList = null;
			// At most the first 10 sorted entries are shown, for example 10 of 25; subList returns
			// a view of libraryItems, not a copy.
			if (libraryItems != null && libraryItems.size() > 10) {
				subList = libraryItems.subList(0, 10);
			}
			if (subList == null) {
				subList = libraryItems;
			}
			newItems = subList;
		} else {
			// Type branch: keeps the libraries whose publisherName equals selectedType and, when a
			// region is chosen, whose locale contains that region's first field; a null locale
			// fails the region test.
			noPermissionView.setVisibility(View.GONE);
			newItems = new ArrayList();
			List arrayList2 = new ArrayList();
			List arrayList3 = new ArrayList<>();
			if (libraries != null) {
				newItems.clear();
				for (int i = 0; i < libraries.size(); i++) {
					String title;
					DrmContent content = (DrmContent) libraries.get(i);
					if (content.token != null) {
						title = content.token.substring(0, 1);
					} else {
						title = "";
					}
					if (content.publisherName.equals(selectedType)) {
						if (selectedRegion != 0) {
							String region = ((TextTriplet) regions.get(selectedRegion - 1)).first;
							if (content.locale == null || !content.locale.contains(region)) {
								continue;
							}
						}

						// The title is the token's first character, or empty when the token is
						// null. A title of one ASCII letter puts the entry in the first group,
						// sorted with CollatedComparator(1); anything else, including an empty
						// title, goes to the second group, sorted with CollatedComparator(0). The
						// first group is listed first, so "Alpha" comes before "7 Street".
						if (title.matches("[a-zA-Z]")) {
							arrayList2.add(new PricedAsset(content, 0.0d));
						} else {
							arrayList3.add(new PricedAsset(content, 0.0d));
						}
					}
				}
				Collections.sort(arrayList2, new CollatedComparator(1));
				Collections.sort(arrayList3, new CollatedComparator(0));
				newItems.addAll(arrayList2);
				newItems.addAll(arrayList3);
			}
		}
		adapter.showDistance = selectedType.equals("99");
		adapter.items = newItems;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the view in a fixed order: adapter and noPermissionView must be assigned before
	 * refreshList runs, and the title feature is dropped before the dialog content is set.
	 */
	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		activity = getActivity();

		rootView = layoutInflater.inflate(R.layout.store_list_fragment, viewGroup, false);
		maskView = rootView.findViewById(R.id.maskView);
		swipeLayout = (SwipeBackLayout) rootView;
		swipeLayout.setDragEdge(Side.BOTTOM);
		swipeLayout.setEnableFlingBack(false);
		swipeLayout.setSwipeFinish(new TaggedDelegate(this, 6));

		typeScrollView = rootView.findViewById(R.id.store_type_layout);

		typeScrollView.setElevation(3.0f);

		typeScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new TabWidthLayoutListener(this));
		// Feature 1 is Window.FEATURE_NO_TITLE; requestFeature has to be called before the
		// window's content is installed, which DialogFragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(1);

		focusColor = ContextCompat.getColor(activity, R.color.entrance_list_type_focus);

		normalColor = ContextCompat.getColor(activity, R.color.greyish_brown);

		regionText = rootView.findViewById(R.id.storeRegionTV);
		regionText.setOnClickListener(new FilterTabClickListener(this, 5));

		regionButton = rootView.findViewById(R.id.storeRegionBtn);
		regionButton.setOnClickListener(new FilterTabClickListener(this, 4));

		ImageButton cancelButton = (ImageButton) rootView.findViewById(R.id.store_cancel_btn);
		cancelButton.setOnClickListener(new FilterTabClickListener(this, 0));

		libraries = new ArrayList();
		SyncDatabase syncDb = new SyncDatabase(9);
		ArrayList entrances = syncDb.loadEntrances(AppConfig.language);
		int size = entrances.size();

		for (int i = 0; i < size; i++) {
			DrmContent item1 = (DrmContent) entrances.get(i);
			// A library is kept only if status is non-empty and not the text "null", isbnCode is
			// present and not "3", and drmKey is neither "ralrelix" nor "free".
			if (item1.status != null && !"".equals(item1.status) && !"null".equals(item1.status)) {
				if (item1.isbnCode != null && !"3".equals(item1.isbnCode) && !"ralrelix".equals(item1.drmKey) && !"free".equals(item1.drmKey)) {
					libraries.add(item1);
				}
			}
		}

		// The adapter starts with no rows and no distance column; each row is full width (-1 is
		// MATCH_PARENT) and 60dp tall.
		StoreListAdapter listAdapter = new StoreListAdapter();
		new ArrayList();
		listAdapter.items = new ArrayList();
		listAdapter.showDistance = false;
		listAdapter.inflater = LayoutInflater.from(activity);
		int rowHeight = IoUtils.dpToPx(60);
		listAdapter.layoutParams = new AbsListView.LayoutParams(-1, rowHeight);
		adapter = listAdapter;

		listView = rootView.findViewById(R.id.store_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new StoreItemClickListener(this, 1));
		noPermissionView = rootView.findViewById(R.id.store_list_no_permission);
		noPermissionView.setOnTouchListener(new ConsumeTouchListener(0));

		typeTabsLayout = rootView.findViewById(R.id.libTypeTabsLL);
		libraryTypes = new ArrayList();
		SyncDatabase typeSyncDb = new SyncDatabase(11);
		ArrayList allTypes = typeSyncDb.loadEntrances(AppConfig.language);
		// Collects the distinct publisherName values, then keeps only the types whose id is among
		// them, in the type list's order; for example, publishers A, A, B and types A, B, C give
		// tabs A and B.
		ArrayList usedPublishers = new ArrayList();
		int count1 = libraries.size();
		for (int i = 0; i < count1; i++) {
			DrmContent content = (DrmContent) libraries.get(i);
			String publisher = content.publisherName;
			if (!usedPublishers.contains(publisher)) {
				usedPublishers.add(publisher);
			}
		}
		int count2 = allTypes.size();
		for (int i = 0; i < count2; i++) {
			SessionInfo session = (SessionInfo) allTypes.get(i);
			if (usedPublishers.contains(session.id)) {
				libraryTypes.add(session);
			}
		}
		int tabWidth = IoUtils.dpToPx(100);
		int dividerWidth = IoUtils.dpToPx(1);
		int dividerHeight = IoUtils.dpToPx(25);
		// One LayoutParams object is shared by every divider; its margins are raw pixels, while
		// the sizes are converted from dp.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, dividerHeight);
		dividerParams.setMargins(15, 22, 15, 23);
		dividerParams.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < libraryTypes.size(); i++) {
			SessionInfo item2 = (SessionInfo) libraryTypes.get(i);
			// A type whose title equals this fixed string gets neither a tab nor a divider.
			if (!"開發用不對外開放".equals(item2.token)) {
				View divider = new View(activity);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.greyish_brown));
				TextView tab = new TextView(activity);
				// Each tab's tag is its type id; the nearby tab below uses the tag "99", the same
				// value selectedType uses for the nearby list.
				tab.setTag(item2.id);
				tab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				tab.setText(item2.token);
				tab.setTextSize(15);
				tab.setMaxLines(2);
				tab.setBackgroundColor(0);
				tab.setTextColor(normalColor);
				tab.setGravity(Gravity.CENTER);
				tab.setOnClickListener(clickListener);
				typeTabsLayout.addView(divider);
				typeTabsLayout.addView(tab);
			}
		}
		TextView nearbyTab = new TextView(activity);
		nearbyTab.setTag("99");
		nearbyTab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		nearbyTab.setText(activity.getString(R.string.lib_type_title_nearlib));
		nearbyTab.setTextSize(15);
		nearbyTab.setMaxLines(2);
		nearbyTab.setTextColor(focusColor);
		nearbyTab.setGravity(Gravity.CENTER);
		nearbyTab.setBackgroundResource(R.drawable.border_bottom);
		nearbyTab.setOnClickListener(clickListener);
		// Inserted at index 0, ahead of the first divider, and styled as selected because
		// selectedType starts as "99".
		typeTabsLayout.addView(nearbyTab, 0);

		// Runs the nearby branch to fill the first list; it needs only adapter, noPermissionView
		// and libraries, all assigned above, and none of the search views set up below.
		refreshList(false);
		searchIcon = (ImageView) rootView.findViewById(R.id.store_search_icon);
		searchIcon.setOnClickListener(new FilterTabClickListener(this, 2));
		searchCancelIcon = (ImageView) rootView.findViewById(R.id.store_search_cancel);
		searchCancelIcon.setOnClickListener(new FilterTabClickListener(this, 3));
		searchInput = rootView.findViewById(R.id.store_search);
		searchInput.setOnTouchListener(new TouchListener(this));
		// Each edit stores the text and reruns refreshList(true) through SearchTextWatcher mode 0.
		searchInput.addTextChangedListener(searchWatcher);

		// The host activity must be a StoreActivity, or this cast throws ClassCastException.
		StoreActivity activity = (StoreActivity) getActivity();
		if (activity.loadingBar != null) {
			activity.loadingBar.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * When still attached, stores StringUtils.getElement(recentSearches, 1) in
	 * LibraryState.selectedName if recentSearches is non-empty, refreshes the host's store list,
	 * and on the first dismissal shows a tap-target hint over a 1dp square at 150dp, 100dp;
	 * super.onDismiss runs last whether or not the activity is present.
	 */
	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		if (getActivity() != null) {
			if (recentSearches.size() > 0) {
				LibraryState.selectedName = (String) StringUtils.getElement(recentSearches, 1);
			}
			((StoreActivity) getActivity()).refreshStoreList();

			StoreActivity activity = (StoreActivity)getActivity();
			// The SELECT_ENTRANCE flag in the FIRST_TIME preferences is set before the hint is
			// shown, so the hint appears at most once until those preferences are cleared.
			if (!(activity.getSharedPreferences("FIRST_TIME", 0)).getBoolean("SELECT_ENTRANCE", false)) {
				(activity.getSharedPreferences("FIRST_TIME", 0)).edit().putBoolean("SELECT_ENTRANCE", true).apply();
				Rect bounds = new Rect(IoUtils.dpToPx(150), IoUtils.dpToPx(100), IoUtils.dpToPx(151), IoUtils.dpToPx(101));

				String markerText = activity.getString(R.string.hint_view_library_title);
				TapTarget markerStyle = TapTarget.forBounds(bounds, markerText)
						.outerCircleColor(R.color.category_magazine_color)
						.targetCircleColor(R.color.category_book_color)
						.titleTextSize(20)
						.descriptionTextSize(10)
						.titleTextColor(R.color.white)
						.descriptionTextColor(R.color.white)
						.textTypeface(Typeface.SANS_SERIF)
						.dimColor(R.color.black)
						.drawShadow(true)
						.cancelable(true)
						.tintTarget(true)
						.transparentTarget(true)
						.targetRadius(150);

				// Mode 0 turns the tap into a click on the library row under it.
				ScrollTouchListener listener = new ScrollTouchListener(activity, 0);
				TapTargetView.showFor(activity, markerStyle, listener);
			}
		}
		super.onDismiss(dialogInterface);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reapplies the width and height fields to the dialog window on every resume and makes the
		// window background transparent.
		Window window = getDialog().getWindow();
		window.setLayout(width, height);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}
}
