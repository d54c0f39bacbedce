package app.pen;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.ralrelix.assetreader.R;

/**
 * The pen thickness popup: five buttons, the chosen one on the selected background, each sample
 * tinted with the pen colour. thickness holds the chosen integer resource id.
 */
public final class ThicknessPanel extends PopupWindow {
    public Context context;
    public View contentView;
    public View.OnClickListener clickListener;
    public AnnotationToolbar toolbar;
    public ImageButton button1;
    public ImageButton button2;
    public ImageButton button3;
    public ImageButton button4;
    public ImageButton button5;
    public int thickness;

    public ThicknessPanel(Context context) {
        super(context);
    }

    /** Finds the five buttons in the content and hands their clicks to clickListener. */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (view == null) {
            return;
        }
        button1 = (ImageButton) view.findViewById(R.id.paint_thick_1);
        button2 = (ImageButton) view.findViewById(R.id.paint_thick_2);
        button3 = (ImageButton) view.findViewById(R.id.paint_thick_3);
        button4 = (ImageButton) view.findViewById(R.id.paint_thick_4);
        button5 = (ImageButton) view.findViewById(R.id.paint_thick_5);
        for (ImageButton b : new ImageButton[] {button1, button2, button3, button4, button5}) {
            b.setOnClickListener(clickListener);
        }
    }

    public final void setColor(int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        for (ImageButton b : new ImageButton[] {button1, button2, button3, button4, button5}) {
            b.setColorFilter(color);
        }
    }

    public final void setThickness(int thicknessRes) {
        thickness = thicknessRes;
        applyThickness(thicknessRes);
    }

    /** Puts the button of the given thickness on the selected background, the others on none. */
    public final void applyThickness(int thicknessRes) {
        int selected = ContextCompat.getColor(context, R.color.reader_paint_selected_thickness_bg);
        button1.setBackgroundColor(thicknessRes == R.integer.reader_paint_thickness_1 ? selected : 0);
        button2.setBackgroundColor(thicknessRes == R.integer.reader_paint_thickness_2 ? selected : 0);
        button3.setBackgroundColor(thicknessRes == R.integer.reader_paint_thickness_3 ? selected : 0);
        button4.setBackgroundColor(thicknessRes == R.integer.reader_paint_thickness_4 ? selected : 0);
        button5.setBackgroundColor(thicknessRes == R.integer.reader_paint_thickness_5 ? selected : 0);
    }
}
