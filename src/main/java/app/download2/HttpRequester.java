/*
 * Opens one HTTP connection per call and returns its response stream. Each request gets timeouts,
 * optional auth headers from AppConfig, fixed device headers, an Accept-Language header and any
 * headers the caller added to the map. Passing a body switches the request to POST. After each
 * call, responseCode and contentLength hold that response's values, so concurrent calls on one
 * instance overwrite each other's results.
 */
package app.download2;

import com.ralrelix.domain.AppConfig;

import util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public final class HttpRequester {
    public final String authToken;
    public String contentLength;
    public final HashMap headers = new HashMap();
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    public int timeoutMillis = 10000;
    public int responseCode;
    
    public HttpRequester(String token) {
        this.authToken = token;
    }
    
    public final InputStream openStream(String urlStr, String... args) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        // Redirects are not followed, so a 3xx status is left in responseCode rather than chased.
        conn.setInstanceFollowRedirects(false);
        
        if (authToken != null) {
            String[][] headerPairs = AppConfig.buildRequestHeaders(authToken);
            // Only the first five pairs from buildRequestHeaders are sent.
            for (int i = 0; i < 5; i++) {
                String[] hp = headerPairs[i];
                conn.addRequestProperty(hp[0], hp[1]);
            }
        }
        
        conn.setRequestProperty("Content-type", "text/xml");
        conn.setRequestProperty("device", "2");
        
        Locale loc = Locale.getDefault();
        String tag = StringUtils.join(loc.getLanguage(),
                "-",
                loc.getCountry());
        if (tag.equals("")) {
            conn.setRequestProperty("Accept-Language",
                    "");
        } else if (tag.equals("")) {
            conn.setRequestProperty("Accept-Language",
                    "");
        } else {
            conn.setRequestProperty("Accept-Language",
                    "");
        }
        
        // Caller headers are applied last with setRequestProperty, so they replace any earlier
        // value with the same name.
        if (headers != null && !headers.isEmpty()) {
            for (Object key : headers.keySet()) {
                String k = (String) key;
                conn.setRequestProperty(k, (String) headers.get(k));
            }
        }
        
        // A body turns the request into a POST
        if (args.length != 0) {
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Version", "2.0");
            conn.addRequestProperty("Ralrelix-API-Version", "2.1");
            conn.setDoOutput(true);
            OutputStreamWriter w = new OutputStreamWriter(
                conn.getOutputStream(),
                "UTF-8");
            // Only args[0] is written, encoded as UTF-8; any further arguments are ignored.
            w.write(args[0]);
            w.flush();
            w.close();
        }
        
        // getResponseCode sends the request if it has not gone out yet; for a 4xx or 5xx status,
        // the getInputStream call below throws IOException.
        responseCode = conn.getResponseCode();
        contentLength = conn.getHeaderField("Content-Length");
        conn.getHeaderField("MD5-CheckSum");
        
        return conn.getInputStream();
    }
}
