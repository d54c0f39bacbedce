/*
 * A right-side detail panel for one asset: covers, metadata, copy counts, formats, collection
 * toggle, copy labels, intro, TOC, lend and trial buttons, and a related-assets grid. setAssetMeta
 * fills all of it in one pass, so requestManager, entrance and the child view fields must be set
 * first. onInterceptTouchEvent turns a sideways drag into a swipe-to-close, and it coordinates the
 * drawer lock held by assetMenuManager with the scroll view. The static click helpers take this
 * view and route to borrowCopy, showReserveEmailDialog or a CollectTask, while recycle releases
 * images and the grid and then detaches the panel.
 */
package app.store.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.reader2.WeakCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import app.ui.ImageRecycler;
import app.login.CollectTask;
import app.login.LendTask;
import store.ui.DelayedDismissAction;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.getkeepsafe.taptargetview.TapTargetView;
import app.reader.ui.TapTargetTaskRunnable;

import java.util.List;

import tw.com.jaltetix.r00.storeassetract.MenuScrollView;
import tw.com.jaltetix.r00.storeassetract.R;
import util.IoUtils;

public final class AssetMenuView extends RelativeLayout {
    public ImageButton closeButton;
    public TextView menuTitle;
    /**
     * The view X minus the raw touch X at the down event; adding the current raw X gives the
     * position the panel should move to.
     */
    public float touchOffsetX;
    public float downX, downY;
    public float deltaX;
    public float deltaY;
    /**
     * The gesture axis flags are reset only on ACTION_DOWN, so once set they hold for the rest of
     * that gesture.
     */
    public boolean verticalScrolling;
    public boolean horizontalScrolling;
    public boolean touchMoved;
    public RelativeLayout introLayout;
    public TextView introTitle;
    public TextView tocTitle;
    public RelativeLayout tocLayout;
    public TextView tocView;
    public View introDivider;
    public View tocDivider;
    public TextView descriptionView;
    public LinearLayout collectLayout;
    public TextView likeButton;
    /**
     * Whether the asset is in the user's collection; updateLikeButton renders it and
     * checkLoginAndLoad passes it to the CollectTask.
     */
    public boolean hasCollection;
    public TextView lendButton;
    /**
     * Extra text passed unchanged to every LendTask that borrowCopy starts.
     */
    public String paraText;
    public TextView trialButton;
    public boolean hasOnlineReading;

    public RecyclerView relativeList;
    public List relativeAssets;
    public RelativeAssetsAdapter relativeAdapter;
    public RelativeAssetClickListener mAssetItemClickHandler;

    public ImageView blurCover;
    public ImageView cover;
    public TextView title;
    public TextView author;
    public TextView publisher;
    public TextView publishDate;
    public TextView availableCountView;
    public TextView reserveCountView;
    public TextView viewCountView;

    public TextView formatView;
    public PopupWindow mPopupWindow;
    public LendVendorAdapter popupAdapter;
    /**
     * Set on the first collection request and not cleared here, so checkLoginAndLoad starts at
     * most one CollectTask while it stays set.
     */
    public CollectTask loadTask;

    public DrmContent entrance;

    public AssetMeta assetMeta;

    public RequestManager requestManager;

    public ListView listView;

    public AssetMenuManager assetMenuManager;

    public FirebaseCrashlytics firebaseCrashlytics;

    public MenuScrollView scrollView;
    /**
     * The largest line length in characters seen by ellipsizeText; that method only ever raises
     * it, so it carries across calls.
     */
    public int maxLineWidth;

    public TextView copiesTitle;
    public View copiesDivider;
    public LinearLayout copiesListLayout;

    /**
     * setAssetMeta appends TOC bullet lines to this string; it is not reset there.
     */
    public String tocText = "";

