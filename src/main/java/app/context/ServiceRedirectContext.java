/*
 * Wraps a context and serves one system service, picked by mode, from the application context,
 * while every other service name goes to the wrapped context. Mode 0 picks the audio service; any
 * other mode picks the name returned by the string table lookup.
 */
package app.context;

import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.StringTable;

/**
 * Serves selected system services from the application context instead of the wrapped context.
 */
public final class ServiceRedirectContext extends ContextWrapper {
    public final int mode;

    public ServiceRedirectContext(final Context base, final int mode) {
        super(base);
        this.mode = mode;
    }

    @Override
    public Object getSystemService(final String name) {
        // The name is compared against the chosen service on each call, so a name that does not
        // match is always answered by the wrapped context.
        switch (mode) {
            case 0:
                return Context.AUDIO_SERVICE.equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
            default:
                return StringTable.lookup(1023, "").equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
        }
    }
}
