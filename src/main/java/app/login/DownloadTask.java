/*
 * Runs one of two jobs off the main thread, chosen by the constructor through mode. Mode 0 takes a
 * StoreActivity, checks internet access and stores the answer in downloaded. Mode 1 downloads the
 * file named by ref from a URL whose prefix comes from e_2.c into AppConfig.filesDirPath. The mode
 * 1 constructor sets neither ref nor listeners, so callers assign both before execute.
 * onPostExecute runs the listeners.
 */
package app.login;

import app.network.ConnectionMonitor;
import app.store.ui.ActionCallback;
import app.store.ui.StoreActivity;
import com.bumptech.glide.e_2;
import com.ralrelix.domain.AppConfig;
import drm.rights.Callback;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

// mode 0: connectivity check, mode 1: file download
public final class DownloadTask extends AsyncTask<Void, Void, Void> {
	public final int mode;
	
	/**
	 * In mode 0 this is a WeakReference to the activity; in mode 1 it is the file name String.
	 */
	public Object ref;
	/**
	 * In mode 1 this becomes true only when the written file exists after the copy; in mode 0 it
	 * holds the connectivity result.
	 */
	public boolean downloaded;
	public ArrayList listeners;

	public DownloadTask() {
		mode = 1;
	}
	
	public DownloadTask(StoreActivity activity) {
		mode = 0;
		
		listeners = new ArrayList();
		ref = new WeakReference(activity);
	}
	
	@SuppressWarnings("unused")
	private void reset() {
		
	}

	@Override
	public Void doInBackground(Void... params) {
		String fileName;
		FileOutputStream fos;
		File file;
		URL url;
		InputStream is;
		byte[] buf;
		int len;

		switch (mode) {
		case 1:
			url = null;
			fos = null;
			
			fileName = (String) ref;
			
			if (fileName != null) {
				try {
					url = new URL(e_2.c(273, "") + fileName);

					e_2.c(1107, "");
					e_2.c(6, "");
					url.getPath();

					is = url.openStream();
					fos = new FileOutputStream(AppConfig.filesDirPath + "" + fileName);
					buf = new byte[1024];

					// Copies in 1024-byte chunks and stops when read returns -1 at end of stream.
					while ((len = is.read(buf)) > 0)
						fos.write(buf, 0, len);

					fos.flush();
					fos.close();
					is.close();

					file = new File(AppConfig.filesDirPath + "" + fileName);

					if (file.exists()) {
						e_2.c(6, "");
						e_2.c(3, "");
						file.length();
						downloaded = true;
					}
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		case 0:
			downloaded = ConnectionMonitor.getInstance().checkInternetAccess();
			
			return null;
		default:
			return null;
		}
	}

	@Override
	public void onPostExecute(Void result) {
		switch (mode) {
		case 0:
			// Listeners run only while the activity is still referenced.
			if (((WeakReference) ref).get() != null)
				for (Iterator i = listeners.iterator(); i.hasNext();)
					((ActionCallback) i.next()).run();
			
			break;
		case 1:
		default:
			super.onPostExecute(result);
			
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((Callback) i.next()).run();
		}
	}
	
	@Override
	public void onPreExecute() {
		switch (mode) {
		case 0:
			break;
		case 1:
		default:
			super.onPreExecute();
		}
	}
}
