/*
 * Seek-bar listener that shows a floating page preview while the user drags. On each user change
 * it makes the preview layout visible, loads the page image, centres the layout over the thumb
 * position and updates the label. Releasing the thumb hides the layout and moves the reader's
 * pager to the chosen position. A subclass can replace loadThumbnail, pageLabel and
 * updateThumbText.
 */
package reader.thumbs;

import app.reader2.ReaderActivity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.vo.CommonUtils;

public class ThumbnailSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ReaderActivity reader;
    public final ImageView thumbImage;
    public final RelativeLayout layout;
    public final TextView thumbText;
    /**
     * Read once in the constructor and used to keep the preview from running past the right edge.
     */
    public final int screenWidth;
    public final Asset asset;

    public ThumbnailSeekListener(ReaderActivity reader, Asset asset, RelativeLayout layout) {
        this.asset = asset;
        this.layout = layout;
        this.thumbImage = (ImageView)layout.findViewById(R.id.reader_bottom_thumb_image);
        this.thumbText = (TextView)layout.findViewById(R.id.reader_bottom_thumb_text);
        this.reader = reader;

        DisplayMetrics dm = new DisplayMetrics();
        reader.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The size is given in density-independent units: at density 2.0 the image is 280 by 340
        // pixels.
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(140*dm.density),
                (int)(170*dm.density)
        );
        thumbImage.setLayoutParams(params);
    }

    public String pageLabel(int pageIndex, int leftIndex, int rightIndex) {
        String left = null;
        // When pages run backwards, progress is mirrored: with 10 nav items, progress 2 maps to
        // index 7.
        int displayIndex = reader.isPageOrderForward
                ? pageIndex
                : asset.getOpf().navItems.size() - pageIndex - 1;
        if (asset.getOpf().resources.isEmpty()) {
            // Without label resources the label is the index itself, except that 0 reads "c".
            left = String.valueOf(displayIndex == 0 ? "c" : displayIndex);
        }
        else {
            // An index past the resources list returns null.
            if (displayIndex < asset.getOpf().resources.size()) {
                left = (String) asset.getOpf().resources.get(displayIndex);
            }
        }
        return left;
    }

    public void loadThumbnail(int pageIndex) {
        // This uses the same mirroring as pageLabel, so the image and the label refer to the same
        // entry.
        int spreadIndex = reader.isPageOrderForward
                ? pageIndex
                : asset.getOpf().navItems.size() - pageIndex - 1;
        Bitmap bmp = CommonUtils.loadBitmap(
                asset.getOpf().titleText,
                (String) asset.getOpf().navItems.get(spreadIndex)
        );
        thumbImage.setImageBitmap(bmp);
    }

    public void updateThumbText(int pageIndex) {
        String label = pageLabel(pageIndex, 0, 0);
        thumbText.setText(label);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            layout.setVisibility(View.VISIBLE);
            try {
                // A failure here, such as an index outside navItems, is caught below and leaves
                // the layout visible with its previous image and position.
                loadThumbnail(progress);
                double d = progress * 1.0 / seekBar.getMax();
                // Centres the layout on the thumb: progress 50 of 100 on a 1000-pixel bar with a
                // 300-pixel layout gives 500 - 150 = 350; the half width uses integer division.
                float x = (float)(d * seekBar.getWidth()) - layout.getWidth() / 2;

                // A negative x becomes 0, and a layout that would run past the right edge is moved
                // to end at screenWidth.
                if (x < 0) x = 0;
                else if (x + layout.getWidth() > screenWidth) {
                    x = screenWidth - layout.getWidth();
                }

                layout.setX(x);
                updateThumbText(progress);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        layout.setVisibility(View.INVISIBLE);
        // The pager gets the raw progress, not the mirrored index used for the preview.
        reader.pager.setCurrentItem(seekBar.getProgress(), false);
    }
}
