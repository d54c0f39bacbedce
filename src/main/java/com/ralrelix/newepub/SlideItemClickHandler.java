/*
 * Forwards drawer selections to NewEpubActivity.onClickSlideItem through a weak reference, so the
 * handler does not keep the activity alive. Once the activity is collected, clicks are dropped.
 */
package com.ralrelix.newepub;

import java.lang.ref.WeakReference;

public final class SlideItemClickHandler implements SlideItemCallback
{
    public final WeakReference activityRef;

    public SlideItemClickHandler(NewEpubActivity activity)
    {
        this.activityRef = new WeakReference(activity);
    }

    public final void notifySlideClick(int itemIndex, int pageNumber, String indexPath)
    {
        if (activityRef.get() != null) {
            ((NewEpubActivity) activityRef.get()).onClickSlideItem(itemIndex, pageNumber, indexPath);
        }
    }
}
