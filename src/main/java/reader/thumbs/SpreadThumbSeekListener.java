/*
 * Seek-bar preview for two-page spreads. For the dragged position it asks the reader for the page
 * on each side, draws both page bitmaps side by side into one image and labels the preview with
 * both page labels. It replaces the three hooks that ThumbnailSeekListener calls while the user
 * drags. Here pageLabel ignores pageIndex and uses only the two side indexes, where -1 means there
 * is no page on that side.
 */
package reader.thumbs;

import util.StringUtils;

import app.reader2.ReaderActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.ralrelix.domain.Asset;
import com.ralrelix.vo.CommonUtils;

public final class SpreadThumbSeekListener extends ThumbnailSeekListener {
    public SpreadThumbSeekListener(ReaderActivity reader, Asset asset, RelativeLayout layout) {
        super(reader, asset, layout);
    }

    @Override
    public final String pageLabel(
            int pageIndex,
            int leftPageIndex,
            int rightPageIndex
    ) {
        String left = null, right = null;
        // With no label resources the raw indexes become the labels; otherwise each index is
        // looked up in resources, and an index past the end leaves that side null.
        if (asset.getOpf().resources.isEmpty()) {
            left = leftPageIndex == -1 ? "" : String.valueOf(leftPageIndex);
            right = rightPageIndex == -1 ? "" : String.valueOf(rightPageIndex);
        }
        else {
            if (leftPageIndex < asset.getOpf().resources.size()) {
                left = leftPageIndex == -1
                        ? ""
                        : (String) asset.getOpf().resources.get(leftPageIndex);
            }
            if (rightPageIndex < asset.getOpf().resources.size()) {
                right = rightPageIndex == -1
                        ? ""
                        : (String) asset.getOpf().resources.get(rightPageIndex);
            }
        }
        // A label of "0" is shown as "c", matching the single-page label.
        if (left != null && left.equals("0")) left = "c";
        if (right != null && right.equals("0")) right = "c";
        // Example: left -1 and right 5 with no resources give "" and "5", so "5" is returned; left
        // 0 and right 1 give "c" and "1", which are joined below.
        if (left != null && left.equals("")) {
            return right;
        } else if (right != null && right.equals("")) {
            return left;
        } else if (right != null && left != null) {
            return StringUtils.concat(
                    3,
                    "#)%",
                    StringUtils.toBuilder(left),
                    right
            );
        } else {
            // Only reached when one side is null because its index was past the resources list.
            return null;
        }
    }

    @Override
    public final void loadThumbnail(int pageIndex) {
        int leftPageIndex = reader.findAdjacentPage(pageIndex, true);
        int rightPageIndex = reader.findAdjacentPage(pageIndex, false);

        Bitmap merged;
        if (leftPageIndex == -1 ){ // 이전 페이지가 없을 때
            Bitmap right = CommonUtils.loadBitmap(
                    asset.getOpf().titleText,
                    (String) asset.getOpf().navItems.get(rightPageIndex)
            );
            // The canvas is twice the page width, so a lone right page keeps its place in a spread
            // and the left half stays as created.
            merged = Bitmap.createBitmap(
                    right.getWidth() * 2,
                    right.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(merged);
            // Drawing at x equal to the page width puts it in the right half; a 600x800 page gives
            // a 1200x800 image with the page starting at x 600.
            canvas.drawBitmap(
                    right,
                    right.getWidth(),
                    0,
                    null
            );
        } else if (rightPageIndex == -1 ){ // 다음 페이지가 없을 때
            Bitmap left = CommonUtils.loadBitmap(
                    asset.getOpf().titleText,
                    (String) asset.getOpf().navItems.get(leftPageIndex)
            );
            // Mirror case: only the left half is drawn.
            merged = Bitmap.createBitmap(
                    left.getWidth() * 2,
                    left.getHeight(),
                    Bitmap.Config.RGB_565
            );
            Canvas canvas = new Canvas(merged);
            canvas.drawBitmap(
                    left,
                    0,
                    0,
                    null
            );
        }
        else { //모두 있을 때
            Bitmap left = CommonUtils.loadBitmap(
                    asset.getOpf().titleText,
                    (String) asset.getOpf().navItems.get(leftPageIndex)
            );
            Bitmap right = CommonUtils.loadBitmap(
                    asset.getOpf().titleText,
                    (String) asset.getOpf().navItems.get(rightPageIndex)
            );

            // The width is the sum of both pages, but the height is the left page's, so a taller
            // right page is cut off at the bottom.
            merged = Bitmap.createBitmap(
                    left.getWidth() + right.getWidth(),
                    left.getHeight(),
                    Bitmap.Config.RGB_565
            );
            Canvas canvas = new Canvas(merged);
            canvas.drawBitmap(
                    left,
                    0,
                    0,
                    null
            );
            // The right page starts where the left one ends.
            canvas.drawBitmap(
                    right,
                    left.getWidth(),
                    0,
                    null
            );
        }
        thumbImage.setImageBitmap(merged);
    }

    @Override
    public final void updateThumbText(int pageIndex) {
        int left = reader.findAdjacentPage(pageIndex, true);
        int right = reader.findAdjacentPage(pageIndex, false);
        // pageIndex is passed as 0 because the overriding pageLabel reads only the two side
        // indexes.
        String label = pageLabel(0, left, right);
        thumbText.setText(label);
    }
}
