/*
 * Runs one of two server calls off the main thread, chosen by the constructor through mode, then
 * runs the callbacks on the main thread. Mode 0 weakly holds a Context, reads the stored
 * notification token and registers or unregisters it. Mode 1 adds an asset to the user's
 * collection or removes it, and keeps the CollectVO reply in result. target and result hold
 * different types in each mode, so each branch casts them. Mode 0 treats entries in callbacks as
 * ActionCallback and mode 1 treats them as Callback.
 */
package app.login;

import app.store.ui.ActionCallback;
import app.ui.ImageRecycler;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.CollectVO;
import drm.rights.Callback;
import ralrelix.asset.LoginApi;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

// mode 0: notification token registration, mode 1: collect / uncollect
public final class CollectTask extends AsyncTask<Void, Void, Void> {
	public final int mode;
	
	public final Object target;
	public Object result;

	public final DrmContent user;
	public final ArrayList callbacks;
	public boolean collect;

	public CollectTask(DrmContent user, boolean collect, String serialNo) {
		mode = 1;
		
		this.target = serialNo;
		this.user = user;
		this.collect = collect;
		this.callbacks = new ArrayList();
	}

	public CollectTask(Context context, DrmContent user, DrmContent notification, boolean collect) {
		mode = 0;
		
		// A weak reference keeps the task from holding the Context alive; if the Context has been
		// collected, mode 0 makes no call.
		this.target = new WeakReference(context);
		this.user = user;
		// In mode 0, result carries the notification account into the background step.
		this.result = notification;
		this.collect = true;
		this.collect = collect;
		this.callbacks = new ArrayList();
	}

	@Override
	public Void doInBackground(Void... params) {
		DrmContent user;
		boolean collect;

		switch (mode) {
		case 0:
			if (((WeakReference) target).get() != null) {
				String token = ImageRecycler.getString((Context) ((WeakReference) target).get(), "notification_token");
				collect = this.collect;
				user = (DrmContent) result;

				try {
					// Falls back to the task's user when the notification account is null or its
					// drmKey is neither empty nor "leosys".
					if (user == null || (!user.drmKey.equals("") && !user.drmKey.equals("leosys")))
						user = this.user;
					
					if (collect)
						new LoginApi(user).registerNotificationToken(token);
					else
						new LoginApi(user).unregisterNotificationToken(token);
				}
				catch (Exception e) {
					e.toString();
				}
			}
			
			return null;
		case 1:
		default:
			collect = this.collect;
			String serialNo = (String) target;
			user = this.user;
			
			// collect is whether the asset is in the collection now (the menus pass hasCollection/isLiked): a tap
			// takes a collected asset out and adds one that is not.
			if (collect)
				result = new LoginApi(user).removeCollect(user.contentInfo.userId, serialNo);
			else
				result = new LoginApi(user).addCollect(user.contentInfo.userId, serialNo);
			
			// debugFlag is set only for a non-null reply that reports success.
			if (((CollectVO) result) != null && ((CollectVO) result).isResult())
				AppConfig.debugFlag = true;
			
			if (((CollectVO) result) != null) {
				((CollectVO) result).getUserMessage();
				((CollectVO) result).isResult();
			}
		}
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		ArrayList callbacks;

		switch (mode) {
		case 0:
			callbacks = this.callbacks;
			
			for (Iterator i = callbacks.iterator(); i.hasNext();)
				((ActionCallback) i.next()).run();
			break;
		case 1:
		default:
			super.onPostExecute(result);
			
			callbacks = this.callbacks;

			for (Iterator i = callbacks.iterator(); i.hasNext();)
				((Callback) i.next()).run();
		}
	}
}
