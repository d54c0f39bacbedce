package filebrowser;

import android.view.View;

import java.io.File;

/** A file of the file browser's thumbnail grid and the view that shows it. */
public final class ThumbItem {
    public File file;
    public View view;
}
