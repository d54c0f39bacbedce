/*
 * Shows a grid of page thumbnails for one asset, built from four intent extras: the current page
 * index, a resource path, the asset itself and a right-to-left flag. onCreate sets the asset's OPF
 * from EpubUtils.parseOpf on that path. When the OPF parses, it sizes the grid from the screen
 * width and hands the asset, thumb size, current page and click dispatcher to the adapter; a
 * per-column offset map is attached as an item decoration. When it doesn't parse, only a toast is
 * shown. The back button and the back key both close the screen through finish, so the same exit
 * animation plays.
 */
package com.ralrelix.assetreader;

import app.reader.ui.ClickDispatcher;

import app.reader.TimeoutThread;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.d_2;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EpubUtils;

import java.util.HashMap;

import thumbs.GridSpaceItemDecoration;
import thumbs.ReaderThumbViewAdapter;

public class ReaderThumbsActivity extends Activity {

    /**
     * Grid measurements, filled in only when the OPF parsed; columnCount is how many thumb-width
     * cells fit across the display.
     */
    private int columnCount;
    private int thumbSpacing;
    private int thumbSpacingEdge;
    private int thumbSpacingSide;

    private final ClickDispatcher thumbClickListener =
      new ClickDispatcher(this, 13);

    private RecyclerView recyclerView;

    @Override
    public void finish() {
        super.finish();

        // overridePendingTransition only takes effect when called right after finish, so it
        // follows super.finish.
        overridePendingTransition(R.anim.my_grow_fade_in_from_bottom,
                R.anim.my_shrink_fade_out_from_bottom);
    }

    public void onClickThumbBackBtn(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reader_thumbs_activity);

        // Extras are unboxed by cast, so each key must be present with the matching type.
        int currentPageIndex = (Integer) this.getIntent().getExtras().get(
          d_2.k(45, ""));
        String resourcePath =
                (String) this.getIntent().getExtras().get(d_2.k(4, ""));
        Asset asset =
                (Asset) this.getIntent().getExtras().get(d_2.k(95, ""));
        Boolean isRightToLeft = (Boolean) this.getIntent()
                .getExtras()
                .get(d_2.k(-7, ""));

        asset.setOpf(EpubUtils.parseOpf(resourcePath, asset.getId()));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        boolean isPortrait = displayMetrics.heightPixels > displayMetrics.widthPixels;

        if (asset.getOpf() != null) {
            final float displayDensityScale = this.getResources()
                    .getDisplayMetrics().density;
            final int displayWidth = this.getResources()
                    .getDisplayMetrics().widthPixels;

            int thumbDimens = (int) this.getResources()
                    .getDimension(R.dimen.reader_thumb_item_width);
            columnCount = displayWidth
                    / thumbDimens;

            // each thumb is 21.5 units wide, gaps 1 unit, outer edges 5 units each
            double spacingUnit = displayWidth * 1.0
                    / (int) (columnCount * 21.5 + (columnCount - 1) + 10.0);
            // Worked example with a 1080 px display and a 270 px item width: 4 columns, divisor
            // (int)(86+3+10)=99, unit 1080/99≈10.9, thumb 234, spacing 10, edge 54.
            int thumbSize = (int) (21.5 * spacingUnit);

            thumbSpacing = (int) spacingUnit;
            thumbSpacingEdge = (int) (spacingUnit * 5.0);
            // The space left in each equal display-width cell after the thumb; 270-234=36 in the
            // example.
            thumbSpacingSide =
                    (displayWidth / columnCount - thumbSize);

            ReaderThumbViewAdapter adapter = new ReaderThumbViewAdapter(
                    this, asset, thumbSize, currentPageIndex,
                    thumbClickListener, isPortrait, isRightToLeft, columnCount
            );

            recyclerView = findViewById(R.id.reader_thumb_recycle_view);
            MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, columnCount);

            recyclerView.setLayoutManager(layoutManager);

            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // With change animations off, items refreshed with notifyItemChanged redraw in place
            // instead of crossfading.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            recyclerView.setAdapter(adapter);

            GridSpaceItemDecoration decoration = new GridSpaceItemDecoration();
            decoration.columnOffsets = new HashMap<>();
            // left offset per column, carrying over what the previous column left unused
            int offset = 0;
            for (int column = 0; column < columnCount; column++) {
                // Tracing the example: column 0 gets 54, column 1 gets 10-(36-54)=28, column 2
                // gets 10-(36-28)=2 and column 3 gets 10-(36-2)=-24. Read as left offsets inside
                // 270 px cells, each thumb then starts 10 px after the previous one ends.
                offset = (column == 0 ? thumbSpacingEdge : thumbSpacing)
                        - ((column == 0 ? 0 : thumbSpacingSide) - offset);
                decoration.columnOffsets.put(column, offset);
            }
            recyclerView.addItemDecoration(decoration);
        } else {
            Toast.makeText(this, d_2.k(5, ""), Toast.LENGTH_SHORT).show();
        }

        // Started in both branches, whether or not the grid was built.
        new TimeoutThread(4).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the custom animation and is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
