/*
 * A FileFilter with two behaviours chosen by mode. Mode 0 keeps directories and files that end in
 * one fixed four-character suffix, compared case-insensitively. Any other mode keeps each entry
 * whose name contains neither of two fixed substrings.
 */
package filebrowser;

import java.io.File;
import java.io.FileFilter;

public final class ReaderFileFilter implements FileFilter {

    public final int mode;

    public ReaderFileFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean accept(File file) {
        switch (mode) {
            default: {
                return !file.getName().contains(com.bumptech.glide.d_2.k(6, "hhelnbm"))
                        && !file.getName().contains(com.bumptech.glide.d_2.k(59, "oths}3o8*4"));
            }
            case 0: {
                boolean ret = file.isDirectory();
                String name;
                if (!ret) {
                    name = file.getName();
                    int length = name.length();
                    // The name must be longer than four characters, so a name that is only the
                    // suffix is rejected; toLowerCase lets an upper-case suffix match too.
                    ret = length > 4 && name.substring(length - 4).toLowerCase()
                            .compareTo(com.bumptech.glide.e_2.c(-55, "g:/*")) == 0;
                }
                return ret;
            }
        }
    }
}
