package events;

/** An event handed to ReadingUtils.onEvent. */
public class Event {
}
