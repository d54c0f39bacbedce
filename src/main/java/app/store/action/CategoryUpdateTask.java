/*
 * Applies a loaded category or search result to the store's asset grid, provided the activity
 * still exists. It swaps in a fresh layout manager and spacing decoration. It then updates the
 * category list: when showAll is set, a new list headed by an "all" entry; otherwise only the
 * holder's sub-categories. It also pushes a CategoryGroup onto the shared LibraryState.items
 * stack. Next it decides whether the adapter shows a sub-category header and a trial footer, and
 * loads the result's assets and total count into the adapter. The loading bar is hidden whenever
 * the activity exists, even if the result is null.
 */
package app.store.action;

import app.store.ui.ActionCallback;
import app.store.ui.AssetMenuBaseAdapter;
import app.store.ui.GridSpacingDecoration;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;

import app.category.CategoryGroup;
import app.category.CategoryItemView;

import app.login.SearchTask;

import util.StringUtils;

import util.IoUtils;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.PostCategory;
import com.ralrelix.vo.AssetVO;
import com.ralrelix.vo.NewCategoryVO;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.jaltetix.r00.storeassetract.NavigationToolBar;
import tw.com.jaltetix.r00.storeassetract.NpaStaggeredGridLayoutManager;
import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.r00.storeassetract.StoreAssetRectRecyclerView;
import tw.com.jaltetix.r00.storeassetract.category.CategoryList;

public final class CategoryUpdateTask implements ActionCallback {
	public final CategoryItemView categoryHolder;
	/**
	 * When true, a new top-level category list with a synthetic "all" entry is built and
	 * published; when false, only the holder's sub-category list is replaced.
	 */
	public final boolean showAll;
	/**
	 * Read only in the header decision: with a selection at or before the "all" entry, it forces
	 * the sub-category header off.
	 */
	public final boolean keepSelection;
	public final SearchTask assetResult;
	public final WeakReference activityRef;

	public CategoryUpdateTask(SearchTask assetResult, StoreActivity activity, CategoryItemView categoryHolder, boolean showAll, boolean keepSelection) {
		this.assetResult = assetResult;
		this.activityRef = new WeakReference<>(activity);
		this.categoryHolder = categoryHolder;
		this.showAll = showAll;
		this.keepSelection = keepSelection;
	}

