package q1;

import B0.EncryptedRequest;

import E0.TaggedDelegate;

import util.StringUtils;

import android.net.Uri;
import android.text.TextUtils;

import com.jaltetix.cert.manager.CertInfo;
import com.jaltetix.cert.manager.HostData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds an OkHttp client and request for one URL; subclasses send them in readBody or
 * readSignedBody. The fetch methods always call prepare first, which those overrides rely on.
 */
public abstract class HttpRequestBase {

    public String contentType;
    /**
     * Used for both the connect and the read timeout; 60000 ms is 60 s.
     */
    public int timeoutMs = 60000;
    /**
     * Added to every request after the fixed "device" header; keys are matched case-sensitively
     * below.
     */
    public final HashMap headers = new HashMap();
    public String method;

    public Response response;
    public int responseCode;
    public String pinType;
    public OkHttpClient.Builder clientBuilder;
    public Request.Builder requestBuilder;

    public final void putHeader(String name, String value) {
        this.headers.put(name, value);
    }

    /**
     * Default sends nothing and returns null; subclasses override.
     */
    public InputStream readBody(String body) {
        return null;
    }

    public InputStream readSignedBody(EncryptedRequest encryptedRequest, String body) throws IOException {
        return null;
    }

    /**
     * Empty string before any response; after one, OkHttp gives null for an absent header.
     */
    public final String getHeader(String key) {
        return this.response == null ? "" : this.response.header(key);
    }

    public final InputStream fetch(String url) {
        this.prepare(url);
        return this.readBody((String)null);
    }

    public final InputStream fetchWithBody(String url, String body) {
        this.prepare(url);
        return this.readBody(body);
    }

    public final InputStream fetchSigned(EncryptedRequest encryptedRequest, String url, String body) throws IOException {
        this.prepare(url);
        return this.readSignedBody(encryptedRequest, body);
    }

