package tw.edu.fenveza.reader;

import config.ServerConfig;

import android.app.Application;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.jaltetix.drm.agent.domain.DrmInfo;
import com.ralrelix.domain.AppConfig;

import app.zalnetor.ReceiverCompat;
import background.TaskLaunchReceiver;

/**
 * The application: sets up the app's configuration (AppConfig, the server addresses, the default DRM
 * settings) and the event-log receiver, keeps the last known location (for the nearby libraries list),
 * the cloud sync endpoint that the readers hand to their script, and turns the DRM agent's error codes
 * into text.
 */
public class NlpiApplication extends Application implements LocationListener {

    /** The cloud sync service the readers use; its address is a setting (res/values/settings.xml). */
    public static CloudConfig cloudConfig;

    public LocationManager locationManager;

    /** Milliseconds between location updates. */
    public int locationInterval = 60000;

    public Location currentLocation;

    public static class CloudConfig {
        public String cloudService;
        public String cloudAppId;
        public String cloudApiKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reports and notification topics: the Firebase project comes from the settings.
        FirebaseApp.initializeApp(this);
        CloudConfig config = new CloudConfig();
        config.cloudService = getString(R.string.cloud_service);
        config.cloudAppId = getString(R.string.cloud_app_id);
        config.cloudApiKey = getString(R.string.cloud_api_key);
        cloudConfig = config;
        ServerConfig.baseUrl = getString(R.string.server_base_url);
        ServerConfig.connectivityUrl = getString(R.string.connectivity_url);
        ServerConfig.readingRecordUrl = getString(R.string.reading_record_url);
        ServerConfig.announcementUrl = getString(R.string.announcement_url);
        AppConfig.initialize(this);
        // The DRM settings of a library that has none of its own (DrmContent.setVendor falls back to "default").
        DrmInfo drm = new DrmInfo();
        drm.serverUrl = getString(R.string.drm_server_url);
        drm.apiKey = getString(R.string.drm_api_key);
        drm.riKeyPath = getString(R.string.drm_ri_key_path);
        drm.certResource = getString(R.string.drm_cert_resource);
        drm.code = getString(R.string.drm_code);
        drm.id = getString(R.string.drm_id);
        drm.key = getString(R.string.drm_key);
        AppConfig.drmInfoMap.put("default", drm);
        // The downloads' event log (broadcast.send.log) goes to the server through TaskLaunchReceiver.
        ReceiverCompat.registerAppReceiver(this, new TaskLaunchReceiver(), new IntentFilter("broadcast.send.log"));
    }

    /** The text of an error code such as the DRM agent's "A004" (string error_A004), else the code. */
    public String describeError(String code) {
        int id = code == null ? 0 : getResources().getIdentifier("error_" + code, "string", getPackageName());
        return id == 0 ? code : getString(id);
    }

    public String decodeMessage(String code) {
        return describeError(code);
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
