/*
 * Detects and decodes an Aztec symbol in a binary bitmap, then packages the decoded text, raw
 * bytes and corner points into a Result. Detection runs with the detector flag set to false first,
 * and again with it set to true only if that first pass failed. Points from the successful pass
 * are reported to an optional callback taken from the hints, and byte segments and
 * error-correction level are attached as metadata when the decoder supplied them.
 */
package app.decoder;

import java.util.EnumMap;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import com.google.zxing.aztec.decoder.Decoder;

import com.google.zxing.aztec.detector.Detector;

import com.google.zxing.common.DecoderResult;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
    return decode(image, null);
  }

  @Override
  public void reset() {
    // do nothing
  }

  @Override
  public Result decode(BinaryBitmap image, EnumMap hints) throws NotFoundException, FormatException {

    // The black matrix is fetched once, and the same detector serves both detection passes.
    Detector detector = new Detector(image.getBlackMatrix());
    DecoderResult results = null;
    ResultPoint[] points = null;

    // The first pass's exception is kept so that, if the retry also fails, the caller sees the
    // first failure rather than the second.
    NotFoundException ex1 = null;
    FormatException ex2 = null;

    try {

      DetectionResult detectorResult = detector.detect(false);

      points = detectorResult.points;
      results = new Decoder().decode(detectorResult);

    } catch (NotFoundException e) {
      ex1 = e;
    } catch (FormatException e) {
      ex2 = e;
    }

    // results is still null here when the first pass threw, so the retry runs only in that case.
    if (results == null) {
      try {

        DetectionResult detectorResult = detector.detect(true);

        points = detectorResult.points;
        results = new Decoder().decode(detectorResult);

      } catch (NotFoundException | FormatException e) {

        if (ex1 != null) {
          throw ex1;
        }
        if (ex2 != null) {
          throw ex2;
        }
        throw e;
      }
    }


    // Points are reported only when hints are given and contain a callback under
    // NEED_RESULT_POINT_CALLBACK; each point of the successful pass goes to it in order.
    if (hints != null) {
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        for (ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }

    System.currentTimeMillis();
    // The timestamp argument is 0; metadata entries are added below only for values the decoder
    // produced, so absent ones never appear as null entries.
    final Result s = new Result(results.text, results.rawBytes, points,
                                                  BarcodeFormat.AZTEC, 0L);
    List<byte[]> byteSegments = results.byteSegments;
    if (byteSegments != null) {
      s.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = results.ecLevel;

    if (ecLevel != null) {
      s.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return s;
  }

}