    /**
     * Replaces the client and request builders on every call, so builder settings from an earlier
     * call do not carry over.
     */
    public final void prepare(String url) {
        if (this.contentType == null) {
            this.contentType = "application/json; charset=utf-8";
        }

        this.clientBuilder = (new OkHttpClient.Builder()).connectTimeout((long)this.timeoutMs, TimeUnit.MILLISECONDS);
        this.clientBuilder.readTimeout((long)this.timeoutMs, TimeUnit.MILLISECONDS);
        // Redirects are not followed; a 3xx reply comes back to the caller as is.
        this.clientBuilder.followRedirects(false);
        this.pinType = CertInfo.pinType;
        CertificatePinner pinner = null;
        // "d" replaces the trust manager with one built from stored host data; any other value
        // takes the certificate pinning path.
        if("d".equals(this.pinType)) {
            OkHttpClient.Builder client_builder = this.clientBuilder;

            try {

                String host = Uri.parse(url).getHost();
                TaggedDelegate sHelper = new TaggedDelegate(5);

                sHelper.openDatabase();

                if (TextUtils.isEmpty(this.pinType)) {
                    this.pinType = "d";
                }

                {
                    int dataType = sHelper.queryLatestDataType(this.pinType);
                    ArrayList list = sHelper.getHostDataList(dataType, this.pinType);
                    String[] pinData = null;

                    // Host matching is by substring, and the outer loop continues after a hit, so
                    // the last matching entry in the list wins.
                    for (Object obj : list) {
                        HostData data = (HostData) obj;
                        String[] domains = data.getDomain();

                        for (String domainName : domains) {
                            if (!TextUtils.isEmpty(host) && host.contains(domainName)) {
                                String[] data_ = data.getData();
                                if (data_ != null) {

                                    pinData = data_;
                                    break;
                                }
                            }
                        }
                    }

                    // pinData stays null when no entry matches the host.
                    X509TrustManager trustMgr = com.bumptech.glide.e_2.i(pinData);

                    SSLContext sslContext = SSLContext.getInstance("TLS");

                    TrustManager[] trustManagers = new TrustManager[]{ trustMgr };

                    sslContext.init(null, trustManagers, null);
                    client_builder.sslSocketFactory(sslContext.getSocketFactory(), trustMgr);
                }
            } catch (Exception exception) {

                // Any failure here, including database or TLS setup, surfaces as an unchecked
                // IllegalStateException.
                throw new IllegalStateException(exception);
            }
        } else {
                // Pinning applies only when NetConfig.pins is non-empty and the URL begins with
                // "https"; otherwise no pinner is set.
                if (NetConfig.pins != null && NetConfig.pins.size() != 0 && url.startsWith("https")) {

                    String host = Uri.parse(url).getHost();
                    TaggedDelegate taggedDelegate = new TaggedDelegate(5);


                    taggedDelegate.openDatabase();

                    if (TextUtils.isEmpty(this.pinType)) {
                        this.pinType = "p";
                    }

                    int tag_ = taggedDelegate.queryLatestDataType(this.pinType);
                    ArrayList list = taggedDelegate.getHostDataList(tag_, this.pinType);

                    HostData pin_data = null;

                    CertificatePinner.Builder pinBuilder = new CertificatePinner.Builder();

                    Iterator dataIter = list.iterator();

                    while(dataIter.hasNext()) {
                        HostData data = (HostData)dataIter.next();
                        String[] domain = data.getDomain();

                        for (String s : domain) {
                            if (!TextUtils.isEmpty(host) && host.contains(s)) {
                                String[] data_ = data.getData();
                                if (data_ != null) {
                                    pin_data = data;
                                    break;
                                }
                            }
                        }
                    }

                    // A matching stored entry takes priority; NetConfig.pins is used only when
                    // none matched.
                    HostData pins_ = pin_data;
                    if (pins_ == null) {
                        dataIter = NetConfig.pins.iterator();

                        while(dataIter.hasNext()) {
                            PinEntry pin = (PinEntry)dataIter.next();
                            String entry = pin.name;
                            String result = "sha256/" + pin.hash;
                            String[] pinlist = new String[]{result};
                            pinBuilder.add(entry, pinlist);
                            // For a subdomain entry the exact request host gets the same pin, e.g.
                            // name "example.com" with host "api.example.com".
                            if (host != null && pin.subdomains && host.contains(pin.name)) {
                                pinBuilder.add(host, "sha256/" + pin.hash);
                            }
                        }
                    } else {
                        String[] pinHash = pin_data.getData();

                        // Each stored hash pins every listed domain plus the request host, e.g.
                        // two hashes and one domain give four pins.
                        for (String data : pinHash) {
                            String[] domain = pin_data.getDomain();

                            for (String ln : domain) {
                                pinBuilder.add(ln, StringUtils.concat("sha256/", data));
                            }

                            pinBuilder.add(host, StringUtils.concat("sha256/", data));
                        }
                    }
                    pinner = pinBuilder.build();
                }

                if (pinner != null) {
                    this.clientBuilder.certificatePinner(pinner);
                }
            }
        this.requestBuilder = new Request.Builder();
        this.requestBuilder.url(url);
        // Always added first; addHeader appends, so a caller-supplied "device" header yields two
        // values.
        this.requestBuilder.addHeader("device", "2");
        HashMap mapParm = this.headers;
        Iterator iterator;
        if (mapParm != null && !mapParm.isEmpty()) {

            Set keys = mapParm.keySet();
            iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) mapParm.get(key);
                this.requestBuilder.addHeader(key, (String) value);
            }
        }

        // Only the exact key "Content-type" suppresses this default; other capitalisations still
        // get it added.
        if (!mapParm.containsKey("Content-type")) {
            this.requestBuilder.addHeader("Content-type", this.contentType);
        }

        if (!mapParm.containsKey("Accept-Language")) {
            // Falls back to NetConfig.locale, "zh-TW" unless changed.
            this.requestBuilder.addHeader("Accept-Language", NetConfig.locale);
        }
    }
}