    /**
     * Child views and collaborators are public fields that are not set here; they must be assigned
     * before setAssetMeta runs or a touch arrives.
     */
    public AssetMenuView(Context context) {
        super(context);

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch down, stop the drawer from intercepting and lock it open on the right,
                // so a drag moves this panel rather than the drawer.
                assetMenuManager.drawer.requestDisallowInterceptTouchEvent(true);
                assetMenuManager.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
                horizontalScrolling = false;
                verticalScrolling = false;
                touchMoved = false;
                // Example: the panel at X 0 touched at raw X 300 gives an offset of -300; a later
                // raw X of 450 then means the panel should sit at 150.
                touchOffsetX = getX() - ev.getRawX();
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel always settles the panel, even without a horizontal drag. If the panel
                // position reaches a quarter of its width, it slides out and the menu closes; for
                // example, with width 800 the threshold is 200, so a position of 150 snaps back.
                int canceledX = (int) (ev.getRawX() + touchOffsetX);
                // Clamp so the panel never settles left of its resting left edge.
                if (canceledX < getLeft()) canceledX = getLeft();
                if (canceledX > 0 && canceledX >= getWidth() / 4) {
                    animate().x(getRight()).setDuration(100).start();
                    assetMenuManager.closeMenu(false);
                } else {
                    animate().x(getLeft()).setDuration(100).start();
                }
                // Whatever the outcome, hand touch control back to the drawer.
                assetMenuManager.drawer.requestDisallowInterceptTouchEvent(false);
                assetMenuManager.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case MotionEvent.ACTION_UP:
                assetMenuManager.drawer.requestDisallowInterceptTouchEvent(false);
                assetMenuManager.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Only a finished horizontal drag settles the panel and returns true, which
                // consumes the up event. Taps and vertical scrolls fall through to the children.
                if (touchMoved && horizontalScrolling) {
                    int upX = (int) (ev.getRawX() + touchOffsetX);
                    if (upX < getLeft()) upX = getLeft();
                    if (upX > 0 && upX >= getWidth() / 4) {
                        animate().x(getRight()).setDuration(100).start();
                        assetMenuManager.closeMenu(false);
                    } else {
                        animate().x(getLeft()).setDuration(100).start();
                    }
                    // Scrolling was disabled during the horizontal drag, so it is restored here.
                    scrollView.setEnableScrolling(true);
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                touchMoved = true;
                // The deltas are measured from the down point in view coordinates; the panel
                // position itself uses raw coordinates plus the offset.
                deltaX = ev.getX() - downX;
                deltaY = ev.getY() - downY;
                if (deltaX != 0 || deltaY != 0) {
                    // A leftward drag while the panel already sits at its left edge cannot move it
                    // further, so the gesture is given back to the drawer.
                    if (deltaX != 0 && getX() == getLeft() && deltaX < 0) {
                        assetMenuManager.drawer.requestDisallowInterceptTouchEvent(false);
                        assetMenuManager.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else {
                        int moveX = (int) (ev.getRawX() + touchOffsetX);
                        if (moveX < getLeft()) moveX = getLeft();

                        // The axis with the larger delta wins, and a tie counts as horizontal.
                        // Both flags can end up set, but horizontal is checked first, so it takes
                        // precedence.
                        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                            horizontalScrolling = true;
                        } else {
                            verticalScrolling = true;
                        }

                        if (horizontalScrolling) {
                            scrollView.setEnableScrolling(false);
                            // The panel follows the finger while the scroll view is locked so the
                            // content does not scroll at the same time.
                            setTranslationX(moveX);
                        } else if (verticalScrolling) {
                            scrollView.setEnableScrolling(true);
                            assetMenuManager.drawer.requestDisallowInterceptTouchEvent(false);
                            assetMenuManager.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        }
                    }
                }
                break;
        }

        // Returning false lets children keep receiving events; only the horizontal-drag up path
        // above intercepts.
        return false;
    }

