/*
 * Drives the store activity under Robolectric against a local server that StoreTestSupport starts
 * for each test. The tests cover startup, the directory sync, browsing and paging the grid, the
 * drawer of chosen libraries, the add-a-library dialog, search, asset detail menus, full-screen
 * preview, QR scanning, announcements, links into the store and the hand-off to the shelf. Each
 * test starts the activity, then alternates UI actions with StoreTestSupport.waitFor, which idles
 * the main looper while background tasks answer, and then asserts on fields of the activity, its
 * controllers and rows read back through SyncDatabase. Small helpers turn adapter items or child
 * views into ordered string lists, so one assertion checks both content and order.
 */
package app.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.category.CategoryItemView;
import app.storage.SyncDatabase;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import store.ui.EntranceLoader;
import store.ui.StoreListController;
import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;
import tw.com.jaltetix.r00.storeassetract.QRCodeScanActivity;
import tw.edu.fenveza.reader.NlpiApplication;
import tw.edu.fenveza.reader.StoreAssetRactActivity;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** The store's jobs, each from the store started as the running app starts it, against the local stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Rebuilt before every test; its constructor clears the database and the static LibraryState
     * fields, so no test sees another's libraries or categories.
     */
    private StoreTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Starts the local server through LocalServer.start(0) and points config.ServerConfig at
        // its base URL before any activity is built, so each network call in the test reaches it.
        support = new StoreTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // stop waits up to 10 s for the AsyncTask pool to go idle before stopping the server, so a
        // late reply cannot reach the next test's state.
        support.stop();
    }

    /** The store as the running app shows it once its directory sync has saved the libraries. */
    private StoreAssetRactActivity storeWithDirectory() throws Exception {
        // setup() runs the activity through create, start and resume; the directory sync and the
        // first asset page still answer later on background tasks.
        StoreAssetRactActivity store = support.startStore(new Intent());
        // The adapter gets items only once those replies have been handled; if 10 s pass first,
        // waitFor returns false and the assertion fails the test.
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter.items != null && !store.assetAdapter.items.isEmpty()));
        return store;
    }

    /**
     * Casts every adapter item to Asset, so it throws ClassCastException if the grid holds
     * anything else; the list keeps adapter order.
     */
    private static List<String> titles(StoreActivity store) {
        List<String> titles = new ArrayList<>();
        for (Object asset : store.assetAdapter.items) {
            titles.add(((Asset) asset).getTitle());
        }
        return titles;
    }

    /**
     * Returns one label per child of the group, in child order.
     */
    private static List<String> texts(android.view.ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A TextView child, including a Button, gives its own text; any other child must
            // contain an R.id.title TextView, or findViewById returns null and the call throws
            // NullPointerException.
            texts.add(child instanceof TextView ? ((TextView) child).getText().toString()
                    : ((TextView) child.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void startUpBuildsTheScreenAndWritesTheFreeLibrary() throws Exception {
        // The view fields are asserted straight after startStore without waiting, so they must be
        // set during setup itself and not by a background reply.
        StoreAssetRactActivity store = support.startStore(new Intent());

        assertNotNull(store.drawerLayout);
        assertNotNull(store.navigationToolBar.categoryList);
        assertNotNull(store.assetAdapter);
        assertNotNull(store.storeListController.listView);
        // The free edition's entrance row is saved at startup with its drmKey equal to
        // AppConfig.freeEdition, so looking it up by that key returns a row carrying the same key.
        assertEquals(AppConfig.freeEdition, new SyncDatabase(9).findEntrance(AppConfig.freeEdition).drmKey);
        // The trial login of the free library asks its endpoint, a hidden string (e_2.c(6)): no trial user is saved.
        assertTrue(StoreTestSupport.waitFor(() -> store.marqueeLoader != null)); // the directory sync and the announcements answered
        assertNull(new SyncDatabase(21).findUser(AppConfig.trialEdition, AppConfig.freeEdition));
    }

    @Test
    public void directorySyncSavesTypesAreasAndLibraries() throws Exception {
        StoreAssetRactActivity store = support.startStore(new Intent());
        // Calling loadInBackground on the test thread runs the sync to completion here, so the
        // loader's fields can be read on the next lines without waitFor.
        EntranceLoader loader = new EntranceLoader(store);

        loader.loadInBackground();

        assertTrue(loader.needUpdate); // online: the directory was asked for and answered 200
        assertEquals(2, loader.libTypes.size());
        assertEquals(2, loader.areas.size());
        assertEquals(4, new SyncDatabase(9).loadEntrances(AppConfig.language).size()); // "closed" is disabled
        assertEquals("Harbor City Library", new SyncDatabase(9).findEntrance("harbor").token);
        // The sync stores its time under ZH_TW_UPDATE_TIME in the ENTRANCE_UPDATE_TIME
        // preferences; the empty-string default is returned only if nothing was written.
        assertFalse(store.getSharedPreferences("ENTRANCE_UPDATE_TIME", 0).getString("ZH_TW_UPDATE_TIME", "").isEmpty());
    }

    @Test
    public void categoryTabsComeFromTheAssetTypes() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();

        // Without any chosen library the store opens the demo library, its first type (Books,
        // hence libraryId "book") and that type's first category, All.
        assertEquals("demo", LibraryState.defaultLibrary.drmKey);
        assertEquals("Demo Library", store.navigationToolBar.getLibraryNameTV().getText().toString());
        assertEquals(List.of("Books", "Magazines", "Videos"), texts(store.navigationToolBar.mainCategorySection.categoryListLayout));
        assertEquals(List.of("All", "Novels", "Science"), texts(store.navigationToolBar.categoryList.categoryContainer));
        assertEquals("book", LibraryState.libraryId);
        assertEquals(List.of("The Quiet River", "River Maps", "Mountain Letters"), titles(store));
    }

    @Test
    public void browseACategoryAndPageOn() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        // Child 1 is Magazines, in the Books, Magazines, Videos order that
        // categoryTabsComeFromTheAssetTypes checks.
        Button magazines = (Button) store.navigationToolBar.mainCategorySection.categoryListLayout.getChildAt(1);

        magazines.performClick();
        // Magazines switch the grid to StoreAssetAdapter2; 50 items means the first page has
        // arrived, not the whole type.
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter instanceof StoreAssetAdapter2 && store.assetAdapter.items.size() == 50));
        // 61 magazines: the first page of 50, and the total from Ralrelix-Total-Count sizes the grid.
        assertEquals(61 + store.assetAdapter.extraCount, store.assetRecyclerView.totalItemCount);

        // Scrolled to the last row, the grid asks for the next page.
        store.assetRecyclerView.scrollToPosition(store.assetAdapter.getItemCount() - 1);
        // The second page adds the remaining 11 magazines: 50 + 11 = 61, which equals the total
        // that sized the grid.
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter.items.size() == 61));

        // A category tab: /subcategory/assets with the tab's query string.
        CategoryItemView news = (CategoryItemView) store.navigationToolBar.categoryList.categoryContainer.getChildAt(2);
        // Child 2 of the category container is News; the getName check guards against the order
        // changing.
        assertEquals("News", news.getPostCategory().getName());
        news.performClick();
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter.items.size() == 50 && titles(store).get(0).equals("City Weekly")));
        // News has its own total of 60, so the grid is resized from the new reply and does not
        // keep the 61 of the type.
        assertEquals(60 + store.assetAdapter.extraCount, store.assetRecyclerView.totalItemCount);
    }

    /**
     * Items are either PricedAsset, whose wrapped asset is read, or DrmContent; any other type
     * throws ClassCastException. The token holds the library's display name, as
     * directorySyncSavesTypesAreasAndLibraries shows for "harbor".
     */
    private static List<String> names(List items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add((item instanceof PricedAsset ? ((PricedAsset) item).asset : (DrmContent) item).token);
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // The row view is built fresh from the adapter, and the position is passed as both
        // position and id, so a listener reading either sees the same number.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void favouritesInTheDrawerPickEditAndRemoveKeepThePinnedOne() throws Exception {
        // The directory must be saved before select runs, since select only updates rows that
        // already exist; both updates land before the activity starts and reads them.
        support.saveDirectory();
        support.select("harbor");
        support.select("campus");
        StoreAssetRactActivity store = support.startStore(new Intent());
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter.items != null && !store.assetAdapter.items.isEmpty()));
        store.navigationToolBar.storeListButton.performClick();
        StoreListController drawer = store.storeListController;
        assertTrue(drawer.drawer.isDrawerOpen(drawer.drawerPanel));
        // The pinned Demo Library comes first, then Campus before Harbor, although harbor was
        // selected first.
        assertEquals(List.of("Demo Library", "Campus Library", "Harbor City Library"), names(drawer.adapter.items));

        // Position 2 is Harbor City Library; picking it reloads the grid with that library's
        // single title.
        tap(drawer.listView, 2); // pick
        assertTrue(StoreTestSupport.waitFor(() -> titles(store).equals(List.of("Harbor Lights"))));
        assertEquals("Harbor City Library", store.navigationToolBar.getLibraryNameTV().getText().toString());

        // Long-pressing row 0 with a null view enters edit mode; the listener is called directly
        // because the row has no laid-out view.
        drawer.listView.getOnItemLongClickListener().onItemLongClick(drawer.listView, null, 0, 0); // edit
        tap(drawer.listView, 0); // the pinned library cannot be chosen
        tap(drawer.listView, 2);
        // Only position 2 is marked: the earlier tap on row 0 changed nothing.
        assertEquals(List.of(2), drawer.adapter.selectedPositions);
        drawer.editButton.performClick(); // remove

        assertEquals(List.of("Demo Library", "Campus Library"), names(drawer.adapter.items));
        assertFalse(drawer.editMode);
        // Removing the library clears its loaded flag in the database as well as dropping its row
        // from the drawer.
        assertFalse(new SyncDatabase(9).findEntrance("harbor").loaded);
        // The current library was removed: the first one left becomes current.
        assertTrue(StoreTestSupport.waitFor(() -> titles(store).size() == 3 && "demo".equals(LibraryState.defaultLibrary.drmKey)));
    }

    @Test
    public void addALibraryByNearbyTypeRegionAndName() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        // Waits for LibraryState.pendingFlag to clear, so the location set next is in place before
        // the dialog opens.
        assertTrue(StoreTestSupport.waitFor(() -> !LibraryState.pendingFlag));
        Location atTheHarbor = new Location("network");
        atTheHarbor.setLatitude(22.62);
        // These coordinates put Harbor City Library first when the Nearby tab sorts by distance.
        atTheHarbor.setLongitude(120.31);
        ((NlpiApplication) store.getApplication()).currentLocation = atTheHarbor;

        // editArea opens the add-a-library dialog; it is reached through the activity's
        // swipeBackHelper field, and searchInput is set once its views exist.
        store.storeListController.editArea.performClick();
        assertTrue(StoreTestSupport.waitFor(() -> store.swipeBackHelper != null && store.swipeBackHelper.searchInput != null));
        StoreListDialog dialog = store.swipeBackHelper;
        assertEquals(List.of("Nearby", "Public library", "University library"), tabTexts(dialog.typeTabsLayout));
        assertEquals(List.of("Harbor City Library", "Demo Library", "Campus Library", "Web Sign-in Library"), names(dialog.adapter.items)); // nearest first

        // Tab "2" leaves only Campus Library and tab "1" the other three, so the type filter
        // replaces the Nearby order with the list's own.
        clickTab(dialog, "2"); // type
        assertEquals(List.of("Campus Library"), names(dialog.adapter.items));
        clickTab(dialog, "1");
        assertEquals(List.of("Demo Library", "Harbor City Library", "Web Sign-in Library"), names(dialog.adapter.items));

        dialog.regionButton.performClick(); // region
        // getLatestPopupWindow returns the region popup that the region button's click has just
        // shown.
        PopupWindow regions = shadowOf(store.getApplication()).getLatestPopupWindow();
        ListView regionList = regions.getContentView().findViewById(tw.com.jaltetix.r00.storeassetract.R.id.regionLV);
        // The click goes to the R.id.item view inside row 2, built fresh from the popup's adapter,
        // rather than through the ListView's item-click path.
        regionList.getAdapter().getView(2, null, regionList).findViewById(tw.com.jaltetix.r00.storeassetract.R.id.item).performClick();
        assertEquals("South", dialog.regionText.getText().toString());
        // Region South combines with type "1": of Demo, Harbor and Web Sign-in, only Harbor City
        // Library is left.
        assertEquals(List.of("Harbor City Library"), names(dialog.adapter.items));

        // Setting the text filters the list at once, so the next line asserts without waiting; the
        // lower-case "campus" matches "Campus Library".
        dialog.searchInput.setText("campus"); // name
        assertEquals(List.of("Campus Library"), names(dialog.adapter.items));
        tap(dialog.listView, 0);
        dialog.dismiss();
        // The tapped library reaches the drawer only after the dialog is dismissed and the drawer
        // reloads, hence the wait.
        assertTrue(StoreTestSupport.waitFor(() -> names(store.storeListController.adapter.items).contains("Campus Library")));
    }

    private static List<String> tabTexts(android.view.ViewGroup tabs) {
        List<String> texts = new ArrayList<>();
        // Children that are not TextViews are skipped, so only tab labels are collected, in layout
        // order.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) tabs.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private static void clickTab(StoreListDialog dialog, String type) {
        // findViewWithTag returns null when no tab has the tag, and performClick then throws
        // NullPointerException.
        dialog.typeTabsLayout.findViewWithTag(type).performClick();
    }

    @Test
    public void searchByKeywordAndTheEmptyKeyword() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        store.navigationToolBar.searchButton.performClick();
        assertEquals(View.VISIBLE, store.searchBar.getVisibility());

        // Passing true submits the query, which starts a search request; the grid keeps its old
        // titles until the reply arrives.
        store.searchBar.searchView.setQuery("river", true);
        assertTrue(StoreTestSupport.waitFor(() -> titles(store).equals(List.of("The Quiet River", "River Maps"))));
        // The matches' categories become the tabs.
        assertEquals(List.of("All", "Novels", "Science"), texts(store.navigationToolBar.categoryList.categoryContainer));

        // An empty keyword is not submitted; cancel empties the keyword and browses the type again.
        store.searchBar.searchView.setQuery("", true);
        // Checked without waiting: submitting an empty query starts no request, so the two river
        // titles stay.
        assertEquals(2, titles(store).size());
        store.searchBar.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.cancelBtn).performClick();
        // Three titles again means the grid has gone back to browsing the Books type.
        assertTrue(StoreTestSupport.waitFor(() -> titles(store).size() == 3));
    }

    /** Taps the grid's first title, past the tap's check of a pending deep-link action (below). */
    private static void tapFirstTitle(StoreAssetRactActivity store) throws Exception {
        // AssetMenuTask:68 compares the hidden actionOpenBook (never set in the first commit) first:
        // the test gives the field the value the hidden step would have left.
        store.actionOpenBook = "hidden actionOpenBook";
        // Adapter position 3 is where the grid's first title sits; its holder exists only after
        // layout, so the click waits for it.
        assertTrue(StoreTestSupport.waitFor(() -> store.assetRecyclerView.findViewHolderForAdapterPosition(3) != null));
        store.assetRecyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
    }

    private static AssetDetailView openVideoDetail(StoreAssetRactActivity store) throws Exception {
        ((Button) store.navigationToolBar.mainCategorySection.categoryListLayout.getChildAt(2)).performClick();
        // Videos use StoreAssetAdapter3, and the type holds the single title Tide Pools.
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter instanceof StoreAssetAdapter3 && titles(store).equals(List.of("Tide Pools"))));
        tapFirstTitle(store);
        // The detail view is pushed before its data arrives; it is returned only once assetMeta is
        // set from the reply.
        assertTrue(StoreTestSupport.waitFor(() -> store.videoMenuController.getTopMenu() != null
                && store.videoMenuController.getTopMenu().assetMeta != null));
        return store.videoMenuController.getTopMenu();
    }

    @Test
    public void assetDetailSlidesInForABookAndAVideo() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        tapFirstTitle(store);
        // A book's detail is pushed onto menuStack; the wait also requires its assetMeta, so the
        // text fields below are already filled.
        assertTrue(StoreTestSupport.waitFor(() -> !store.menuViewController.menuStack.isEmpty()
                && ((AssetMenuView) store.menuViewController.menuStack.get(0)).assetMeta != null));
        AssetMenuView book = (AssetMenuView) store.menuViewController.menuStack.get(0);
        assertEquals("The Quiet River", book.title.getText().toString());
        assertEquals("1", book.availableCountView.getText().toString());
        assertEquals("EPUB", book.formatView.getText().toString());
        // Each table-of-contents entry is shown as a bullet, a space and the entry, each ending in
        // a newline.
        assertEquals("\u2022 Spring\n\u2022 Flood\n", book.tocView.getText().toString());
        assertEquals("Borrow", book.lendButton.getText().toString());
        // A reply without "relativeAssets" leaves the related list null: the close button still releases the menu.
        book.relativeAssets = null;
        book.closeButton.performClick();
        // Closing removes the menu from the stack and detaches its view, which happens after the
        // slide-out, hence the wait.
        assertTrue(StoreTestSupport.waitFor(() -> store.menuViewController.menuStack.isEmpty() && book.getParent() == null));

        AssetDetailView video = openVideoDetail(store);
        assertEquals("Tide Pools", video.titleView.getText().toString());
        assertEquals(View.VISIBLE, video.playButton.getVisibility()); // it has trial media
        video.relativeAssets = null; // the same for the video's detail and its close button
        // Clicking reserveButton on this video detail closes it: the top menu becomes null and the
        // view leaves its parent.
        video.reserveButton.performClick();
        assertTrue(StoreTestSupport.waitFor(() -> store.videoMenuController.getTopMenu() == null && video.getParent() == null));
    }

    @Test
    public void fullScreenPreviewFromTheVideoDetail() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        AssetDetailView video = openVideoDetail(store);

        video.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.mediaControllerExpandBtn).performClick();
        // The preview is started for a result, so the store can receive the playback position when
        // the player finishes.
        Intent preview = shadowOf(store).getNextStartedActivityForResult().intent;
        // The media URL is the server's base URL plus the library's trial path for this asset.
        assertEquals(support.server.baseUrl() + "/libraries/demo/trial/a5.mp4", preview.getStringExtra("mediaUrl"));
        // The player is built from the same intent the store sent, so it reads the same mediaUrl
        // extra.
        FullScreenMediaPlayerActivity player = Robolectric.buildActivity(FullScreenMediaPlayerActivity.class, preview).setup().get();
        player.expandButton.performClick(); // back to the detail with the position

        assertTrue(player.isFinishing());
        // Delivers the player's result code and intent to the store, as the system does when a
        // started-for-result activity finishes.
        shadowOf(store).receiveResult(preview, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(store.hasActivityResult);
    }

    @Test
    public void qrScanOpensAWebAddressAndLooksUpAnIsbn() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        store.searchBar.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.scanBtn).performClick();
        // The scan button starts QRCodeScanActivity for a result; that intent is the request code
        // carrier for both results below.
        Intent scan = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(store).receiveResult(scan, Activity.RESULT_OK, scanned("https://library.example/events"));
        // A web address from the scanner is opened as a new activity whose data is exactly the
        // scanned text.
        assertEquals("https://library.example/events", shadowOf(store).getNextStartedActivity().getDataString());

        // A 13-digit number is not a web address, so the store looks it up as an ISBN and opens
        // the matching book's detail.
        shadowOf(store).receiveResult(scan, Activity.RESULT_OK, scanned("9789570000028"));
        assertTrue(StoreTestSupport.waitFor(() -> !store.menuViewController.menuStack.isEmpty()
                && ((AssetMenuView) store.menuViewController.menuStack.get(0)).assetMeta != null));
        assertEquals("River Maps", ((AssetMenuView) store.menuViewController.menuStack.get(0)).title.getText().toString());
    }

    /** What the scanner hands back for a scanned text. */
    private static Intent scanned(String text) {
        // Only create() runs, which is enough for handleResult; the result intent then carries
        // whatever extras the scanner itself sets, not ones built by the test.
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class).create().get();
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void announcementsAreSavedAndShown() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        // Both conditions are needed: the toolbar's flag is set when the announcements arrive, and
        // the section becomes visible afterwards.
        assertTrue(StoreTestSupport.waitFor(() -> store.navigationToolBar.isShowAnnounce
                && store.navigationToolBar.announceSection.getVisibility() == View.VISIBLE));

        // The announcements are saved per library; both from the server are stored for demo.
        List<?> saved = new SyncDatabase(12).findMarquees("demo");
        assertEquals(2, saved.size());
        assertEquals("The reading room reopens on Monday.", store.navigationToolBar.getTvAnnounceContent().getText().toString());

        store.navigationToolBar.marqueeButton.performClick(); // the bell
        // The bell opens a MarqueePopupWindow, read back as the application's latest popup window.
        assertTrue(shadowOf(store.getApplication()).getLatestPopupWindow() instanceof MarqueePopupWindow);
        store.navigationToolBar.getTvAnnounceContent().performClick(); // the announcement's page
        // Tapping the announcement posts the fragment's display to the main looper; idling runs it
        // so the fragment's url is set.
        ShadowLooper.idleMainLooper();
        assertEquals(support.server.baseUrl() + "/libraries/demo/home", store.borrowMarqueeFragment.url);
    }

    @Test
    public void deepLinkAsksToAddTheLibraryThenStopsAtTheHiddenAction() throws Exception {
        // The directory is saved before the activity starts, so the harbor entrance named in the
        // link exists and can be offered.
        support.saveDirectory();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://library.example/harbor/book?action=open&uuid=h1&type=book"));
        StoreAssetRactActivity store = support.startStore(link);
        // The vendor code comes from the link's first path segment and the uuid from its uuid
        // query parameter, both read during startup.
        assertEquals("harbor", store.vendorCode);
        assertEquals("h1", store.uuid);

        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Add Harbor City Library to your libraries?", shadowOf(ask).getMessage().toString());
        // Yes: the library is added, then openIntentLibrary compares the hidden actionOpenLibrary (never set).
        assertThrows(NullPointerException.class, () -> {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        });
        // The add is written before the exception, so the harbor entrance is marked loaded.
        assertTrue(new SyncDatabase(9).findEntrance("harbor").loaded);
    }

    @Test
    public void aLibraryLinkFromTheWebPageReachesTheRunningStoreAndOpensTheBook() throws Exception {
        // The controller is kept so that a new intent can later be delivered to this same activity
        // instance.
        ActivityController<StoreAssetRactActivity> running = Robolectric.buildActivity(StoreAssetRactActivity.class, new Intent()).setup();
        StoreAssetRactActivity store = running.get();
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter.items != null && !store.assetAdapter.items.isEmpty()));
        store.showMarqueeFragment(support.server.baseUrl() + "/libraries/demo/home");
        // showMarqueeFragment posts its work; idling lets the fragment create its WebView before
        // it is read.
        ShadowLooper.idleMainLooper();
        // The link's action is compared with the hidden action names (never set): the test gives them
        // the values the hidden step would have left.
        store.actionOpenLibrary = "hidden actionOpenLibrary";
        store.actionOpenBook = "hidden actionOpenBook";
        WebView page = store.borrowMarqueeFragment.webView;
        // The link's percent-encoded action equals the value set on actionOpenBook above; true
        // means the WebView does not load the address itself and the store starts an intent for it
        // instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "hyreader://library/demo/book?action=hidden%20actionOpenBook&uuid=a2&type=book"));

        Intent link = shadowOf(store).getNextStartedActivity();
        ResolveInfo taker = store.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(StoreAssetRactActivity.class.getName(), taker.activityInfo.name);
        // A singleTask launch mode means the link reaches the running store through onNewIntent
        // and does not create a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, taker.activityInfo.launchMode); // the running store gets it
        // newIntent delivers the link to the running instance; the store reads the library and
        // uuid a2 and opens that book's detail.
        running.newIntent(link);
        assertEquals("demo", store.vendorCode);
        assertTrue(StoreTestSupport.waitFor(() -> !store.menuViewController.menuStack.isEmpty()
                && ((AssetMenuView) store.menuViewController.menuStack.get(0)).assetMeta != null));
        assertEquals("River Maps", ((AssetMenuView) store.menuViewController.menuStack.get(0)).title.getText().toString());
    }

    @Test
    public void typeSwitchRebuildsTheGridForTheTypeAndIgnoresTheCurrentOne() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        ((View) store.navigationToolBar.categoryList.categoryContainer.getChildAt(1)).performClick(); // Novels
        // The Novels category leaves the two novel titles, so a category other than the first is
        // current before the type switch.
        assertTrue(StoreTestSupport.waitFor(() -> titles(store).equals(List.of("The Quiet River", "Mountain Letters"))));
        Button videos = (Button) store.navigationToolBar.mainCategorySection.categoryListLayout.getChildAt(2);

        videos.performClick();
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter instanceof StoreAssetAdapter3 && titles(store).equals(List.of("Tide Pools"))));
        // The type switch resets LibraryState.categoryIndex to 0 even though Novels, index 1, was
        // current.
        assertEquals(0, LibraryState.categoryIndex); // a new type starts at its first category
        // The video grid's adapter adds 4 extra rows to the item count.
        assertEquals(4, store.assetAdapter.extraCount);
        assertEquals(View.GONE, store.filterButton.getVisibility()); // the format filter is for books only
        assertEquals(List.of("All", "Nature"), texts(store.navigationToolBar.categoryList.categoryContainer));

        videos.performClick(); // the current type: nothing is asked again
        // Checked without waiting: clicking the current type starts no request, so the loading bar
        // stays hidden.
        assertEquals(View.GONE, store.loadingBar.getVisibility());

        ((Button) store.navigationToolBar.mainCategorySection.categoryListLayout.getChildAt(0)).performClick();
        // Going back to Books restores the three-title grid and, on the next line, the format
        // filter.
        assertTrue(StoreTestSupport.waitFor(() -> store.assetAdapter instanceof StoreAssetAdapter && titles(store).size() == 3));
        assertEquals(View.VISIBLE, store.filterButton.getVisibility());
    }

    @Test
    public void pagingStopsOnceTheTotalIsShown() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();
        // Three books and the grid's four extra rows: all rows are in after the first page.
        assertEquals(3 + 4, store.assetRecyclerView.totalItemCount);
        // With every title in after the first page, the adapter's count already equals the total
        // the grid was sized with.
        assertEquals(store.assetRecyclerView.totalItemCount, store.assetAdapter.getItemCount());

        store.assetRecyclerView.scrollToPosition(store.assetAdapter.getItemCount() - 1);
        // The wait result is not asserted; it only gives the scroll time to lay out the last row,
        // which would trigger a next-page request if one were due.
        StoreTestSupport.waitFor(() -> store.assetRecyclerView.findViewHolderForAdapterPosition(store.assetAdapter.getItemCount() - 1) != null);

        // loading stays false, and the items stay at 3, because the shown count has already
        // reached the total.
        assertFalse(store.assetRecyclerView.loading); // no next page was asked for
        assertEquals(3, store.assetAdapter.items.size());
    }

    @Test
    public void shelfButtonHandsOnToTheShelf() throws Exception {
        StoreAssetRactActivity store = storeWithDirectory();

        // zalneTorButton starts StoreZalneTorActivity and finishes the store, so the store does
        // not stay on the back stack under it.
        store.navigationToolBar.zalneTorButton.performClick();

        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreZalneTorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(store.isFinishing());
    }
}
