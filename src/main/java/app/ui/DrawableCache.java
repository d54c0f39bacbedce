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
            if (!m.containsKey(id))
            {
                m.put(id, new WeakReference(ContextCompat.getDrawable((Context) context.get(), id)));
            }

            // The weak reference may already be cleared, so null can come back even for a cached
            // id.
            return (Drawable) (((WeakReference) m.get(id)).get());
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
