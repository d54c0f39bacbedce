/*
 * Progress and message display calls that a screen offers to background work.
 */
package app.zalnetor.ui2;

public interface ZalneTorView {
    void showProgress(String message);

    void showMessage(String title, String message);

    void hideProgress();
}
