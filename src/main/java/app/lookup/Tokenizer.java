/*
 * Splits a string into tokens and drops those found in stop lists. The string is encoded to bytes,
 * and each run of single-byte characters forms one token, while each multi-byte character is a
 * token of its own; spaces and tabs only separate tokens. Single-byte tokens are upper-cased, and
 * multi-byte ones are swapped for a mapped form through CharTableUtil's paired byte tables when
 * found there. Each token is then checked against the three-byte lists or the sorted string table
 * and kept only if absent. The scan state lives in static fields that each call resets.
 */
package app.lookup;

import static com.bumptech.glide.d_2.k;

import com.bumptech.glide.e_2;
import app.io.Utf8Lengths;
import java.io.UnsupportedEncodingException;

public abstract class Tokenizer {
    /**
     * Bytes of the string being split, replaced at the start of each tokenize call.
     */
    public static byte[] input;
    public static int inputLength;
    /**
     * Three-byte groups, read until a group whose first byte is zero; a token whose first three
     * bytes match a group is dropped at once.
     */
    public static final byte[] multiByteA = {};
    /**
     * Same layout as multiByteA; a match here also drops the token, through allZeros and the check
     * before storing.
     */
    public static final byte[] multiByteB = {};
    /**
     * Stop list for single-byte tokens, searched by bisection over indices 0 to 205, so it must
     * stay sorted in String.compareTo order and hold at least 206 entries.
     */
    public static final String[] table = new String[]{
            "", k(-69, ""), k(675, ""), k(5, ""), k(18, ""), k(-70, ""), k(-3, ""), k(-36, ""), k(3, ""),
            k(805, ""), k(6, ""), k(55, ""), k(30, ""), k(6, ""), k(5, ""), k(5, ""), k(133, ""), k(5, ""),
            k(235, ""), k(2419, ""), k(37, ""), k(5, ""), k(29, ""), k(-7, ""), k(5, ""), k(477, ""), k(-19, ""), k(4, ""),
            k(-41, ""), k(3, ""), k(131, ""), k(47, ""), k(57, ""), k(3, ""), k(34, ""), k(3, ""), k(5, ""), k(3, ""),
            k(77, ""), k(79, ""), k(3, ""), k(-1, ""), k(3, ""), k(-86, ""), k(1705, ""), k(3, ""), k(3, ""), k(6, ""),
            k(26, ""), k(4, ""), k(3, ""), k(86, ""), k(65, ""), k(5, ""), k(157, ""), k(23, ""), k(-20, ""), k(3, ""),
            k(2115, ""), k(-71, ""), k(1479, ""), k(4, ""), k(5, ""), k(671, ""), k(19, ""), k(861, ""), k(-47, ""),
            k(156, ""), k(5, ""), k(4, ""), k(65, ""), k(71, ""), k(779, ""), k(559, ""), k(69, ""), k(36, ""), k(-12, ""),
            k(154, ""), k(-46, ""), k(6, ""), k(6, ""), k(5, ""), k(4, ""), k(-38, ""), k(16, ""), k(5, ""), k(561, ""),
            k(-29, ""), k(3, ""), k(-13, ""), k(861, ""), k(151, ""), k(49, ""), k(3, ""), k(-34, ""), k(6, ""), k(37, ""),
            k(193, ""), k(5, ""), k(4, ""), k(407, ""), k(-70, ""), k(17, ""), k(4, ""), k(1155, ""), k(891, ""), k(70, ""),
            k(117, ""), k(-15, ""), k(-59, ""), k(205, ""), k(-35, ""), k(5, ""), k(495, ""), k(5, ""), k(141, ""),
            k(1677, ""), k(121, ""), k(-7, ""), k(3, ""), k(4, ""), k(75, ""), k(43, ""), k(4, ""), k(259, ""), k(4, ""),
            k(255, ""), k(4, ""), k(1045, ""), k(118, ""), k(273, ""), k(59, ""), k(315, ""), k(129, ""), k(26, ""),
            k(4, ""), k(3245, ""), k(159, ""), k(123, ""), k(105, ""), k(-56, ""), k(3, ""), k(1323, ""), k(-18, ""),
            k(2565, ""), k(6, ""), k(47, ""), k(1375, ""), k(-71, ""), k(117, ""), k(157, ""), k(21, ""), k(3, ""),
            k(81, ""), k(181, ""), k(127, ""), k(323, ""), k(459, ""), k(86, ""), k(741, ""), k(3, ""), k(675, ""),
            k(-87, ""), k(47, ""), k(609, ""), k(1121, ""), k(6, ""), k(-51, ""), k(2091, ""), k(60, ""), k(6, ""),
            k(4, ""), k(6, ""), k(36, ""), k(160, ""), k(103, ""), k(6, ""), k(45, ""), k(6, ""), k(6, ""), k(323, ""),
            k(150, ""), k(79, ""), k(52, ""), k(-46, ""), k(81, ""), k(3, ""), k(1127, ""), k(6, ""), k(1015, ""),
            k(475, ""), k(3, ""), k(5, ""), k(2, ""), k(507, ""), k(3, ""), k(114, ""), k(61, ""), k(-26, ""),
            k(71, ""), k(5, ""), k(5, ""), k(43, ""), k(18, ""), k(1025, ""), k(183, "")};
    /**
     * Read position in input; it is reset to 0 per call and moved by the scan loop.
     */
    public static int cursor;

