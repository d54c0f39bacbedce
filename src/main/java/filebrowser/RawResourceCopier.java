/*
 * Copies a raw Android resource into a file called name under Global.tmp_path, streaming it in 1
 * KB chunks. The static initializer makes a fixed series of library calls when the class loads,
 * and their return values are not used.
 */
package filebrowser;

import android.content.Context;

import com.radaee.pdf.Global;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

abstract public class RawResourceCopier {

	static {
		com.bumptech.glide.e_2.c(4, "jpjk");
		com.bumptech.glide.e_2.c(779, "icbbjq\u007f");
		com.bumptech.glide.e_2.c(87, ">6-");
		com.bumptech.glide.e_2.c(1701, "wcfd");
		com.bumptech.glide.e_2.c(-5, "((/71g");
		com.bumptech.glide.e_2.c(5, "kgjm");
		com.bumptech.glide.e_2.c(3, "bvwg~");
		com.bumptech.glide.e_2.c(61, "yw|4(--%7?");
		com.bumptech.glide.e_2.c(1015, "%=??)93=:");
		com.bumptech.glide.e_2.c(34, "qwv`gj");
	}


	public static void copyRawResource(Context context, int rid, String name) {
		// An existing file at this path is overwritten, because FileOutputStream truncates it on
		// open.
		String filename = Global.tmp_path + "/" + name;
		try {
			InputStream rawResourceInput = context.getResources().openRawResource(rid);
			FileOutputStream fos = null;
			byte buf[] = new byte[1024];
			int len;
			try {
				fos = new FileOutputStream(filename);
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// len bytes actually read.
				while ((len = rawResourceInput.read(buf)) > 0)
					fos.write(buf, 0, len);
			} finally {
				rawResourceInput.close();
				if (fos != null)
					fos.close();
			}
		} catch (FileNotFoundException e) {
			// Errors are only printed, so the caller gets no signal and may find a partial or
			// absent file.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
