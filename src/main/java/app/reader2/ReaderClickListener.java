/*
 * Handles several reader toolbar clicks in one listener, choosing the behaviour by the kind fixed
 * at construction and acting on fields of the owning ReaderActivity. Kinds 0 to 3 leave paint
 * mode, shrink a media player, or step one page back or forward while staying in edit mode. Any
 * other kind hides the first-read hint.
 */
package app.reader2;

import app.pageview.ReaderAudioPlayer;

public final class ReaderClickListener implements android.view.View.OnClickListener {
    /**
     * 0 closes painting, 1 shrinks a player, 2 goes to the previous page and 3 to the next. Every
     * other value falls to the default branch.
     */
    public final int kind;
    public final ReaderActivity reader;

    public ReaderClickListener(ReaderActivity reader, int kind) {
        this.kind = kind;
        this.reader = reader;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(this.kind) {
            // Leaving paint mode: 0 is View.VISIBLE, so both bars reappear, swiping is re-enabled
            // and edit mode is switched off.
            case 0: {
                this.reader.paintController.setPanelVisible(false);
                this.reader.topBar.setVisibility(0);
                this.reader.bottomBar.setVisibility(0);
                this.reader.pager.setCanScroll(true);
                this.reader.pager.setEditMode(false);
                return;
            }
            // The left panel is checked first, and the right one is shrunk only when the left is
            // not visible, so at most one button is clicked. The background is hidden either way
            // (8 is View.GONE).
            case 1: {
                ReaderAudioPlayer player = this.reader.leftPanelController;
                if(player.isVisible) {
                    player.shrinkButton.performClick();
                }
                else {
                    player = this.reader.rightPanelController;
                    if(player.isVisible) {
                        player.shrinkButton.performClick();
                    }
                }

                this.reader.playerBackground.setVisibility(8);
                return;
            }
            // Edit mode goes off before the jump and back on after the paint controller is bound
            // to the new current child, so drawing continues on the page now shown. The move is
            // not animated and scrolling stays locked. Example: from item 5 this shows item 4.
            case 2: {
                this.reader.pager.setEditMode(false);
                int previousItem = this.reader.pager.getCurrentItem() - 1;
                this.reader.pager.setCurrentItem(previousItem, false);
                this.reader.paintController.bindPageView(this.reader.pager.getCurrentChild());
                this.reader.pager.setCanScroll(false);
                this.reader.pager.setEditMode(true);
                return;
            }
            case 3: {
                this.reader.pager.setEditMode(false);
                int nextItem = this.reader.pager.getCurrentItem() + 1;
                this.reader.pager.setCurrentItem(nextItem, false);
                this.reader.paintController.bindPageView(this.reader.pager.getCurrentChild());
                this.reader.pager.setCanScroll(false);
                this.reader.pager.setEditMode(true);
                return;
            }
            default: {
                this.reader.firstReadHint.setVisibility(8);
            }
        }
    }
}