    public static boolean ellipsizeText(AssetMenuView fragment, TextView textView) {
        if (textView.getLineCount() >= textView.getMaxLines()) {
            try {
                for (int i = 0; i < (textView.getMaxLines() - 1); i++) {
                    int widthToCompare = textView.getLayout().getLineEnd(i)
                            - textView.getLayout().getLineStart(i);
                    fragment.maxLineWidth = (widthToCompare > fragment.maxLineWidth)
                            ? widthToCompare : fragment.maxLineWidth;
                }

                int lastLineStartWidth = textView.getLayout().getEllipsisStart(
                        textView.getMaxLines() - 1);
                int lastLineStartWidthEllipSis = textView.getLayout().getEllipsisCount(
                        textView.getMaxLines() - 1);
                int lastLineStartBefore = textView.getLayout().getLineEnd(
                        textView.getMaxLines() - 2);

                if (lastLineStartWidthEllipSis > 0) {
                    int lastLineWidth = fragment.maxLineWidth - lastLineStartWidth;
                    if (lastLineWidth < 10) {
                        String limitedString = textView.getText().toString();
                        textView.setText(limitedString.substring(0, lastLineStartBefore
                                + lastLineStartWidth - 2));
                    } else {
                        String limitedString = textView.getText().toString();
                        textView.setText(limitedString.substring(0, lastLineStartBefore
                                + lastLineStartWidth));
                    }
                } else {
                    return false;
                }
                return true;
            } catch (Exception e) {
                if (fragment.assetMeta != null) {
                    String stringIndexOutOfBoundsEx = fragment.assetMeta.getTitle();
                    fragment.firebaseCrashlytics.setCustomKey(
                            "[S]_StringIndexOutOfBoundsException", stringIndexOutOfBoundsEx);
                    fragment.firebaseCrashlytics.setCustomKey(
                            "[S] TI", fragment.assetMeta.getTitle());
                    fragment.firebaseCrashlytics.setCustomKey(
                            "[S] substring", "substring");
                    fragment.firebaseCrashlytics.recordException(e);
                }
                e.printStackTrace();

            }
        }
        return false;
    }

