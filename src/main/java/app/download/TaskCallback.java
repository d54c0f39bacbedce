package app.download;

/** Told when a NetworkCheckTask has found out whether the network is reachable (its connected). */
public interface TaskCallback {
    void onResult();
}
