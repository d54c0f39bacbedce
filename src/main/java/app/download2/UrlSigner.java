/*
 * Shared holder of the path pieces used to find stored records. decryptPayload looks up a hash in
 * a RecordLookup to get an offset and a packed length. It then opens a file named from the path
 * pieces, the manifest id and part of that packed value, and reads that many bytes as a string.
 * buildKey joins the same prefix and token with two segments.
 */
package app.download2;

import app.io.RandomFile;
import app.lookup2.RecordLookup;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class UrlSigner {
    public static UrlSigner instance;
    public String prefix;
    public Serializable suffix;
    public Object token;
    public Serializable options;
    public Object cache;
    public Object settings;
    public Object config;
    public Object infoPage, playlistPage, keyPage, videoPages = new ArrayList();
    
    public static synchronized UrlSigner getInstance() {
        if (instance == null) {
            UrlSigner s = new UrlSigner();
            s.suffix = new ArrayList();
            instance = s;
        }
        return instance;
    }
    
    public String decryptPayload(RecordLookup manifest, String manifestId, String hash) {
        if (manifest == null) return null;
        
        long[] offsets = new long[2];
        // A nonzero result from searchPadded means the hash was not found, so null is returned.
        if (manifest.searchPadded(hash.getBytes(), offsets) != 0) {
            return null;
        }
        
        long offset = offsets[0];
        // The second value packs two numbers: its low 32 bits are the byte length, and its high 32
        // bits are the number formatted into the file name. Example: (3L << 32) | 500 reads 500
        // bytes from file number 3.
        int length = (int) offsets[1];
        
        // The upper half of the second value selects the file
        String filePath = prefix + ""
                + (String) token + ""
                + manifestId + ""
                + (String) suffix + String.format(
                        com.bumptech.glide.e_2.c(26, ""),
                        (int) (offsets[1] >> 32));
        
        RandomFile rf = new RandomFile(filePath,
                com.bumptech.glide.e_2.c(41, ""));
        rf.seek(offset, 0);
        
        String content = null;
        try {
            content = new String(rf.read(length), com.bumptech.glide.e_2.c(64, ""));
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        rf.close();
        return content;
    }
    
    public String buildKey(String seg1, String seg2) {
        return prefix + ""
                + (String) token + ""
                + seg1 + ""
                + seg2 + com.bumptech.glide.e_2.c(98, "");
    }
}
