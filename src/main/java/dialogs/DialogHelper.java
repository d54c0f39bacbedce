package dialogs;

/**
 * Type of StoreActivity.dialogHelper. No code sets or reads that field, so the class has no
 * members.
 */
public final class DialogHelper {
}
