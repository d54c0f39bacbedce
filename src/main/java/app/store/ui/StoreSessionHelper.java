package app.store.ui;

/**
 * Type of StoreActivity.sessionHelper. No code sets or reads that field, so the class has no
 * members.
 */
public final class StoreSessionHelper {
}