    /**
     * Fills every section from meta in a fixed order, ending with a delayed tooltip task and the
     * related grid. It needs entrance, requestManager and all view fields set, because
     * entrance.drmKey and the views are dereferenced without checks.
     */
    public void setAssetMeta(AssetMeta meta) {
        this.assetMeta = meta;
        RequestManager request = requestManager;
        // Each cover load has its own try block, so a failing blurred load does not stop the sharp
        // cover; failures are only printed.
        try {
            ((RequestBuilder) request.load(meta.getCoverUrl())
                    .transform(new BlurTransformation(10, 1))).into(blurCover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((RequestBuilder) request.load(assetMeta.getCoverUrl()).dontAnimate()).into(cover);
        } catch (Exception e) {
            e.printStackTrace();
        }

        title.setText(assetMeta.getTitle());
        publisher.setText(assetMeta.getPublisher());
        publishDate.setText(assetMeta.getPublishDate());
        author.setText(assetMeta.getAuthor());
        //館藏部分資訊
        if (assetMeta.getCopies() == null) {
            findViewById(R.id.availableLL).setVisibility(View.GONE);
            findViewById(R.id.reserveLL).setVisibility(View.GONE);
        } else {
            // The counts are summed over all copies; each value must be a numeric string, or
            // parseInt throws out of this method.
            int availableCount = 0;
            int waitingCount = 0;
            int copiesCount = 0;
            int size = assetMeta.getCopies().size();
            for (int i = 0; i < size; i++) {
                AssetMeta.Copies copies = (AssetMeta.Copies) assetMeta.getCopies().get(i);
                availableCount += Integer.parseInt(copies.getAvailable());
                waitingCount += Integer.parseInt(copies.getWaiting());
                copiesCount += Integer.parseInt(copies.getCopy());
            }
            // Cases: no available copies and no total copies hides both rows; none available but
            // some copies shows the waiting count in the reserve row; 1 to 99998 available shows
            // the available row; 99999 or more hides both. Example: available 0+0, copies 2,
            // waiting 3 shows a reserve row reading 3.
            if (availableCount == 0 && copiesCount == 0) {
                findViewById(R.id.availableLL).setVisibility(View.GONE);
                findViewById(R.id.reserveLL).setVisibility(View.GONE);
            } else if (availableCount == 0) {
                findViewById(R.id.reserveLL).setVisibility(View.VISIBLE);
                reserveCountView.setText(String.valueOf(waitingCount));
                findViewById(R.id.availableLL).setVisibility(View.GONE);
            } else if (availableCount < 99999) {
                findViewById(R.id.reserveLL).setVisibility(View.GONE);
                findViewById(R.id.availableLL).setVisibility(View.VISIBLE);
                availableCountView.setText(String.valueOf(availableCount));
            } else {
                findViewById(R.id.reserveLL).setVisibility(View.GONE);
                findViewById(R.id.availableLL).setVisibility(View.GONE);
            }
        }
        //閱讀方式資訊
        StringBuffer formatsBuffer = new StringBuffer();
        List<AssetMeta.Formats> formatList = assetMeta.getFormats();
        String isEpub = "";
        String isJpg = "";
        String isPdf = "";
        String isAudio = "";

        int formatCount=0;
        if (formatList != null)
        {
            formatCount =formatList.size();
        }

        for (int i = 0; i < formatCount ; i++) {
            // Every format entry must have a non-null mimetype, because contains is called on it
            // directly.
            String format = formatList.get(i).getMimetype();
            if (format.contains("epub+zip")) {
                isEpub = "EPUB";
            }
            if (format.contains("epub+hej+zip") || format.contains("/hej")) {
                // JPG 只在尚未判定為 JPG 或 PDF 時設定
                if (isJpg.length() == 0 && isPdf.length() == 0) {
                    isJpg = "JPG";
                }
            }

            if (format.contains("epub+phej+zip")) {
                isPdf = "PDF";
                isJpg = "";
            }
            if (format.contains("lpf+zip")) {
                isAudio = "AUDIO";
            }
        }
        if (isEpub.length() != 0) {
            formatsBuffer.append(isEpub);
            formatsBuffer.append(",");
        }
        if (isJpg.length() != 0) {
            formatsBuffer.append(isJpg);
            formatsBuffer.append(",");
        }
        if (isPdf.length() != 0) {
            formatsBuffer.append(isPdf);
            formatsBuffer.append(",");
        }
        if (isAudio.length() != 0) {
            formatsBuffer.append(isAudio);
            formatsBuffer.append(",");
        }
        // The trailing comma is dropped. When nothing matched, formatView keeps whatever text it
        // had before.
        if (formatsBuffer.length() > 0) {
            formatView.setText(formatsBuffer.substring(0, formatsBuffer.length() - 1));
        }

        //瀏覽次數
        viewCountView.setText(assetMeta.getViewCount() != null ? assetMeta.getViewCount() : "0");
        // The accessibility description appends the count actually shown, so a missing count reads
        // as 0.
        viewCountView.setContentDescription(getContext().getString(R.string.store_menu_view_count_desc) + viewCountView.getText());


        //收藏
        if ("nlpi".equals(AppConfig.appDirName)) {
            // The local entrance shadows the field: it is the registry entry for the field's
            // drmKey, and it may be null. That entry, not the field, is what both click listeners
            // receive.
            String drmKey = entrance.drmKey;
            DrmContent entrance = EntranceRegistry.getInstance()
                    .findById(drmKey);

            AssetMeta current = assetMeta;
            hasCollection = current != null && current.getHaveCollection();
            updateLikeButton();
            likeButton.setOnClickListener(new OfferClickListener(this, entrance, 0));
            collectLayout.setOnClickListener(new OfferClickListener(this, entrance, 1));
            Context context = getContext();
            SharedPreferences pref = context.getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE);
            // The flag is written before the tooltip is shown, so the first-use hint appears once
            // per install even if it is dismissed early. The context must be a StoreActivity for
            // the casts below.
            boolean isFirstTime = pref.getBoolean("USING_COLLECT_FUNCTION", false);

            if (!isFirstTime) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("USING_COLLECT_FUNCTION", true);
                editor.apply();

                Activity activity1 = (Activity) getContext();
                StoreActivity storeActivity = (StoreActivity) getContext();

                TextView textView = likeButton;
                String text = getContext().getString(R.string.hint_asset_menu_first_using_collect_function);

                DelayedDismissAction delayedDismissAction = new DelayedDismissAction(this, 1);
                TapTargetView.showFor(activity1, storeActivity.createTooltip(textView, text), delayedDismissAction);

            }
        } else {
            likeButton.setVisibility(View.GONE);
            collectLayout.setVisibility(View.GONE);
        }

