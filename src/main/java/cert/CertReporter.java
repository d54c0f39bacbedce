package cert;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.jaltetix.cert.manager.CertInfo;

import java.io.InputStream;

import q1.AuthScheme;
import q1.HttpRequestBase;

/** Sends a device's certificate report (CertInfo as JSON) to the report address. */
public final class CertReporter {
    private CertReporter() {
    }

    /** Returns the server's HTTP status code. */
    public static int report(CertInfo cert, String url) throws Exception {
        HttpRequestBase request = e_2.f(AuthScheme.HTTP);
        request.method = "POST";
        request.contentType = "application/json;charset=utf-8";
        InputStream body = request.fetchWithBody(url, new Gson().toJson(cert));
        if (body != null) {
            body.close();
        }
        return request.responseCode;
    }
}
