package drm.rights;

/** What a finished task, load or dialog runs next. */
public interface Callback {
    void run();
}
