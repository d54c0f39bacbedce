/*
 * Handler whose behaviour is fixed by workType when it is built. Type 1 and every value not listed
 * in the switch, such as 4, quit their looper on a null message or on any message whose what is
 * not 0. Type 2 re-applies a ThumbViewHolder's bitmap and tint, and type 3 clears a ThumbItem's
 * thumbnail and sets its tint.
 */
package filebrowser;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.radaee.pdf.Global;
import com.radaee.util.RDGridView;
import com.radaee.viewlib.R;

import util.StringUtils;

public final class MessageHandler extends Handler {

	public final int workType;

	public MessageHandler(Looper looper, int workType) {
		super(looper);
		this.workType = workType;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (workType) {
		default: {
			if (msg != null) {
				if (msg.what == 0) {
					ThumbItem item = (ThumbItem) msg.obj;
					item.file.getAbsolutePath();
					// not supported: fails with a NullPointerException
					throw null;
				}
				super.handleMessage(msg);
				// Quitting ends Looper.loop() on the owning thread, so later messages are not
				// handled.
				getLooper().quit();
			} else {
				getLooper().quit();
			}
			break;
		}
		case 0: {
			StringUtils.checkCast(msg.obj);
			// not supported: fails with a NullPointerException
			throw null;
		}
		case 1: {
			if (msg != null) {
				if (msg.what == 0) {
					StringUtils.checkCast(msg.obj);
					// not supported: fails with a NullPointerException
					throw null;
				}
				super.handleMessage(msg);
				getLooper().quit();
			} else {
				getLooper().quit();
			}
			break;
		}
		case 2: {
			ThumbViewHolder holder = (ThumbViewHolder) msg.obj;
			holder.applyThumbTint();
			holder.thumb.invalidate();
			super.handleMessage(msg);
			break;
		}
		case 3: {
			ThumbItem item = (ThumbItem) msg.obj;
			ImageView thumb = (ImageView) item.view.findViewById(R.id.img_thumb);
			// The tint is chosen before the image is cleared; the bitmap becomes null in both
			// cases, so only the color filter differs.
			if (RDGridView.b == null || RDGridView.a == null)
				thumb.setColorFilter(Global.gridview_icon_color);
			else
				thumb.setColorFilter(Color.TRANSPARENT);
			thumb.setImageBitmap(null);
			item.view.invalidate();
			super.handleMessage(msg);
			break;
		}
		}
	}

}