	@Override
	public final void run() {
		Reference activityRef = this.activityRef;
		if (activityRef != null && activityRef.get() != null) {
			StoreActivity activity = (StoreActivity) activityRef.get();
			AssetVO result = assetResult.asset;
			if (result != null) {
				activity.calculateLayoutSizes();
				NpaStaggeredGridLayoutManager manager = new NpaStaggeredGridLayoutManager(activity.coverWidth, 1);
				StoreAssetRectRecyclerView recyclerView = activity.assetRecyclerView;
				// A new layout manager starts the grid from the top, so the tracked scroll
				// progress is reset with it.
				recyclerView.scrollProgress = 0.0;
				recyclerView.setLayoutManager(manager);
				activity.assetRecyclerView.setManager(manager);
				activity.assetRecyclerView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(),
						R.color.store_ract_bg_color));
				// The previous decoration is removed here and a new one is added at the end;
				// without the removal, each update would stack another spacing decoration.
				activity.assetRecyclerView.removeItemDecoration(activity.itemDecoration);
				ArrayList list = new ArrayList<>();
				CategoryItemView holder = categoryHolder;
				boolean showAll = this.showAll;
				if (showAll) {
					// The synthetic entry has a null query string, which the index scan below
					// counts as the "all" position; its count is the result's total.
					PostCategory category = new PostCategory();
					category.setName(activity.getString(R.string.category_list_wording_all));
					category.setQueryStr(null);
					category.setCount(String.valueOf(result.getTotalCount()));
					list.add(category);
					// A missing sub-category list becomes empty, leaving the "all" entry alone in
					// the list.
					list.addAll(result.getPostCategories() != null ? result.getPostCategories() : new ArrayList());
					LibraryState.categoryList = list;
				} else {
					holder.setPostCategoryList(result.getPostCategories());
				}

				CategoryGroup group = new CategoryGroup();
				holder.getSequence();
				group.category = holder.getPostCategory();
				group.subCategories = holder.getPostCategoryList();
				ArrayList items = LibraryState.items;
				// The stack works as a breadcrumb. Example: with [Books{subs: Fiction, History}],
				// selecting Fiction finds it among the last group's subs, so the new group is
				// pushed, giving [Books, Fiction]. Then selecting Poetry, which is not among
				// Fiction's subs, replaces the last group, giving [Books, Poetry].
				if (items.size() > 0) {
					List previous = ((CategoryGroup) StringUtils.getFromEnd(items, 1)).subCategories;
					// Replace the last group unless the new category is one of its sub-categories.
					boolean replaceLast = true;
					if (previous != null) {
						for (int i = 0; i < previous.size(); i++) {
							if (((PostCategory) previous.get(i)).getName().equals(group.category.getName())) {
								replaceLast = false;
							}
						}
					}

					if (replaceLast) {
						items.remove(items.size() - 1);
					}
				}

				items.add(group);
				// Dropping the list here means the tool bar's category list is replaced only in
				// the showAll case.
				if (!showAll) {
					list = null;
				}

				activity.navigationToolBar.resetButtonStyles();
				activity.navigationToolBar.categoryList.highlightSelectedCategory();
				if (list != null) {
					activity.navigationToolBar.setPostCategory(list);
				}

				NavigationToolBar toolBar = activity.navigationToolBar;
				View headerView = toolBar.mainCategoryMargin;
				ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
				// Both margins are reset to their maximum heights on every update.
				headerParams.height = toolBar.mainCategoryMaxMargin;
				headerView.setLayoutParams(headerParams);
				View footerView = toolBar.categoryListMargin;
				ViewGroup.LayoutParams footerParams = footerView.getLayoutParams();
				footerParams.height = toolBar.categoryListMaxMargin;
				footerView.setLayoutParams(footerParams);
				activity.navigationToolBar.applyCategoryColors();
				activity.navigationToolBar.categoryList.setVisibility(View.VISIBLE);
				activity.gridPaddingTop = 0;
				// The top padding starts at 0 for every library; library ids other than the three
				// below keep the bottom padding set by an earlier update.
				if ("book".equals(LibraryState.libraryId)) {
					activity.gridPaddingBottom = IoUtils.dpToPx(15);
				} else if ("magazine".equals(LibraryState.libraryId)) {
					activity.gridPaddingTop = IoUtils.dpToPx(30);
					activity.gridPaddingBottom = IoUtils.dpToPx(30);
				} else if ("video".equals(LibraryState.libraryId)) {
					activity.gridPaddingBottom = IoUtils.dpToPx(40);
				}

				activity.initAdapter();
				AssetMenuBaseAdapter assetAdapter = activity.assetAdapter;
				NavigationToolBar navigationToolBar = activity.navigationToolBar;
				PostCategory postCategory = holder.getPostCategory();
				CategoryList categoryList = navigationToolBar.categoryList;
				boolean showSubCategories;
				decide: {
					if (postCategory.getQueryStr() != null) {
						// allIndex ends at the last entry whose query is null, or a one-element
						// JSON array with a value equal to "all*". selectedIndex ends at the last
						// entry whose query equals the holder's. Example: [All(null), A, B] with B
						// selected gives allIndex 0 and selectedIndex 2, so the keepSelection
						// shortcut is skipped.
						int size = categoryList.categories.size();
						int selectedIndex = 0;
						int allIndex = 0;
						for (int i = 0; i < size; i++) {
							PostCategory category = (PostCategory) categoryList.categories.get(i);
							String queryStr = category.getQueryStr();
							if (queryStr != null) {
								try {
									JSONArray array = new JSONArray(queryStr);
									// An empty array also passes this test, but getJSONObject(0)
									// then throws, and the catch skips that entry.
									if (array.length() <= 1) {
										JSONObject jsonObject = array.getJSONObject(0);
										Iterator<String> keys = jsonObject.keys();
										while (keys.hasNext()) {
											if (jsonObject.getString(keys.next()).equals("all*")) {
												allIndex = i;
												break;
											}
										}
									}
								} catch (JSONException e) {
									e.toString();
								}
							} else {
								allIndex = i;
							}

							if (postCategory.getQueryStr().equals(category.getQueryStr())) {
								selectedIndex = i;
							}
						}

						if (selectedIndex <= allIndex && keepSelection) {
							showSubCategories = false;
							break decide;
						}
					}

					// For the "book" library, the header shows when the holder's list is non-null
					// and either has entries, or is empty while the stack holds more than one
					// group; a null list always hides it.
					if ("book".equals(LibraryState.libraryId) && (holder.getPostCategoryList() != null
							&& holder.getPostCategoryList().size() != 0 || holder.getPostCategoryList() != null
							&& holder.getPostCategoryList().size() == 0 && LibraryState.items.size() != 1) && LibraryState.items.size() != 0) {
						showSubCategories = true;
					} else {
						showSubCategories = false;
					}
				}

				assetAdapter.showHeader = showSubCategories;
				AssetMenuBaseAdapter trialAdapter = activity.assetAdapter;
				NewCategoryVO[] categories = LibraryState.categories;
				boolean hasTrial = false;
				if (categories != null) {
					int length = categories.length;
					int index = 0;
					// Looks for the category whose id equals the current library id.
					while (index < length && !LibraryState.libraryId.equals(LibraryState.categories[index].getId())) {
						index++;
					}

					// Falls back to the first category when none matches.
					if (index >= length) {
						index = 0;
					}

					if (categories[index].getHaveTrial().equals("1")) {
						hasTrial = true;
					}
				}

				trialAdapter.showFooter = hasTrial;
				int totalCount = result.getTotalCount();
				AssetMenuBaseAdapter countAdapter = activity.assetAdapter;
				// Example: with a total count of 40 and an extraCount of 2, 42 is set as both the
				// adapter's maxCount and the view's total item count.
				int rowCount = totalCount + countAdapter.extraCount;
				countAdapter.bindItem(activity.gridGap);
				AssetMenuBaseAdapter itemsAdapter = activity.assetAdapter;
				List<Asset> assets = result.getAssets();
				if (assets == null) {
					assets = new ArrayList<>();
				}

				if (itemsAdapter.items == null) {
					itemsAdapter.items = new ArrayList<>();
				}

				itemsAdapter.items.clear();
				// The adapter takes the result's own list; a missing list becomes an empty one.
				itemsAdapter.items = assets;
				AssetMenuBaseAdapter groupAdapter = activity.assetAdapter;
				groupAdapter.callback = group;
				groupAdapter.maxCount = rowCount;
				activity.assetRecyclerView.setTotalItemCount(rowCount);
				activity.assetRecyclerView.setAdapter(activity.assetAdapter);
				// Built from the paddings chosen above and kept on the activity, so the next
				// update can remove it.
				GridSpacingDecoration decoration = activity.itemDecoration = new GridSpacingDecoration(activity.itemHeightSmall,
						activity.itemHeightLarge, activity.columnCount, activity.coverWidth, activity.gridPaddingTop, activity.gridPaddingBottom);
				activity.assetRecyclerView.addItemDecoration(decoration);
			}

			// Runs even when the result is null, so the loading bar does not stay visible after an
			// empty load.
			View loadingBar = activity.loadingBar;
			if (loadingBar != null) {
				loadingBar.setVisibility(View.GONE);
			}
		}
	}
}
