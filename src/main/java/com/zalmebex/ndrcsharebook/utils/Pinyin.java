package com.zalmebex.ndrcsharebook.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母: the first-level GB2312 characters are ordered by pinyin, so the position of a
 * character's code among the first codes of each initial gives its initial.
 */
public class Pinyin {

    /** First area-position code (区位码) of each initial, and the end of the first level. */
    private static final int[] STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    private static final Charset GB2312 = Charset.forName("GB2312");

    private Pinyin() {
    }

    /**
     * The pinyin initial (lower case) of each Chinese character of the text; other characters,
     * and characters outside the first level, stay as they are.
     */
    public static String cn2py(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(initial(c));
        }
        return out.toString();
    }

    private static char initial(char c) {
        if (c < 0x80) return c;
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) return c;
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= STARTS[i] && code < STARTS[i + 1]) return LETTERS[i];
        }
        return c;
    }
}