    /**
     * Returns the kept tokens in input order, or null when the string is null or empty or no token
     * is kept; the scan works on the static fields, so only one call may run at a time.
     */
    public static String[] tokenize(String string) {
        if (string == null || string.compareTo("") == 0)
            return null;
        try {
            input = string.getBytes(e_2.c(5, ""));
        } catch (UnsupportedEncodingException ignored) {
        }
        cursor = 0;
        inputLength = input.length;
        // The byte count is an upper bound, since each token spans at least one byte; for example,
        // "a b" has 3 bytes and yields at most 2 tokens.
        String[] result = new String[input.length];
        int resultCount = 0;
        nextToken:
        while (true) {
            byte[] token;
            String str;
            int utf8Length;
            int n;
            // spaces and tabs only separate tokens
            if (cursor >= inputLength || (input[cursor] != 32 && input[cursor] != 9)) {
                // A null token marks the end of input and leads to the return below.
                if (cursor >= inputLength) {
                    token = null;
                } else {
                    // A clear high bit means a single-byte character, and the run goes on until a
                    // space, a tab or a byte with the high bit set, so a letter run followed by a
                    // multi-byte character yields two tokens.
                    if ((input[cursor] & 0x80) == 0) {
                        int start = cursor;
                        ++cursor;
                        while (cursor < inputLength) {
                            if ((input[cursor] & 0x80) != 0 || input[cursor] == 32 || input[cursor] == 9)
                                break;
                            ++cursor;
                        }
                        token = new byte[cursor - start];
                        n = 0;
                        while (n < token.length) {
                            token[n] = input[start + n];
                            ++n;
                        }
                    } else {
                        // a multi-byte character is a token of its own
                        utf8Length = Utf8Lengths.sequenceLength(input[cursor]);
                        // Utf8Lengths gives the sequence length from the lead byte, so the whole
                        // character is copied and cursor ends on the next one.
                        token = new byte[utf8Length];
                        n = 0;
                        while (n < utf8Length) {
                            token[n] = input[cursor];
                            ++cursor;
                            ++n;
                        }
                    }
                }
                // At the end of input, the filled prefix is copied into an exact-size array; when
                // no token was kept the result is null rather than an empty array.
                if (token == null) {
                    if (resultCount == 0) {
                        return null;
                    }
                    String[] trimmedResult = new String[resultCount];
                    n = 0;
                    while (n < resultCount) {
                        trimmedResult[n] = result[n];
                        ++n;
                    }
                    return trimmedResult;
                }
                // Stays true unless a stop-list match clears it; the token is stored only while it
                // is still true.
                boolean allZeros = true;
                try {
                    str = new String(token, e_2.c(148, ""));
                } catch (UnsupportedEncodingException e) {
                    str = null;
                }
                // Single-byte tokens are upper-cased so the table lookup ignores case, while
                // multi-byte tokens go through the character mapping instead.
                if ((token[0] & 0x80) == 0) {
                    str = str.toUpperCase();
                } else {
                    byte[] binaryToken = null;
                    try {
                        binaryToken = str.getBytes(k(-5, ""));
                    } catch (UnsupportedEncodingException ignored) {
                    }
                    // binary search for the character, then replace it by its mapped form
                    int n2 = -1;
                    search:
                    if (CharTableUtil.compareBytes(binaryToken, CharTableUtil.leadingCharBytes[0]) >= 0 &&
                            CharTableUtil.compareBytes(binaryToken, CharTableUtil.leadingCharBytes[181]) <= 0) {
                        n2 = 181;
                        int n3 = 90;
                        int n4 = 0;
                        // The match, if any, stays between n4 and n2, and the loop stops once they
                        // are adjacent, so both ends are checked after it.
                        while (n4 < n2 - 1) {
                            n = CharTableUtil.compareBytes(binaryToken, CharTableUtil.leadingCharBytes[n3]);
                            if (n == 0) {
                                n2 = n3;
                                break search;
                            }
                            if (n < 0) {
                                n2 = n3;
                            } else {
                                n4 = n3;
                            }
                            n3 = (n2 + n4) / 2;
                        }
                        // For example, a token equal to entry 181 pushes n4 up to 180 with n2 at
                        // 181; entry 180 does not match and entry 181 does, so n2 stays 181, and a
                        // match at neither end gives -1.
                        if (CharTableUtil.compareBytes(binaryToken, CharTableUtil.leadingCharBytes[n4]) == 0) {
                            n2 = n4;
                        } else if (CharTableUtil.compareBytes(binaryToken, CharTableUtil.leadingCharBytes[n2]) != 0) {
                            n2 = -1;
                        }
                    }
                    if (n2 >= 0) {
                        try {
                            // The same index into trailingCharBytes gives the replacement; with no
                            // match, str keeps the decoded token.
                            str = new String(CharTableUtil.trailingCharBytes[n2], e_2.c(207, ""));
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }
                }
                // The possibly mapped token is encoded again, because its first byte decides which
                // stop list applies.
                byte[] stringByte = null;
                try {
                    stringByte = str.getBytes(e_2.c(169, ""));
                } catch (UnsupportedEncodingException ignored) {
                }
                // tokens found in the lookup tables are skipped
                if ((stringByte[0] & 0x80) != 0) {
                    n = 0;
                    // Only the first three bytes of the token are compared with each group.
                    while (multiByteA[n] != 0) {
                        if (stringByte[0] == multiByteA[n] && stringByte[1] == multiByteA[n + 1] && stringByte[2] == multiByteA[n + 2]) {
                            continue nextToken;
                        }
                        n += 3;
                    }
                    n = 0;
                    while (multiByteB[n] != 0) {
                        if (stringByte[0] == multiByteB[n] && stringByte[1] == multiByteB[n + 1] &&
                                stringByte[2] == multiByteB[n + 2]) {
                            allZeros = false;
                            break;
                        }
                        n += 3;
                    }
                } else {
                    n = -1;
                    // This is the same bisection as above, run on the upper-cased token; a token
                    // below table[0] or above table[205] skips it and keeps n at -1.
                    if (table != null && str.compareTo(table[0]) >= 0 && str.compareTo(table[205]) <= 0) {
                        n = 205;
                        int n5 = 102;
                        int n6 = 0;
                        do {
                            // The search stops when n6 and n are adjacent; each step keeps any
                            // match between them.
                            if (n6 >= n - 1) break;
                            utf8Length = str.compareTo(table[n5]);
                            if (utf8Length == 0) {
                                n = n5;
                                break;
                            }
                            if (utf8Length < 0) {
                                n = n5;
                            } else {
                                n6 = n5;
                            }
                            n5 = (n + n6) / 2;
                        } while (true);
                        // Both remaining ends are checked, since the loop can exit before
                        // comparing them; a match at neither end means the token is not in the
                        // table.
                        if (str.compareTo(table[n6]) == 0) {
                            n = n6;
                        } else if (str.compareTo(table[n]) != 0) {
                            n = -1;
                        }
                    }
                    if (n >= 0) {
                        allZeros = false;
                    }
                }
                // Dropped tokens go back to the loop top without being stored; this plain continue
                // resumes the same loop as continue nextToken.
                if (!allZeros) continue;
                result[resultCount] = str;
                ++resultCount;
                continue;
            }
            // This is reached only on a space or tab, which is stepped over without making a
            // token.
            ++cursor;
        }
    }
}
