/*
 * Callbacks for start, stop and destroy events.
 */
package app.lifecycle;

public interface LifecycleListener {
  void onStart();

  void onStop();

  void onDestroy();
}
