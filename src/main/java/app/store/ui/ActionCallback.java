/*
 * Single-method callback whose run takes no arguments and returns nothing.
 */
package app.store.ui;

public interface ActionCallback {
	void run();
}
