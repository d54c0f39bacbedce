/*
 * Finds four corner points of a cluster of cells in a BitMatrix where image.b is true. The
 * constructor places a square start box around a centre point. findCorners grows that box one side
 * at a time until a full pass finds no true cell on any border. It then scans diagonals inward
 * from each of the box's corners with findDarkPointBetween and returns the first hits, each moved
 * by one unit. NotFoundException is thrown when the box would leave the matrix or a corner scan
 * finds nothing.
 */
package image.detect;

import com.ralrelix.domain.EpubUtils;

import k0.NotFoundException;
import k0.ResultPoint;

import q0.BitMatrix;

public final class CornerDetector {
    public final BitMatrix image;
    public final int width;
    public final int height;
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;


    public CornerDetector(BitMatrix image) throws NotFoundException {
        this(image, 10, image.a / 2, image.b / 2);
    }

    public CornerDetector(BitMatrix image, int size, int centerX, int centerY) throws NotFoundException {
        this.image = image;
        this.width = image.b;
        this.height = image.a;

        // Integer halving: size 10 gives 5, a box from centre-5 to centre+5, 11 cells across; size
        // 7 gives 3 and 7 cells.
        int halfSize = size / 2;
        this.left = centerX - halfSize;
        this.right = centerX + halfSize;
        this.top = centerY - halfSize;
        this.bottom = centerY + halfSize;


        // Bottom is checked against width and right against height, the same limits that cap b and
        // r in findCorners. With image.a 100 and image.b 80 the default box is left 45, right 55,
        // top 35, bottom 45, which passes.
        if (top < 0 || left < 0 || bottom >= width || right >= height) {

            throw NotFoundException.INSTANCE;
        }

    }


    /**
     * Stops at the first true cell in the inclusive range: horizontal reads (i, fixed), otherwise
     * (fixed, i). An empty range (from > to) returns false.
     */
    public final boolean hasDarkRun(int from, int to, int fixed, boolean horizontal) {
        if (horizontal) {
            for (int i = from; i <= to; i++) {
                if (image.b(i, fixed)) {
                    return true;
                }
            }
        } else {
            for (int i = from; i <= to; i++) {
                if (image.b(fixed, i)) {
                    return true;
                }
            }
        }
        return false;
    }


