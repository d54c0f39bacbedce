package app.decoder;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

/**
 * Encapsulates the result of detecting a barcode in an image. This includes
 * the raw matrix of black/white pixels corresponding to the barcode, and
 * possibly points of interest in the image, like the location of finder
 * patterns or corners of the barcode in the image.
 */
public final class DetectionResult {

  public final BitMatrix bits;
  public final ResultPoint[] points;
  public final boolean compact;
  public final int nbDatablocks;
  public final int nbLayers;

  public DetectionResult(BitMatrix bits, ResultPoint[] points,
                  boolean compact, int nbDatablocks, int nbLayers) {
    this.bits = bits;
    this.points = points;
    this.compact = compact;
    this.nbDatablocks = nbDatablocks;
    this.nbLayers = nbLayers;
  }
}
