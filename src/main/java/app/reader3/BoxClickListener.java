package app.reader3;

/**
 * Which way the vertical page pager may be swiped: any way, not at all (while a page is zoomed),
 * or only towards the top or the bottom (a zoomed page scrolled to one of its edges).
 */
public enum BoxClickListener {
    ALL,
    NONE,
    TOP,
    DOWN
}
