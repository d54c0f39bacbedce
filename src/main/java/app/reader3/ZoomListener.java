/*
 * Callbacks for a change of zoom scale and for a return to unzoomed.
 */
package app.reader3;

public interface ZoomListener {
  void onZoomChanged(float scale);
  
  void onZoomReset();
}