        // Each copy label becomes one inflated row appended to copiesListLayout; the layout is not
        // emptied first.
        if (assetMeta.getCopiesLabel() == null || assetMeta.getCopiesLabel().size() == 0) {
            copiesTitle.setVisibility(View.GONE);
            copiesDivider.setVisibility(View.GONE);
            copiesListLayout.setVisibility(View.GONE);
        } else {
            copiesTitle.setVisibility(View.VISIBLE);
            copiesDivider.setVisibility(View.VISIBLE);
            copiesListLayout.setVisibility(View.VISIBLE);
            int size = assetMeta.getCopiesLabel().size();
            for (int i = 0; i < size; i++) {
                AssetMeta.CopiesLabel map = (AssetMeta.CopiesLabel) assetMeta.getCopiesLabel().get(i);
                copiesListLayout.addView(createCopiesLabel(map));
            }
        }
        //如無介紹資訊，隱藏intro部分
        if (assetMeta.getDescription() != null && assetMeta.getDescription().length() > 0) {

            // Long descriptions are cut at the line limit from resources with an end ellipsis, and
            // a click opens the detail handler.
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setMaxLines(getContext().getResources().getInteger(R.integer.store_menu_intro_max_lines));
            descriptionView.setText(assetMeta.getDescription());
            descriptionView.setOnClickListener(new DetailClickListener(this, 0));
        } else {
            introTitle.setVisibility(View.GONE);
            introDivider.setVisibility(View.GONE);
            introLayout.setVisibility(View.GONE);
        }
        //如無目錄資訊，隱藏toc部分
        if ((assetMeta.getToc() != null && assetMeta.getToc().size() > 0)) {

            List<AssetMeta.Toc> tocList = assetMeta.getToc();

            if(tocList != null){
                int size = tocList.size();
                for (int i = 0; i < size; i++) {
                    AssetMeta.Toc map = tocList.get(i);
                    // Each TOC entry becomes a bullet line; for example, titles A and B produce "•
                    // A\n• B\n".
                    tocText+="• "+map.getTitle()+"\n";
                }
            }

            tocView.setEllipsize(TextUtils.TruncateAt.END);
            tocView.setMaxLines(getContext().getResources().getInteger(R.integer.store_menu_toc_max_lines));
            tocView.setText(tocText);
            tocView.setOnClickListener(new DetailClickListener(this, 1));
        } else {
            tocTitle.setVisibility(View.GONE);
            tocDivider.setVisibility(View.GONE);
            tocLayout.setVisibility(View.GONE);
        }
        //相關推薦
        String buttomTitle = "";
        // The related-items heading is the book wording only when the library id is exactly
        // "book"; every other id gets the magazine wording.
        if ("book".equals(LibraryState.libraryId)) {
            buttomTitle = getContext().getString(R.string.asset_menu_string_relative_book);
        } else {
            buttomTitle = getContext().getString(R.string.asset_menu_string_relative_magazine);
        }
        menuTitle.setText(buttomTitle);

        //借閱
        if (entrance.drmKey.equals("ralrelix")) {
            // The "ralrelix" entrance offers buying instead of lending, and the button's enabled
            // state is left as it was.
            lendButton.setText(getContext().getString(R.string.buy_now));

        } else {
            // The available and total copy counts are summed. A negative total enables lend; both
            // counts positive enables lend; a zero total disables it with the cannot-lend text;
            // zero available with copies shows reserve. Example: available 0 with 3 copies shows
            // reserve. A negative available count with a non-negative total matches no case, so
            // the button keeps its prior state.
            int canUse = 0;
            int canLend = 0;
            if (assetMeta != null && assetMeta.getCopies() != null) {
                List<AssetMeta.Copies> copiesList = assetMeta.getCopies();
                int size = copiesList.size();
                for (int i = 0; i < size; i++) {
                    canUse = canUse + ((int) ((double)Integer.valueOf(copiesList.get(i).getAvailable())));
                    canLend = canLend + ((int) ((double)Integer.valueOf(copiesList.get(i).getCopy())));
                }
            }

            if (canLend < 0) {
                lendButton.setText(getContext().getString(R.string.asset_menu_string_lend));
                lendButton.setEnabled(true);
            } else if ((canUse > 0) && (canLend > 0)) {
                lendButton.setText(getContext().getString(R.string.asset_menu_string_lend));
                lendButton.setEnabled(true);
            } else if ((canUse >= 0) && (canLend == 0)) {
                lendButton.setText(getContext().getString(R.string.asset_menu_cant_lend));
                lendButton.setEnabled(false);
            } else if ((canUse == 0) && (canLend > 0)) {
                lendButton.setText(getContext().getString(R.string.reserve));
                lendButton.setEnabled(true);
            }

        }

