package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/* Caches drawables by resource id, holding them weakly. */
public final class DrawableCache

{
    /**
     * Held weakly, so the cache does not keep the context alive.
     */
    public final WeakReference context;
    public final WeakHashMap drawables;
    
    public DrawableCache(Context context)
    {
        this.context = new WeakReference(context);
        
        new WeakHashMap();
        drawables = new WeakHashMap();
    }
    
    public final Drawable getDrawable(int id)

    {
        WeakHashMap m = drawables;

        try
        {
            WeakReference ref = (WeakReference) m.get(id);
            Drawable d = ref != null ? (Drawable) ref.get() : null;
            if (d == null)
            {
                d = ContextCompat.getDrawable((Context) context.get(), id);
                m.put(id, new WeakReference(d));
            }

            // The weak reference may already be cleared, so a cleared entry is loaded again
            // and held strongly here until it is returned.
            return d;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
