/*
 * Starts a search when the keyboard sends Done or Enter. It resets the drawer, hides the keyboard
 * and starts the search, in that order, and consumes the event. Any other action returns false so
 * normal handling goes on.
 */
package com.ralrelix.newepub;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    public final NewSearchDrawerLayout searchDrawer;

    public SearchEditorActionListener(NewSearchDrawerLayout searchDrawer)
    {
        this.searchDrawer = searchDrawer;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        // IME_NULL is what a hardware Enter key reports, so that case is confirmed by key code.
        if (actionId == EditorInfo.IME_ACTION_DONE
            || (actionId == EditorInfo.IME_NULL && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            searchDrawer.reset();
            searchDrawer.hideKeyboard(searchDrawer.searchInput);
            searchDrawer.startSearch();
            return true;
        }
        return false;
    }
}