        // With online reading, only the label changes. Without it, entrances whose key contains
        // "ntl-ebookftp" or "nlpi" get a greyed, disabled online label. All other entrances get
        // the trial label, enabled only when a trial exists and its page is not "0".
        hasOnlineReading = assetMeta.getOnlineReadingNum() > 0;
        if (hasOnlineReading) {
            trialButton.setText(R.string.asset_menu_string_online_trial_reading);
        } else {
            if (entrance.drmKey.contains("ntl-ebookftp") || entrance.drmKey.contains("nlpi")) {
                trialButton.setText(R.string.asset_menu_string_online_trial_reading);
                trialButton.setBackgroundResource(R.drawable.store_asset_menu_disable_button_border);
                trialButton.setTextColor(Color.parseColor("#757575"));
                trialButton.setEnabled(false);
            } else {
                trialButton.setText(R.string.asset_menu_string_trial_reading);
                AssetMeta.Trial trial = assetMeta.getTrial();
                if (trial != null && !trial.getPage().equals("0")) {
                    trialButton.setBackgroundResource(R.drawable.store_asset_menu_button_border);
                    trialButton.setTextColor(Color.WHITE);
                    trialButton.setEnabled(true);
                } else {
                    trialButton.setBackgroundResource(R.drawable.store_asset_menu_disable_button_border);
                    trialButton.setTextColor(Color.parseColor("#757575"));
                    trialButton.setEnabled(false);
                }
            }

        }

