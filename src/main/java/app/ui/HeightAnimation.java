/*
 * Animates a view's layout height against the animation's interpolated progress `i` (0 to 1). Mode
 * 0 grows the height from zero towards `startHeight` and ends wrapping the content; mode 1 and any
 * other value shrink it from `startHeight` towards zero and end with the view gone.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation
{
   public final View view;
   public final int startHeight;
   public final int mode;
   
   public HeightAnimation(View v, int h, int mode) 
   {
      this.view = v;
      this.startHeight = h;
      this.mode = mode;
   }
   
   @Override
   public final void applyTransformation(float i, Transformation t) 
   {
       switch(mode)
       {
           // Collapse the view and hide it at the end.
           case 1:
           default:
           {
               if (i == 1.0f) 
               {
                  view.setVisibility(View.GONE);
               } 
               else 
               {
                  // Height falls linearly with progress. For example, a start of 200 at i = 0.25
                  // gives 200 - 50 = 150. The final frame skips this and hides the view instead.
                  view.getLayoutParams().height = startHeight - ((int) (startHeight * i));
                  view.requestLayout();
               }
               return;
           }
           // Expand the view and let it wrap its content at the end.
           case 0:
           {
               view.getLayoutParams().height = i == 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (startHeight * i);
               view.requestLayout();
           }
       }
   }
   
   @Override
   public final boolean willChangeBounds() 
   {
       // Every mode reports changed bounds, since each one alters the layout height.
       switch(mode)
       {
           // Collapsing.
           case 1:
           default:
           {
               return true;
           }
           // Expanding.
           case 0:
           {
               return true;
           }
       }
   }
}
