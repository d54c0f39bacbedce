package app.lifecycle;

/** Adds and removes {@link LifecycleListener}s. */
public interface LifecycleManager {
  void addListener(LifecycleListener listener);

  void removeListener(LifecycleListener listener);
}
