package app.pageview;

/** How the audio panel goes on after a track: stop, start the list over, or play the track again. */
public enum RepeatMode {
    NONE,
    REPEAT_ALL,
    REPEAT_ONE
}
