/*
 * Keeps the wrapped listener registered with the app-wide NetworkMonitor only while the lifecycle
 * is started: onStart adds it and lets the monitor register its network callback if needed, and
 * onStop removes it and unregisters the callback once no listeners remain. Both steps lock the
 * monitor, so adding, removing and registration state change together.
 */
package app.lifecycle;

import android.content.Context;
import android.net.ConnectivityManager;

import app.base.ValueSupplier;
import app.support.ConnectivityHolder;

import com.bumptech.glide.o_2;

/** Lifecycle component that keeps its listener registered for network changes while started. */
public final class ConnectivityLifecycle implements LifecycleComponent {
  public final Context appContext;

  public final ConnectivityListener requestManager;

  public ConnectivityLifecycle(Context context, o_2 requestManager) {
    // The application context outlives any activity, so the shared monitor holds no activity.
    this.appContext = context.getApplicationContext();
    this.requestManager = requestManager;
  }

  @Override
  public void onStart() {
    NetworkMonitor monitor = NetworkMonitor.get(appContext);
    ConnectivityListener listener = this.requestManager;
    synchronized (monitor) {
      monitor.listeners.add(listener);
      monitor.registerIfNeeded();
    }
  }

  @Override
  public void onStop() {
    NetworkMonitor monitor = NetworkMonitor.get(appContext);
    ConnectivityListener listener = this.requestManager;
    synchronized (monitor) {
      monitor.listeners.remove(listener);
      // Unregister the network callback once the last listener is gone.
      if (monitor.isRegistered && monitor.listeners.isEmpty()) {
        // The manager is fetched from the holder's supplier at unregister time, and the same
        // callback object is passed back.
        ConnectivityHolder holder = (ConnectivityHolder) monitor.connectivityHandle;
        ((ConnectivityManager) ((ValueSupplier) holder.managerSupplier).get())
            .unregisterNetworkCallback((ConnectivityCallback) holder.callback);
        monitor.isRegistered = false;
      }
    }
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }
}
