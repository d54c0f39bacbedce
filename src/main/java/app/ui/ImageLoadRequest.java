/*
 * Loads an image URL into an ImageView through ImageRecycler, choosing how to treat `source` from
 * `kind`. As a Glide RequestListener, it starts the same load again after a failure and hands a
 * ready resource to `setResource`.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadRequest implements RequestListener

{
   public final int kind;
   public final boolean enabled;
   public final Object source;
   public final String url;
   public final ImageView view;
   
   public ImageLoadRequest(Object context, String url, ImageView view, int kind)

   {
       this.kind = kind;
       // `enabled` is final and always true, so `load` returns true for every `kind`.
       enabled = true;
       this.source = context;
       this.url = url;
       this.view = view;
   }
   
   public final boolean load() 
   {   
       // Kinds 0 and 1 treat `source` as a Context, and any other value treats it as a
       // RequestManager. A `source` of the wrong type for its `kind` throws ClassCastException
       // here.
       switch(kind)
       {
           case 1:
           {
               if(enabled)
               {
                   ImageRecycler.loadFromContext((Context)source, url, view);
                   
                   return true;
               }
               
               break;
           }
           default:
           {
               if(enabled)
               {
                   ImageRecycler.loadFromManager((RequestManager)source, url, view);
                   
                   return true;
               }
               
               break;
           }
           case 0:
           {
               if(enabled)
               {
                   ImageRecycler.loadFromContext((Context)source, url, view);
                   
                   return true;
               }
               
               break;
           }
    }
    
    return false;
   }
   
   /* Receives the loaded resource; nothing further is done with it. */
   public final void setResource(Object recycled) 
   {
       // Kind 1 expects a Bitmap and every other kind a Drawable. A resource of the other type
       // throws ClassCastException even though the cast value is not used.
       switch(kind)
       {
           case 1:
           {
               Bitmap bitmap = (Bitmap)recycled;
               break;
           }
           default:
           {
               Drawable drawable = (Drawable)recycled;
               break;
           }
           case 0:
           {
               Drawable drawable = (Drawable)recycled;
               break;
           }
       }
   }

   @Override
   public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
       // Returning true, as `load` always does here, tells Glide the failure was handled, so the
       // target's own failure callback is not run.
       return load();
   }

   @Override
   public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
       setResource(resource);
       // Returning false lets Glide go on to deliver the resource to its target as usual.
       return false;
   }
}
