package popup;

/** An activity that shows the reader's popups (the page reader implements it). */
public interface PopupHost {
}
