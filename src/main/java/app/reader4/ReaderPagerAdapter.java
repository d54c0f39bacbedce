/*
 * Supplies one web view per navigation item of the asset's OPF to the reader's pager. Each created
 * page is set up from the hosting FlowReaderActivity and the asset, receives a JsBridge and the
 * edge callback, and then begins loading through a DelayedCallThread. The created view itself is
 * the key object, so removal and the identity check work directly on views.
 */
package app.reader4;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.viewpager.widget.PagerAdapter;

import app.reader4.EdgeCallback;

import com.bumptech.glide.d_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.epub.flow.ObservableWebView;
import com.ralrelix.newepub.DelayedCallThread;

/**
 * The context passed in must be a FlowReaderActivity, because instantiateItem casts it to reach
 * rtl and the window manager.
 */
public final class ReaderPagerAdapter extends PagerAdapter {
    public final EdgeCallback edgeCallback;
    public final LayoutInflater inflater;

    public final Context context;
    public final Asset asset;
    public final AbstractDRMHelper drmHelper;
    public final boolean mirrored;
    public final int textZoom;

    public ReaderPagerAdapter(Context context, Asset asset, String key, EdgeCallback cb,
                              AbstractDRMHelper drmHelper, boolean mirrored, int textZoom) {
        this.inflater = LayoutInflater.from(context);
        this.asset = asset;
        this.edgeCallback = cb;
        this.context = context;
        this.drmHelper = drmHelper;
        this.mirrored = mirrored;
        this.textZoom = textZoom;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public final int getCount() {
        // Without an OPF the pager shows no pages.
        return this.asset.getOpf() != null ? this.asset.getOpf().navItems.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // Matches instantiateItem, which returns the view itself as the key.
        return view == obj;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        // Inflated without a parent and added to the container at the end of the method.
        final ObservableWebView view = (ObservableWebView) this.inflater.inflate(R.layout.epub_reader_flow_item, null);
        FlowReaderActivity activity = (FlowReaderActivity) this.context;
        view.host = activity;

        // Right-to-left books scroll sideways inside each page.
        view.horizontal = activity.rtl;
        view.asset = this.asset;
        view.drmHelper = this.drmHelper;

        view.gestureDetector = new GestureDetector(activity, view);
        view.gestureDetector.setOnDoubleTapListener(view);

        if (this.asset.getOpf().creator != null) {
            view.firstPage = true;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The page's view size is the full screen width in pixels.
        view.viewSize = metrics.widthPixels;
        view.setOnLongClickListener(view);
        view.setOnTouchListener(view);

        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setPluginState(WebSettings.PluginState.ON);

        JsBridge bridge = new JsBridge();
        d_2.k(29, "");
        bridge.webHost = view;
        // The bridge is linked to this view before it is registered, so its callbacks can reach
        // the view.
        view.addJavascriptInterface(bridge, bridge.getInterfaceName());
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        view.setOnEdgeCallback(this.edgeCallback);

        // Mirrors the pager index back into reading order, the same mapping as
        // FlowReaderActivity.toPagerIndex.
        int realReadingOrder = this.mirrored ? (this.asset.getOpf().navItems.size() - i) - 1 : i;
        view.getSettings().setTextZoom(this.textZoom);
        // The page's content is loaded later on a separate thread, using the page's reading-order
        // index.
        new DelayedCallThread(view, realReadingOrder, 2).start();

        viewGroup.addView(view);
        return view;
    }
}
