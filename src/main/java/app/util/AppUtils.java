package app.util;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AppUtils {
    /** AES key of the readers' bundled page scripts; the app is not given one here. */
    public static byte[] scriptKey;

    // Base64 text of an AES (ECB, PKCS5) encrypted script -> the script's bytes
    public static byte[] decryptAes(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(scriptKey, "AES"));
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }

    // Writes each entry of the archive under dir, making folders as needed
    public static void unzipTo(ZipInputStream in, String dir) throws IOException {
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            File file = new File(dir, entry.getName());
            String base = new File(dir).getCanonicalPath() + File.separator;
            String path = file.getCanonicalPath();
            if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
                throw new IOException("Zip entry outside target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        in.close();
    }
}
