/*
 * Tracks whether a configured server can be reached, and relays lifecycle events to weakly held
 * listeners. checkInternetAccess asks the platform ConnectivityManager for an active network
 * first. Only if one is reported does it request a configured URL, and it returns whether that URL
 * answered 200. addListener replays the current state to each new listener, and onDestroy notifies
 * every registered listener. The owner field is shared by both paths: mode 1 stores the listener
 * set in it, while the access check reads it as a Context.
 */
package app.network;

import com.bumptech.glide.util.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.lifecycle.LifecycleListener;
import app.lifecycle.LifecycleManager;

public final class ConnectionMonitor implements LifecycleManager {
    /**
     * When this is null, checkInternetAccess skips the platform query and assumes a network is
     * present.
     */
    public Object owner;
    public boolean isConnected;
    /**
     * checkInternetAccess writes the probe result here, and onDestroy sets it to true; addListener
     * checks it before isConnected.
     */
    public boolean isDestroyed;
    public static ConnectionMonitor instance;

    // Mode 1 keeps a weak set of lifecycle listeners; any other mode starts with no connection state.
    public ConnectionMonitor(int mode) {
        switch (mode) {
            case 1:
                this.owner = Collections.newSetFromMap(new WeakHashMap());
                return;
            default:
                this.isConnected = false;
                this.isDestroyed = false;
                return;
        }
    }

    /**
     * Creates the shared mode-0 instance on the first call and returns that same object
     * afterwards; its owner stays null.
     */
    public static ConnectionMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectionMonitor(0);
        }
        return instance;
    }

    public boolean checkInternetAccess() {
        Context context = (Context) this.owner;
        boolean hasConnection = true;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // With no active network this is false, which skips the HTTP probe and makes the
                // method return false.
                this.isConnected = (netInfo != null)
                        ? netInfo.isConnectedOrConnecting()
                        : false;
            } catch (Exception e) {
                e.toString();
                // Any failure in the platform query counts as connected, which leaves the HTTP
                // probe to decide.
                this.isConnected = true;
            }
        } else {
            this.isConnected = true;
        }

        if (this.isConnected) {
            long startTime = System.currentTimeMillis();
            HttpURLConnection conn = null;
            try {
                URL url = new URL(config.ServerConfig.connectivityUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so a 301 or 302 reply fails the exactly-200 test.
                // Error codes and timeouts raise IOException, which also gives false.
                conn.setInstanceFollowRedirects(false);
                // Allows up to 10 s to connect and 10 s per read. Android throws if network access
                // runs on the main thread, so this method must be called off it.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setUseCaches(false);
                InputStream in = conn.getInputStream();
                hasConnection = (conn.getResponseCode() == 200);
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.toString();
                hasConnection = false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            this.isDestroyed = hasConnection;
            long elapsed = System.currentTimeMillis() - startTime;
            String.format("Connection: %s, time: %d", isDestroyed, elapsed);
        } else {
            this.isDestroyed = false;
        }
        return isDestroyed;
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        ((Set<LifecycleListener>) this.owner).remove(listener);
    }

    /**
     * Registers the listener, then replays one event: onDestroy if destroyed, otherwise onStart if
     * connected, otherwise onStop.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        ((Set<LifecycleListener>) this.owner).add(listener);
        if (this.isDestroyed) {
            listener.onDestroy();
        } else if (this.isConnected) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    public void onDestroy() {
        this.isDestroyed = true;
        // Iterates a snapshot copy of the set, so a listener that removes itself inside onDestroy
        // does not disturb the loop.
        for (LifecycleListener listener : (ArrayList<LifecycleListener>) Util.getSnapshot((Set<LifecycleListener>) this.owner)) {
            listener.onDestroy();
        }
    }
}
