package app.pageview;

/** Whether the audio panel turns to the track's page when a track starts. */
public enum AutoFlipState {
    ON,
    OFF
}
