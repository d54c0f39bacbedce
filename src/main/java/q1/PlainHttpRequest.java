/*
 * Sends the request that prepare built in one blocking OkHttp call and returns the response body
 * stream unbuffered.
 */
package q1;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PlainHttpRequest extends HttpRequestBase {

    @Override
    public InputStream readBody(String body) {
        try {

            // A body makes the method default to POST and is sent with contentType; with no body,
            // DELETE goes out bodiless and anything else keeps the builder's GET default.
            if (body != null) {
                if (this.method == null) {
                    this.method = "POST";
                }

                this.requestBuilder.method(this.method, RequestBody.create(MediaType.parse(this.contentType), body));
            }else if ("DELETE".equals(this.method)) {
                this.requestBuilder.delete();
            }

            Request request = this.requestBuilder.build();
            OkHttpClient okClient = this.clientBuilder.build();
            this.response = okClient.newCall(request).execute();
            this.responseCode = this.response.code();

            String length = this.response.header("Content-Length");

            String MD5 = this.response.header("MD5-CheckSum");

            return this.response.body().byteStream();
        } catch (Throwable throwable) {

            // Rethrows the throwable unchanged, so an IOException escapes though readBody declares
            // none.
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
