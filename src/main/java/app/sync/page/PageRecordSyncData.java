package app.sync.page;

/** One page record as the cloud returns it; the pull does not apply its fields. */
public class PageRecordSyncData extends AbstractSyncData {}
