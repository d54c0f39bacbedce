package app.reader4;

/**
 * Set on the flow reader's chapter views: when one is given, a swipe past a chapter's edge turns to
 * the next or previous chapter of the activity it carries.
 */
public interface EdgeCallback {
}
