/*
 * Enumerates five sync action constants, from OPEN through RESOLVECONFLICT.
 */
package app.sync.page;

public enum SyncAction {
    OPEN,
    READING,
    EXIT,
    OPENCONFLICT,
    RESOLVECONFLICT
}
