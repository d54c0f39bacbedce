/*
 * Hosts one page of the EPUB reader inside a RelativeLayout. initView inflates the fixed-layout or
 * reflowable layout and configures the inner NewBTWebView with the activity's asset, DRM helper,
 * text zoom, screen size, theme and paginationListener. It also hands the web view the padding and
 * page number views, and it must run first, because the other methods use the webView, activity
 * and handlers it sets. After that, setPageObject either updates the same item in place or posts a
 * delayed load. evaluateScript and sendSearchWordIndex push scripts to the web view on the UI
 * thread, and isMediaOnCurrentPage maps a media element's paint rects to a page index.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.epub.domain.EpubMedia;

import app.future.DownloadCallback;

import java.util.List;

import org.json.JSONObject;

public class NewEpubView extends RelativeLayout
{
    public NewEpubActivity activity;
    public RelativeLayout contentLayout;
    public NewBTWebView webView;
    public PageItem pageObject;
    public int positionInStructure;
    /**
     * Set by setPageObject: true when the new page has the same itemIndex as the previous one, so
     * the web view was updated instead of reloaded.
     */
    public boolean pageUnchanged = false;
    /**
     * Both handlers are created at the end of initView; secondaryHandler carries the delayed page
     * load, and clearHandlerCallbacks empties both.
     */
    public Handler primaryHandler;
    public Handler secondaryHandler;

    public TextView pageNumberView;

    public ProgressBar progressBar;

    public NewEpubView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * The script is wrapped in a WebLoadTask with mode 0 and run through runOnUiThread, so the
     * WebView is touched only on the UI thread.
     */
    public final void evaluateScript(String script)
    {
        NewBTWebView webView = this.webView;
        webView.activity.runOnUiThread(new WebLoadTask(webView, script, 0));
    }

    /**
     * Looks for media entries whose id equals tagID and whose first paint rect is not null. It
     * takes the smallest top of their rects in vertical mode, or the smallest left otherwise, and
     * divides it by the web view's height or width to get a page index. Example: horizontal, rects
     * at left 2600 and 2500 with width 1000 give page 2, so the result is true only if the web
     * view's current page number is 2. A null list, or no matching entry on this page, gives
     * false.
     */
    public final boolean isMediaOnCurrentPage(String tagID)
    {
        List<EpubMedia> annoDataList = webView.getMediaDataList();
        if (annoDataList != null)
        {
            for (EpubMedia data : annoDataList)
            {
                if ((data.getId().equals(tagID)) &&
                    (data.getPaintRect() != null) &&
                    !data.getPaintRect().isEmpty() &&
                    (data.getPaintRect().get(0) != null))
                {
                    // -1 marks that no rect has been seen yet, so the first rect always sets the
                    // minimum.
                    int annoPosLeft = -1;
                    int annoPosTop = -1;
                    int annoPageNum = 0;

                    if(webView.verticalMode)
                    {
                        for (Rect rect : data.getPaintRect())
                        {
                            if ((annoPosTop == -1) ||
                                (rect.top < annoPosTop))
                            {
                                annoPosTop = rect.top;
                            }
                        }
                        // Integer division truncates: a top of 1999 with a height of 1000 is page
                        // 1.
                        annoPageNum = annoPosTop / getWebViewHeight();

                    }
                    else
                    {
                        for (Rect rect : data.getPaintRect())
                        {
                            if ((annoPosLeft == -1) ||
                                (rect.left < annoPosLeft))
                            {
                                annoPosLeft = rect.left;
                            }
                        }
                        annoPageNum = annoPosLeft / getWebViewWidth();
                    }
                    // Compared with the page object held by the web view, not with this view's
                    // pageObject field.
                    if (annoPageNum == webView.getPageObject().pageNumber)
                    {
                        return true;
                    }

                }

            }
        }
        return false;

    }

   /**
    * One listener per view, created with it and registered on the web view in initView so the web
    * view's pagination callbacks come back to this view.
    */
   public final SearchResultCallback paginationListener = new SearchResultCallback(this, 1);
    /**
     * Expects a NewEpubActivity as context; the cast throws ClassCastException for any other
     * Context.
     */
    public final void initView(Context context, int position, String themeName, AbstractDRMHelper drmHelper)
    {
        activity = (NewEpubActivity) context;
        positionInStructure = position;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both layouts are read through the same view IDs below, so each must provide the content
        // layout, page number, progress bar, web view and padding views.
        if(activity.isFixedLayout())
        {
            view = inflater.inflate(R.layout.new_epub_view_fxl, null);
        }
        else
        {
            view = inflater.inflate(R.layout.new_epub_view, null);
        }
        this.addView(view, params);
        contentLayout = (RelativeLayout) view.findViewById(R.id.epubViewLayout);

        pageNumberView = (TextView) view.findViewById(R.id.epubPageNo);
        pageNumberView.setText("");
        progressBar = (ProgressBar) view.findViewById(R.id.epub_progress_bar);
        webView = (NewBTWebView) view.findViewById(R.id.epub_webview);
        webView.setVisibility(View.INVISIBLE);
        Asset asset = activity.getAsset();
        activity.getOpfRoot();
        webView.init(activity, asset, drmHelper);
        // WebSettings.setTextZoom takes a percentage, so the activity's text size is applied as a
        // zoom percent, where 100 is unscaled.
        webView.getSettings().setTextZoom(activity.getTextSize());

        int finalWebViewHeight = activity.getFinalWebViewHeight();
        int finalWebViewWidth = activity.getFinalWebViewWidth();
        webView.setDensityDpi(activity.getDensityDpi());
        webView.setScreenHeight(finalWebViewHeight);
        webView.setScreenWidth(finalWebViewWidth);
        webView.setActiveClass(themeName);
        webView.setOnPagenationListener(paginationListener);

        View leftPaddingView = view.findViewById(R.id.leftPaddingView);
        View rightPaddingView = view.findViewById(R.id.rightPaddingView);
        View topPaddingView = view.findViewById(R.id.topPaddingView);

        // Fixed-layout pages hide the padding and page number views. Reflowable pages instead
        // paint the content background from the color mode's hex string, which Color.parseColor
        // rejects with IllegalArgumentException if it is malformed.
        if(activity.isFixedLayout())
        {
            leftPaddingView.setVisibility(View.GONE);
            rightPaddingView.setVisibility(View.GONE);
            topPaddingView.setVisibility(View.GONE);
            pageNumberView.setVisibility(View.GONE);
        }
        else if(!activity.isFixedLayout())
        {
            ColorMode colorMode = activity.getColorMode();
            contentLayout.setBackgroundColor(Color.parseColor(colorMode.getHexColor()));
        }

        // The padding and page number views are handed to the web view under its own field names,
        // so it can reach them directly.
        webView.overlayView = leftPaddingView;
        webView.headerView = topPaddingView;
        webView.footerView = rightPaddingView;
        webView.contentView = pageNumberView;
        // new Handler() binds to the looper of the calling thread, so initView needs a thread with
        // a looper, such as the UI thread.
        primaryHandler = new Handler();
        secondaryHandler = new Handler();
    }

    /**
     * A null page hides the progress bar and clears the stored page without loading anything. A
     * page with the same itemIndex as the current one sets pageUnchanged and updates the web view
     * in place. Any other page, including the first one, is stored and loaded by a
     * DownloadCallback (mode 12) that secondaryHandler runs 200 ms later; clearHandlerCallbacks
     * can still cancel it before then.
     */
    public final void setPageObject(PageItem pageObject)
    {
        // hide the progress bar when there is no page
        if (pageObject == null)
        {
            progressBar.setVisibility(View.GONE);
        }
        pageUnchanged = false;
        if ((this.pageObject != null) && (pageObject != null) && (this.pageObject.itemIndex == pageObject.itemIndex))
        {
            pageUnchanged = true;
            this.pageObject = pageObject;
            webView.updatePage(pageObject);
        }
        else
        {
            this.pageObject = pageObject;
            if (pageObject != null)
            {
                // load the page after a 200 ms delay
                Runnable loadRunnable = new DownloadCallback(this, pageObject, 12);
                secondaryHandler.postDelayed(loadRunnable, 200);
            }
        }
    }

    /**
     * A null token removes every pending callback and message; the null checks let this run before
     * initView.
     */
    public final void clearHandlerCallbacks()
    {
        if (primaryHandler != null)
        {
            primaryHandler.removeCallbacksAndMessages(null);
        }
        if (secondaryHandler != null)
        {
            secondaryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Parses the activity's search word index text as a JSON object, wraps it under one key in a
     * new object and posts the serialised message with WebLoadTask mode 5. Any failure, such as
     * text that is not a JSON object, is only printed, and nothing is sent.
     */
    public final void sendSearchWordIndex()
    {
        NewBTWebView webView = this.webView;
        String searchWordIndexPath = activity.getSearchWordIndexPath();
        try
        {
            JSONObject indexObject = new JSONObject(searchWordIndexPath);
            JSONObject message = new JSONObject();
            message.put(com.bumptech.glide.e_2.c(15, "f~uwkDtb\u007f"), indexObject);
            String script = message.toString();
            webView.activity.runOnUiThread(new WebLoadTask(webView, script, 5));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the layout params, not the measured size, so this can be a negative constant such as
     * MATCH_PARENT (-1) if no pixel size was set.
     */
    public int getWebViewHeight()
    {
        return webView.getLayoutParams().height;
    }

    public int getWebViewWidth()
    {
        return webView.getLayoutParams().width;
    }

    public List<EpubMedia> getMediaDataList()
    {
        return webView.getMediaDataList();
    }

    public PageItem getPageObject()
    {
        return pageObject;
    }

    public int getPositionInStructure()
    {
        return positionInStructure;
    }

}
