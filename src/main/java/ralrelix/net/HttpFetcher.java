/*
 * Performs a blocking HTTP GET with OkHttp, sending caller-supplied headers, and returns the
 * response body as a stream while recording the status code in responseCode. Callers add headers
 * first and then call open; each call builds a new client.
 */
package ralrelix.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpFetcher {
    public final String language;
    public int responseCode;
    public final HashMap headers;

    public HttpFetcher() {
        super();
        this.headers = new HashMap();
        this.language = "zh-TW";
    }

    public final void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public final InputStream open(String url) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        long timeout = 60000;
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        // Redirects are not followed, so a 3xx status reaches the caller in responseCode along
        // with that response's body.
        builder.followRedirects(false);
        Request.Builder request = new Request.Builder();
        request.url(url);
        if (this.headers != null && !this.headers.isEmpty()) {
            Set<String> set = this.headers.keySet();
            for (String key : set) {
                request.addHeader(key,(String)this.headers.get(key));
            }
        }

        // Header names are matched case-sensitively against the map, so a key spelled with
        // different case still gets this default added.
        if (!this.headers.containsKey("Content-type")) {
            request.addHeader("Content-type","");
        }

        if (!this.headers.containsKey("Accept-Language")) {
            // Uses the language field unless the caller set Accept-Language.
            request.addHeader("Accept-Language",this.language);
        }

        Request re = request.build();
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(re);
        Response resp = call.execute();
        this.responseCode = resp.code();
        resp.header("Content-Length");
        // The caller owns the returned stream and must close it to release the connection.
        return resp.body().byteStream();
    }
}
