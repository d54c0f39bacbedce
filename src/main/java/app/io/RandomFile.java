/*
 * Wraps a RandomAccessFile with open, whole-block reads and seeks. open returns 0 on success and
 * -1 on any failure. It picks its checks and access mode by comparing mode with strings returned
 * by e_2.c, and one branch deletes and recreates the file. The open flag is set only after the
 * RandomAccessFile exists; read returns null while it is unset, and close clears it.
 */
package app.io;

import com.bumptech.glide.e_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class RandomFile {
	public File file;
	public boolean open = false;
	public RandomAccessFile randomAccess;

	public final void close() {
		if (open) {
			try {
				randomAccess.close();
			}
			catch (IOException e) {}
			
			open = false;
		}
	}

	public RandomFile() {}

	public RandomFile(String path, String mode) {
		open(path, mode);
	}

	public final int open(String path, String mode) {
		String m = "";
		
		// Cleared first so that a failed open leaves the object marked closed.
		open = false;
		
		try {
			file = new File(path);
		}
		catch (NullPointerException e) {
			e_2.c(24, "");
			
			return -1;
		}
		
		if (mode.equals("") || mode.equals(e_2.c(3, ""))) {
			if (!file.canRead()) {
				e_2.c(1419, "");
				e_2.c(22, "");
				
				return -1;
			}
		} else if (mode.equals("") || mode.equals(e_2.c(63, ""))) {
			m = e_2.c(-22, "");
			
			// Deleting before createNewFile leaves an empty file; a false result from
			// createNewFile is treated as a failure.
			file.delete();
			
			try {
				if (!file.createNewFile()) {
					e_2.c(315, "");
					e_2.c(-40, "");
					
					return -1;
				}
			}
			catch (IOException e) {
				e_2.c(3, "");
				e_2.c(6, "");
				
				return -1;
			}
			
			// The false argument grants write permission to all users, not only the owner.
			file.setWritable(true, false);
		} else {
			m = e_2.c(126, "");
			
			if (!file.canRead() || !file.canWrite()) {
				e_2.c(1023, "");
				e_2.c(1053, "");
				
				return -1;
			}
			
			file.setWritable(true, false);
		}
		
		// After the mode checks, directories and other paths that are not regular files are
		// rejected.
		if (!file.isFile()) {
			e_2.c(-19, "");
			e_2.c(935, "");
			
			return -1;
		}
		
		try {
			randomAccess = new RandomAccessFile(file, m);
		}
		catch (FileNotFoundException e) {
			e_2.c(561, "");
			
			return -1;
		}
		
		open = true;

		return 0;
	}

	public final byte[] read(int count) {
		byte[] buffer;
		
		if (!open)
			return null;
		else
			buffer = new byte[count];
		
		try {
			int read = randomAccess.read(buffer);
			// Near the end of the file only the bytes that were read are returned.
			if (read < count)
				buffer = Arrays.copyOf(buffer, Math.max(read, 0));
		}
		catch (IOException e) {
			buffer = null;
		}
		
		return buffer;
	}
	
	// origin: 0 = from start, 1 = from current position, 2 = end of file
	public final void seek(long offset, int origin) {
		try {
			switch (origin) {
			case 0:
				break;
			case 1:
				// Example: with the pointer at 50 and offset 10, the seek goes to 60.
				offset += randomAccess.getFilePointer();
				break;
			case 2:
				// Origin 2 ignores the given offset and moves to the file's length.
				offset = randomAccess.length();
				break;
			default:
				e_2.c(6, "");
				return;
			}
			
			randomAccess.seek(offset);
		}
		catch (IOException e) {
			e_2.c(5, "");
		}
	}
}