        // The Handler binds to the calling thread's looper, so this method must run on a looper
        // thread such as the main thread; the task runs 200 ms later.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new TapTargetTaskRunnable(this, 10), 200);
        initRelativeRecyclerView();

    }

    private void initRelativeRecyclerView() {
        // A 3-column grid with rows fixed at 260 dp. A new adapter is created on each call, and
        // relativeAssets holds the list that recycle later clears.
        relativeAssets = assetMeta.getRelativeAssets();
        final int columns = 3;
        WrapGridLayoutManager gridLayoutManager = new WrapGridLayoutManager(getContext(), columns);
        int height = IoUtils.dpToPx(260);
        gridLayoutManager.itemHeight = height;
        relativeList.setLayoutManager(gridLayoutManager);
        mAssetItemClickHandler = new RelativeAssetClickListener(this);
        relativeAdapter = new RelativeAssetsAdapter(this,mAssetItemClickHandler);
        relativeList.setAdapter(relativeAdapter);

    }

    private View createCopiesLabel(AssetMeta.CopiesLabel map) {
        // The row is inflated without a parent, so its layout params come from the addView call in
        // setAssetMeta.
        View listView = View.inflate(getContext(), R.layout.asset_menu_copies_label_item, null);
        TextView copiesSource = (TextView) listView.findViewById(R.id.copiesLabelTitle);
        copiesSource.setText(map.getSource());
        String mapInfo = map.getCopiesInfo();
        // copiesInfo must look like "remain/total"; for example, "2/5" shows 2 and 5. Without a
        // slash, index 1 throws.
        String[] copiesLabelMap = mapInfo.split("/");
        TextView copiesText1 = (TextView) listView.findViewById(R.id.remainCount);
        copiesText1.setText(copiesLabelMap[0]);
        TextView copiesText2 = (TextView) listView.findViewById(R.id.totalCount);
        copiesText2.setText(copiesLabelMap[1]);

        return listView;
    }

    /**
     * Call this after every change to hasCollection; the icon and the add/remove label are both
     * derived from it.
     */
    public final void updateLikeButton() {
        Drawable likeIcon = getContext().getResources().getDrawable(hasCollection ? R.drawable.like : R.drawable.like_off);
        likeButton.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
        likeButton.setText(hasCollection ? getContext().getString(R.string.asset_menu_remove_like) : getContext().getString(R.string.asset_menu_add_like));
    }

    /**
     * Ralrelix types "5" and "6" need confirmation with a quota message first; "5" uses the count
     * wording. Other types borrow at once. The dialog is shown only while the StoreActivity is not
     * finishing.
     */
    public static void handleCopyClick(AssetMenuView fragment, AssetMeta.Copies copies) {

        if ((!"5".equals(copies.getRalrelixType())) && (!"6".equals(copies.getRalrelixType()))) {
            fragment.borrowCopy(copies);
        } else {
            String outOfQuotaMsg =
                    "5".equals(copies.getRalrelixType()) ?
                            fragment.getContext().getString(R.string.lend_quota_msg_count) :
                            fragment.getContext().getString(R.string.lend_quota_msg);
            // The dialog needs a live StoreActivity as the context; the cast assumes that type.
            if (fragment.getContext() != null && !((StoreActivity) fragment.getContext()).isFinishing()) {
                new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.common_message)
                        .setMessage(outOfQuotaMsg)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(R.string.common_confirm, new CopiesDialogClickListener(fragment, copies)).show();
            }
        }
    }

    public static void onVendorCopyClick(AssetMenuView fragment, AssetMeta.Copies copies) {
        // A copy from the entrance's own vendor passes null vendor and type, while any other copy
        // passes its vendor and type through to the email dialog.
        if (fragment.entrance.drmKey.equals(copies.getVendor())) {
            fragment.showReserveEmailDialog(null, null);
        } else {
            fragment.showReserveEmailDialog(copies.getVendor(), copies.getRalrelixType());
        }
    }

    /**
     * 已登入則執行收藏工作，否則提示先登入
     */
    public static void checkLoginAndLoad(AssetMenuView fragment, DrmContent entrance) {
        if (fragment.assetMeta == null) {
            return;
        }

        if (entrance != null) {
            // Only one task is created while loadTask is set. It gets the current collection state
            // and the asset uuid, and a WeakCallback on this view is registered before it runs on
            // the thread pool.
            if (fragment.loadTask == null) {
                fragment.loadTask = new CollectTask(entrance, fragment.hasCollection, fragment.assetMeta.getUuid());
                fragment.loadTask.callbacks.add(new WeakCallback(fragment));
                fragment.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // A null entry means the login prompt is shown instead. The prompt uses the view's own
            // entrance token and appears only while the activity is not finishing.
            if (fragment.getContext() != null && !((StoreActivity) fragment.getContext()).isFinishing()) {
                if (fragment.entrance != null) {
                    new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.common_message)
                            .setMessage(fragment.getContext().getString(R.string.common_login_first, fragment.entrance.token))
                            .setPositiveButton(R.string.common_confirm, null).show();
                }
            }
        }
    }

    //釋放圖片與列表資源並從父層移除
    public final void recycle() {
        // Glide refuses requests for a destroyed activity, so the image clears are skipped once
        // the activity is gone.
        if (!((Activity) this.getContext()).isDestroyed()) {
            Glide.with(this.getContext()).clear(this.cover);
            Glide.with(this.getContext()).clear(this.blurCover);
        }
        if (relativeAdapter!=null){
            // The size is read before the list is cleared, so the removal notice covers the rows
            // the adapter showed.
            int size = this.relativeAdapter.getItemCount();
            if (this.relativeAdapter.detail.relativeAssets != null) {
                this.relativeAdapter.detail.relativeAssets.clear();
            }
            this.relativeAdapter.notifyItemRangeRemoved(0, size);
        }
        // The list views, the recycled pool and the adapter are dropped before the panel removes
        // itself; the parent must be a non-null ViewGroup.
        this.relativeList.removeAllViews();
        this.relativeList.getRecycledViewPool().clear();
        this.relativeList.setAdapter(null);
        if (this.cover != null) {
            ImageRecycler.releaseImage(this.cover);
        }
        if (this.blurCover != null) {
            ImageRecycler.releaseImage(this.blurCover);
        }
        ((ViewGroup) this.getParent()).removeView(this);
    }

    public final void borrowCopy(AssetMeta.Copies copy) {
        // A copy from the entrance's own vendor is lent through the registry entry for that key.
        // Otherwise the current library's entry is used and the copy's vendor is passed as well.
        // When the registry has no entry, a login-first message is shown instead of starting a
        // LendTask.
        if (entrance.drmKey.equals(copy.getVendor())) {
            String copyRalrelixType = copy.getRalrelixType();
            String entranceDrmkey = entrance.drmKey;
            DrmContent entrance = EntranceRegistry.getInstance()
                    .findById(entranceDrmkey);
            if (entrance != null) {
                new LendTask(this.getContext(), entrance, this.assetMeta, entrance.drmKey, copyRalrelixType, this.paraText).execute();
            } else {
                if (this.getContext() != null && !((StoreActivity) this.getContext()).isFinishing()) {
                    new AlertDialog.Builder(this.getContext()).setTitle(R.string.common_message)
                            .setMessage(this.getContext().getString(R.string.common_login_first, this.entrance.token))
                            .setPositiveButton(R.string.common_confirm, null).show();
                }
            }
        } else {
            String copyVendor = copy.getVendor();
            String copyRalrelixType = copy.getRalrelixType();
            String libId = LibraryState.getCurrentLibrary().drmKey;
            DrmContent entrance = EntranceRegistry.getInstance()
                    .findById(libId);
            if (entrance != null) {
                new LendTask(this.getContext(), entrance, this.assetMeta, entrance.drmKey, copyVendor, copyRalrelixType, this.paraText).execute();
            } else {
                if (this.getContext() != null && !((StoreActivity) this.getContext()).isFinishing()) {
                    new AlertDialog.Builder(this.getContext()).setTitle(R.string.common_message)
                            .setMessage(this.getContext().getString(R.string.common_login_first, this.entrance.token))
                            .setPositiveButton(R.string.common_confirm, null).show();
                }
            }
        }
    }

    public final void showReserveEmailDialog(String vendor, String ralrelixType) {
        // Reserving needs the current library's registry entry with contentInfo; otherwise a login
        // prompt is shown and nothing else happens.
        String libId = LibraryState.getCurrentLibrary().drmKey;
        DrmContent entrance = EntranceRegistry.getInstance()
                .findById(libId);
        if ((entrance == null) || (entrance.contentInfo == null)) {
            if (this.getContext() != null && !((StoreActivity) this.getContext()).isFinishing()) {
                new AlertDialog.Builder(this.getContext()).setTitle(R.string.common_message)
                        .setMessage(this.getContext().getString(R.string.common_login_first, this.entrance.token))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
            }
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.reserve_email, null);

        EditText email = (EditText) view.findViewById(R.id.reserve_email_et);
        // The email field is prefilled from the entry, and the listener receives the field itself,
        // so it reads the edited text on confirm.
        email.setText(entrance.contentInfo.email);

        if (this.getContext() != null && !((StoreActivity) this.getContext()).isFinishing()) {
            new AlertDialog.Builder(this.getContext()).setMessage(R.string.reserve_ask_email).setView(view)
                    .setPositiveButton(R.string.common_confirm, new EmailConfirmDialogListener(this, email, entrance, vendor, ralrelixType, 0))
                    .show();
        }

    }

    public void setEntrance(DrmContent entrance) {
        // Must be called before setAssetMeta, which reads entrance.drmKey in several places.
        this.entrance = entrance;
    }

    public void setPara(String para) {
        this.paraText = para;
    }

    public void setAssetMenuManager(AssetMenuManager manager) {
        // Must be set before any touch, since the touch handler dereferences the manager's drawer
        // without a null check.
        this.assetMenuManager = manager;

    }
}
