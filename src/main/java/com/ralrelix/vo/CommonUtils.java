/*
 * Static helpers: index and range guards that throw IndexOutOfBoundsException with messages built
 * much like indexMessage, AES encrypt and decrypt of byte arrays, a per-install identifier kept in
 * shared preferences, stepping arithmetic, bitmap loading from a book folder and whole-file reads.
 * Crypto and file-read failures are printed and returned as null rather than thrown.
 */
package com.ralrelix.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import codec.ByteEncryptor;
import util.StringUtils;
import util.IoUtils;

public abstract class CommonUtils
{
    public static int NOT_SET = -1;

    /**
     * A negative index gets a message formatted from desc and index; otherwise a negative size
     * throws IllegalArgumentException, and a valid size yields a message from desc, index and
     * size.
     */
    public static String indexMessage(int index, int size, String desc)
    {
        if (index < 0)
        {
            return IoUtils.format(e_2.c(55, "2k92>o4>r526c**2g*,j%)*/;9'7"), desc, index);
        }
        if (size < 0)
        {
            throw new IllegalArgumentException(StringUtils.concat(21, "{spymsmy=mvzd8#", new StringBuilder(26), String.valueOf(size)));
        }
        return IoUtils.format(e_2.c(689, "4a3<0e>8tohh=pp4a &d\"4\")=/9l9&.>q!:.0v\u007f}*s"), desc, index, size);
    }

    /**
     * Valid element indexes run 0 to size-1, so size 3 accepts 2 but rejects 3 and -1; the failure
     * message splits on the same cases as indexMessage.
     */
    public static void checkElementIndex(int index, int size)
    {
        String desc = e_2.c(4, "mkbbp");
        if (index >= 0 && index < size)
        {
            return;
        }
        String message;
        if (index >= 0)
        {
            if (size < 0)
            {
                throw new IllegalArgumentException(StringUtils.concat(73, "'/,-9'95q!:.0lw", new StringBuilder(26), String.valueOf(size)));
            }
            message = IoUtils.format(e_2.c(6, "#t(!/x%-czce2qq5zrkj:ot|p?shxf$-#t!"), desc, index, size);
        }
        else
        {
            message = IoUtils.format(e_2.c(4, "!v&/-z#+ax}{0\u007f}g4ws7v|}zhthz"), desc, index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void checkPositionIndex(int index, int size)
    {
        String desc = e_2.c(495, "&>57+");
        // Positions allow one past the end, so size 3 accepts 3 but rejects 4; a non-negative
        // index with a negative size throws IllegalArgumentException from indexMessage instead.
        if (index < 0 || index > size)
        {
            throw new IndexOutOfBoundsException(indexMessage(index, size, desc));
        }
    }

    public static void checkRange(int start, int end, int size)
    {
        if (start < 0 || end < start || end > size)
        {
            // Checked in order: a start outside 0..size is described first, then an end outside
            // 0..size; if both are in bounds the only failure left is end < start, reported with
            // end then start, as for (3,2) with size 5.
            throw new IndexOutOfBoundsException((start >= 0 && start <= size)
                    ? (end >= 0 && end <= size)
                    ? IoUtils.format(e_2.c(41, "ldo,d`kui2;1f?7ulio<sqk`#'c( 54h=\"*\"m=;1#&s=;22 yr~/t"), Integer.valueOf(end), Integer.valueOf(start))
                    : indexMessage(end, size, e_2.c(1551, "j~u2zzqso"))
                    : indexMessage(start, size, e_2.c(189, "nj~25b**!#?")));
        }
    }

    /**
     * Null input returns null; otherwise the bytes pass through ByteEncryptor.decode and are
     * decrypted with a 24-byte AES key. Any failure is printed and yields null, so a null result
     * does not tell bad data from null input.
     */
    public static byte[] decrypt(byte[] data)
    {
        if (data == null)
        {
            return null;
        }

        // placeholder for the 24-byte AES key
        byte[] key = new byte[24];

        // 初始化解码器
        Cipher cipher = null;

        try
        {
            cipher = Cipher.getInstance("AES");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        byte[] result = null;

        if (cipher != null)
        {
            try
            {
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                result = cipher.doFinal(ByteEncryptor.decode(data));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Same key and cipher setup as decrypt, but the bytes go straight to the cipher with no
     * ByteEncryptor step; null input or any cipher failure returns null.
     */
    public static byte[] encrypt(byte[] data)
    {
        if (data == null)
        {
            return null;
        }

        // placeholder for the 24-byte AES key
        byte[] key = new byte[24];

        // 初始化编码器
        Cipher cipher = null;

        try
        {
            cipher = Cipher.getInstance("AES");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        byte[] result = null;

        if (cipher != null)
        {
            try
            {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                result = cipher.doFinal(data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 获取唯一编号
     */
    public static String getUniqueId(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
        String uniqueId = sharedPreferences.getString("unique_id", "");
        // A missing or empty stored value gets a fresh random UUID.
        if ("".equals(uniqueId))
        {
            uniqueId = UUID.randomUUID().toString();
        }

        // Written back on every call so the generated UUID persists; apply saves asynchronously,
        // and the stored copy keeps UUID's lower case while callers get it upper-cased.
        sharedPreferences.edit().putString("unique_id", uniqueId).apply();
        return uniqueId.toUpperCase();
    }

    // Last element reached when stepping from start towards end by step.
    public static final int roundToStep(int start, int end, int step) {
        // A positive step pulls end down to the nearest value congruent to start modulo step:
        // start 1, end 10, step 4 gives endMod 2, startMod 1, diff 1, result 9. Java % keeps the
        // dividend's sign, so negative remainders are shifted up by step.
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int diff = (endMod - startMod) % step;
                if (diff < 0) {
                    diff += step;
                }
                end -= diff;
            }

        } else if (step < 0) {
            // The mirror case raises end instead: start 10, end 1, step -4 gives startMod 2,
            // endMod 1, diff 1, result 2, the last of 10, 6, 2.
            if (start > end) {
                int absStep = -step;
                int startMod = start % absStep;
                if (startMod < 0) {
                    startMod += absStep;
                }
                int endMod = end % absStep;
                if (endMod < 0) {
                    endMod += absStep;
                }
                int diff = (startMod - endMod) % absStep;
                if (diff < 0) {
                    diff += absStep;
                }
                end += diff;
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }

        // If start is not before end in the step's direction, end comes back unchanged.
        return end;
    }

    public static Bitmap loadBitmap(String bookPath, String pageName)
    {
        // The path is bookPath, a fixed segment, pageName up to its first dot and a fixed suffix;
        // a pageName with no dot makes substring throw.
        return BitmapFactory.decodeFile(StringUtils.newBuilder(bookPath).append(d_2.k(26, "5oths}s.")).append(pageName.substring(0, pageName.indexOf(".")))
                .append(d_2.k(19, "=~eq")).toString());
    }

    public static byte[] readFileBytes(File file)
    {
        InputStream stream;
        try
        {
            stream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        int offset = 0;
        while (offset < length)
        {
            try
            {
                // Looped because one read may return fewer bytes than asked; end of stream or an
                // IOException breaks out with offset short of length.
                int read = stream.read(bytes, offset, length - offset);
                if (read >= 0)
                {
                    offset += read;
                    continue;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            break;
        }
        // A short read prints a trace, discards the partial array and returns null.
        if (offset < length)
        {
            try
            {
                throw new IOException("Could not completely read file " + file.getName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                bytes = null;
            }
        }
        try
        {
            stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bytes;
    }
}
