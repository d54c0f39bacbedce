/*
 * Converts one hexadecimal character to its value and reports the character and its position when
 * it is not a hex digit. Loading the class also triggers the charset setup in Charsets.
 */
package app.codec;

import com.bumptech.glide.e_2;

import java.nio.charset.Charset;

import app.charset.Charsets;
import app.charset.InvalidHexException;
import util.Strings;

public abstract class HexUtil {
    public static final int ZERO;

    static {
        ZERO = 0;
        // reading the field makes Charsets initialize
        Charset charset = Charsets.charset;
    }

    /**
     * 尝试将处定index位置的字符,解析为Hex.
     *
     * @param value hex的字符value
     * @param index hex位置，仅用作异常消息
     * @return 整数值
     * @throws InvalidHexException 如果value不是有效的hex格式
     */
    public static int parseHexDigit(char value, int index) throws InvalidHexException {
        // Character.digit with radix 16 gives 0 to 15 for 0-9, a-f and A-F, so 'b' yields 11. It
        // gives -1 for anything else, such as 'g', and that leads to the exception.
        int result= Character.digit(value,16);
        if(result==-1)
            throw new InvalidHexException(
                    Strings.buildMessage(91, "",
                            new StringBuilder()
                            .append(e_2.c(93, ""))
                            .append(value),
                    index)
            );
        else
            return result;
    }
}
