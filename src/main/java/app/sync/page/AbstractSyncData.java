/*
 * Abstract base type for this package's sync data, adding nothing to SData.
 */
package app.sync.page;

import com.ralrelix.cloud.SData;

public abstract class AbstractSyncData extends SData {}
