package app.lifecycle;

/** Lifecycle component that ignores all lifecycle events. */
public final class NoOpLifecycle implements LifecycleComponent {
  @Override
  public void onStart() {
    // Do nothing.
  }

  @Override
  public void onStop() {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }
}
