/*
 * Runnable that shows a holder's file name, then posts message 0 carrying the holder to the
 * activity's thumbnail thread.
 */
package filebrowser;

import android.os.Handler;
import android.view.View;

import app.reader.ui.OpfParser;

import java.io.File;

public final class ThumbLoadTask implements Runnable {
	public final ThumbViewHolder holder;
	public final ZalneTorActivity owner;

	public ThumbLoadTask(
			ZalneTorActivity owner,
			ThumbViewHolder holder) {
		this.holder = holder;
		this.owner = owner;
	}

	@Override
	public void run() {
		OpfParser target = holder.item;
		String text = ((File)target.file).getName();
		// setText touches a view, so this must run on the thread that owns the views.
		holder.nameText.setText(text);
		View ll = holder.thumb;
		int ww = ll.getWidth();
		int hh = ll.getHeight();
		ThumbnailLooperThread thread = owner.thumbThread;
		// Holding the thread's lock orders this post against ThumbnailLooperThread's synchronized
		// destroy(), which clears handler.
		synchronized (thread) {
			OpfParser item = holder.item;
			Handler tHandler = thread.handler;
			tHandler.sendMessage(tHandler.obtainMessage(0, holder));
		}
	}
}
