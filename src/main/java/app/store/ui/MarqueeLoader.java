/*
 * Background loader that fetches marquee messages for request.status and parses the response body
 * into the public marquees array with Gson. loadInBackground always returns null, so the result is
 * read from that field.
 */
package app.store.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.google.gson.Gson;
import com.ralrelix.domain.Marquee;

import java.util.HashMap;

public final class MarqueeLoader extends AsyncTaskLoader {
    public Marquee[] marquees;
    public com.ralrelix.domain.DrmContent request;

    @Override
    public final Object loadInBackground() {
        try {
            HashMap response = com.bumptech.glide.ReadingUtils.fetchMarquee(request.status);
            String responseCode = (String)response.get("responseCode");
            String responseBody = (String)response.get("responseBody");
            // Any response code other than "200" gives an empty array, and an exception leaves
            // marquees as it was.
            if ("200".equals(responseCode)) {
                Gson parser = new Gson();
                marquees = (Marquee[])parser.fromJson(responseBody, Marquee[].class);
            } else {
                marquees = new Marquee[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public MarqueeLoader(Context context) {
        super(context);
    }
}
