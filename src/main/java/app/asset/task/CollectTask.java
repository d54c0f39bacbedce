/*
 * Adds or removes an item in the user's collection in the background: it calls LoginApi.collect
 * when mode is 0 and uncollect for any other mode. onPreExecute shows a wait message through the
 * activity, which must also be a ZalneTorView. onPostExecute runs the registered Callback
 * listeners and then hides that message. The reply is kept in result for the listeners; it is null
 * if the API returned nothing.
 */
package app.asset.task;

import app.zalnetor.ui2.ZalneTorView;

import drm.rights.Callback;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.CollectVO;

import ralrelix.asset.LoginApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CollectTask extends AsyncTask<Void, Object, Void>
{
    public final String collectId;
    public final DrmContent server;
    public final ArrayList listeners;
    /**
     * onPostExecute checks this reference before it hides the progress, but onPreExecute assumes
     * the activity is still there.
     */
    public final WeakReference activityRef;
    public CollectVO result;
    public final int mode;

    public CollectTask(Activity activity, DrmContent server, String collectId, int mode) {
        this.mode = mode;
        this.server = server;
        this.collectId = collectId;
        this.listeners = new ArrayList();
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final Void doInBackground(final Void... array) {
        if(mode == 0) {
            // The account comes from server.contentInfo, so that must be non-null before execute.
            result = new LoginApi(server).collect(server.contentInfo.account, collectId);
            if (result != null) {
                // The return values of these calls are not used; listeners read result themselves.
                result.getUserMessage();
                result.isResult();
            }
        }
        else {
            // mode == 1
            result = new LoginApi(server).uncollect(server.contentInfo.account, collectId);
            if (result != null) {
                result.getUserMessage();
                result.isResult();
            }
        }
        return null;
    }

    @Override
    public final void onPreExecute() {
        // Both branches show the same wait title and processing text.
        if(mode == 0) {
            ((ZalneTorView) this.activityRef.get()).showMessage(((Context) this.activityRef.get()).getString(R.string.common_wait), ((Context) this.activityRef.get()).getString(R.string.processing) + "...");
        }
        else {
            // mode == 1
            ((ZalneTorView) this.activityRef.get()).showMessage(((Context) this.activityRef.get()).getString(R.string.common_wait), ((Context) this.activityRef.get()).getString(R.string.processing) + "...");
        }
    }

    @Override
    public final void onPostExecute(final Void result) {
        if(mode == 0) {
            super.onPostExecute(result);
            // Listeners run even when the activity is gone; only the hideProgress call is guarded.
            for (final Callback callback : (ArrayList<Callback>) this.listeners) {
                callback.run();
            }
            if (this.activityRef.get() != null) {
                ((ZalneTorView) this.activityRef.get()).hideProgress();
            }
        }
        else {
            // mode == 1
            super.onPostExecute(result);
            for (final Callback callback : (ArrayList<Callback>) this.listeners) {
                callback.run();
            }
            if (this.activityRef.get() != null) {
                ((ZalneTorView) this.activityRef.get()).hideProgress();
            }
        }
    }
}