    public final ResultPoint[] findCorners() throws NotFoundException {
        // Set when a side moves for a hit; the outer loop ends after a right, bottom, left, top
        // pass in which no side hit.
        boolean edgeDetected = true;

        int l = this.left;
        int r = this.right;
        int t = this.top;
        int b = this.bottom;

        // Before its first hit a side steps outward over clear lines; after that it moves only
        // while its border line has a hit.
        boolean leftDetected = false, rightDetected = false, topDetected = false, bottomDetected = false;

        // grow the box while any of its borders still touches a dark pixel
        while (edgeDetected) {
            edgeDetected = false;

            // right
            boolean hasDataOnRight = true;
            // Example: from r = 55 with columns 55 and 56 clear, 57 and 58 hit and 59 clear, r
            // steps to 56 and 57, then 58 and 59 on the hits, and stops at 59.
            while ((hasDataOnRight || !rightDetected) && r < this.height) {
                hasDataOnRight = hasDarkRun(t, b, r, false);
                if (hasDataOnRight) {
                    r++;
                    rightDetected = true;
                    edgeDetected = true;
                } else if (!rightDetected) {
                    r++;
                }
            }
            // Reached when a side never hit or its hits ran to the limit, so no closed box exists;
            // the other three sides follow the same rule.
            if (r >= this.height) throw NotFoundException.INSTANCE;

            // bottom
            boolean hasDataOnBottom = true;
            while ((hasDataOnBottom || !bottomDetected) && b < this.width) {
                hasDataOnBottom = hasDarkRun(l, r, b, true);
                if (hasDataOnBottom) {
                    b++;
                    bottomDetected = true;
                    edgeDetected = true;
                } else if (!bottomDetected) {
                    b++;
                }
            }
            if (b >= this.width) throw NotFoundException.INSTANCE;

            // left
            boolean hasDataOnLeft = true;
            while ((hasDataOnLeft || !leftDetected) && l >= 0) {
                hasDataOnLeft = hasDarkRun(t, b, l, false);
                if (hasDataOnLeft) {
                    l--;
                    leftDetected = true;
                    edgeDetected = true;
                } else if (!leftDetected) {
                    l--;
                }
            }
            if (l < 0) throw NotFoundException.INSTANCE;

            // top
            boolean hasDataOnTop = true;
            while ((hasDataOnTop || !topDetected) && t >= 0) {
                hasDataOnTop = hasDarkRun(l, r, t, true);
                if (hasDataOnTop) {
                    t--;
                    topDetected = true;
                    edgeDetected = true;
                } else if (!topDetected) {
                    t--;
                }
            }
            if (t < 0) throw NotFoundException.INSTANCE;
        }

        // The box width alone bounds the diagonal scans at all four corners.
        int maxSize = r - l;

        ResultPoint firstCold = null;

        // At the (l, b) corner each segment from (l, b - i) to (l + i, b) cuts off a larger
        // triangle, so the first hit comes from the smallest cut that holds one. The next three
        // loops do the same at (l, t), (r, t) and (r, b).
        for (int i = 1; i < maxSize; i++) {
            firstCold = findDarkPointBetween(l, b - i, l + i, b);
            if (firstCold != null) {
                break;
            }
        }
        if (firstCold == null) {
            throw NotFoundException.INSTANCE;
        }

        ResultPoint lastColdWhite = null;
        for (int i = 1; i < maxSize; i++) {
            lastColdWhite = findDarkPointBetween(l, t + i, l + i, t);
            if (lastColdWhite != null) {
                break;
            }
        }
        if (lastColdWhite == null) {
            throw NotFoundException.INSTANCE;
        }

        ResultPoint lastRowBlack = null;
        for (int i = 1; i < maxSize; i++) {
            lastRowBlack = findDarkPointBetween(r, t + i, r - i, t);
            if (lastRowBlack != null) {
                break;
            }

        }
        if (lastRowBlack == null) {
            throw NotFoundException.INSTANCE;
        }

        ResultPoint lastRowWhite = null;
        for (int i = 1; i < maxSize; i++) {
            lastRowWhite = findDarkPointBetween(r, b - i, r - i, b);
            if (lastRowWhite != null) {
                break;
            }

        }
        if (lastRowWhite == null) {
            throw NotFoundException.INSTANCE;
        }

        float dimensionTop = lastRowBlack.a;
        float dimensionRight = lastColdWhite.a;
        float dimensionBottom = lastRowWhite.a;
        float dimensionLeft = firstCold.a;

        float rbb = lastRowBlack.b;
        float rbw = lastColdWhite.b;
        float rwb = lastRowWhite.b;
        float rwl = firstCold.b;

        // Compares field a of the (r, b) hit with half of height: height 100 gives 50.0, so 40
        // picks the first set. Points come in (l, t), (l, b), (r, t), (r, b) order, and the two
        // sets differ by one offset sign per point.
        boolean corrected = dimensionBottom < this.height / 2.0F;

        return corrected
                ? new ResultPoint[]{new ResultPoint(dimensionRight - 1.0F, rbw + 1.0F), new ResultPoint(dimensionLeft + 1.0F, rwl + 1.0F),
                new ResultPoint(dimensionTop - 1.0F, rbb - 1.0F),
                new ResultPoint(dimensionBottom + 1.0F, rwb - 1.0F)}
                :
                new ResultPoint[]{new ResultPoint(dimensionRight + 1.0F, rbw + 1.0F), new ResultPoint(dimensionLeft + 1.0F, rwl - 1.0F),
                new ResultPoint(dimensionTop - 1.0F, rbb + 1.0F),
                new ResultPoint(dimensionBottom - 1.0F, rwb - 1.0F)};
    }

    /**
     * steps is EpubUtils.roundToInt of the segment length, and sample i is rounded from from + i *
     * step. The loop stops before i = steps, so the end point is never tested: with 3 steps from
     * (10, 20) to (13, 17) the cells tested are (10, 20), (11, 19), (12, 18). With 0 steps nothing
     * is tested and the result is null.
     */
    public final ResultPoint findDarkPointBetween(float fromX, float fromY, float toX, float toY) {
        int steps = EpubUtils.roundToInt(EpubUtils.floatDistance(fromX, fromY, toX, toY));
        float stepX = ((float) steps);
        stepX = (toX - fromX) / stepX;
        float stepY = ((float) steps);
        stepY = (toY - fromY) / stepY;

        for (int i = 0; i < steps; ++i) {
            float offset = (float) i;
            int x = EpubUtils.roundToInt(stepX * offset + fromX);
            int y = EpubUtils.roundToInt(offset * stepY + fromY);
            if (this.image.b(x, y)) {
                return new ResultPoint((float) x, (float) y);
            }
        }

        return null;
    }
}
