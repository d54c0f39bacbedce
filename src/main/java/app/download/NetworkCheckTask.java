/*
 * Checks connectivity on a background thread, stores the answer in connected, and then calls
 * onResult on each listener from onPostExecute, which AsyncTask runs on the main thread.
 */
package app.download;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import app.network.ConnectionMonitor;

public final class NetworkCheckTask extends AsyncTask {
    public boolean connected;
    /**
     * Entries are cast to TaskCallback when they are notified.
     */
    public final ArrayList listeners = new ArrayList();

    @Override
    public final Object doInBackground(Object[] voids) {
        this.connected = ConnectionMonitor.getInstance().checkInternetAccess();
        if(!this.connected) {
            return null;
        } else {
            // short pause before the listeners are notified
            try {
                Thread.sleep(500L);
                return null;
            }catch(InterruptedException e) {
                // An interrupted pause is only printed; the listeners are still notified.
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object v) {
        Iterator it = this.listeners.iterator();
        while (true) {
            if(it.hasNext()) {
                ((TaskCallback) it.next()).onResult();
            }else {
                return;
            }
        }
    }

}
