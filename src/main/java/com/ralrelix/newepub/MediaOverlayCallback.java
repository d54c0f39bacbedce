/*
 * Callbacks that drive media overlay playback, its page turning and its button.
 */
package com.ralrelix.newepub;

public interface MediaOverlayCallback
{
    void showMediaOverlay(String Url);

    boolean canPlaySpreadAnotherPage(int paramInt);

    void turnToNextPage();

    void updateMediaBtn();

    void cancelMediaOverlay();
}
