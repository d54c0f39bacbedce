package app.download;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import network.NetworkMonitor;

public final class NetworkCheckTask extends AsyncTask {
    public boolean connected;
    public final ArrayList listeners = new ArrayList();

    @Override
    public final Object doInBackground(Object[] voids) {
        this.connected = NetworkMonitor.getInstance().isConnected();
        if(!this.connected) {
            return null;
        } else {
            // short pause before the listeners are notified
            try {
                Thread.sleep(500L);
                return null;
            }catch(InterruptedException e) {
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
                ((ReaderActivityBase) it.next()).onNetworkChecked();
            }else {
                return;
            }
        }
    }

}
