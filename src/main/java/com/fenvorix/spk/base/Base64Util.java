/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/' and '=' padding) into bytes, returning
 * null instead of throwing when the input is malformed. A static block fills decodeTable, which
 * decode and isBase64Char read, and fills encodeTable with the reverse mapping from 6-bit value to
 * character. decode first squeezes whitespace out with stripWhitespace, then decodes every full
 * four-character group except the last. It decodes that last group separately because it may carry
 * padding.
 */
package com.fenvorix.spk.base;

/**
 * Base64 解码
 */

public final class Base64Util {

    /**
     * Indexed by character code; entries stay -1 (0xFF) for characters outside the alphabet,
     * including '=' and whitespace.
     */
    public static final byte[] decodeTable = new byte[128];
    public static final char[] encodeTable = new char[64];

    static {
        int i, j;
        for (i = 0; i < 128; i++) {
            decodeTable[i] = (byte) 0xFF;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }

        char[] ibuf = s.toCharArray();
        // Whitespace is removed in place, so the count of meaningful characters can be smaller
        // than ibuf.length.
        int ibufcount = stripWhitespace(ibuf);

        // After whitespace is removed the length must be a multiple of four, so "abc" gives null.
        if (ibufcount % 4 != 0) {
            return null;
        }

        // allocate the output buffer
        int obufcount = (ibufcount / 4) * 3;
        if (obufcount == 0) {
            return new byte[0];
        }

        byte[] obuf = new byte[obufcount];
        int ipos = 0;
        int opos = 0;
        // Handles every group except the last; with exactly four characters the loop does not run.
        for (int i = 0; i < (ibufcount / 4) - 1; i++) {
            char c0 = ibuf[ipos++];
            char c1 = ibuf[ipos++];
            char c2 = ibuf[ipos++];
            char c3 = ibuf[ipos++];

            if (isBase64Char(c0) == false
                    || isBase64Char(c1) == false
                    || isBase64Char(c2) == false
                    || isBase64Char(c3) == false) {
                return null;
            }

            byte b0 = decodeTable[(int) c0];
            byte b1 = decodeTable[(int) c1];
            byte b2 = decodeTable[(int) c2];
            byte b3 = decodeTable[(int) c3];

            // Four 6-bit values make three bytes: b0's 6 bits plus b1's top 2, then b1's low 4
            // plus b2's top 4, then b2's low 2 plus all of b3.
            obuf[opos++] = (byte) (((b0 << 2) & 0xFC) | ((b1 >> 4) & 0x03));
            obuf[opos++] = (byte) (((b1 << 4) & 0xF0) | ((b2 >> 2) & 0x0F));
            obuf[opos++] = (byte) (((b2 << 6) & 0xC0) | b3);
        }
        char c0 = ibuf[ipos++];
        char c1 = ibuf[ipos++];
        if (isBase64Char(c0) == false || isBase64Char(c1) == false) {
            return null;
        }

        byte b0 = decodeTable[(int) c0];
        byte b1 = decodeTable[(int) c1];
        char c2 = ibuf[ipos++];
        char c3 = ibuf[ipos++];

        if (isBase64Char(c2) && isBase64Char(c3)) {
            byte b2 = decodeTable[(int) c2];
            byte b3 = decodeTable[(int) c3];
            obuf[opos++] = (byte) (((b0 << 2) & 0xFC) | ((b1 >> 4) & 0x03));

            obuf[opos++] = (byte) (((b1 << 4) & 0xF0) | ((b2 >> 2) & 0x0F));

            obuf[opos++] = (byte) (((b2 << 6) & 0xC0) | b3);
        } else if (isPadding(c2) && isPadding(c3)) {
            // With "==" the group carries one byte, built from b0 and b1's top 2 bits; b1's low 4
            // bits must be zero or the input is rejected. Eight characters ending in "==" give 4
            // bytes.
            if ((b1 & 0x0F) != 0) {
                return null;
            }
            byte[] tmp = new byte[opos + 1];
            System.arraycopy(obuf, 0, tmp, 0, opos);
            tmp[opos++] = (byte) (((b0 << 2) & 0xFC) | ((b1 >> 4) & 0x03));
            return tmp;
        } else if (isPadding(c3) && isBase64Char(c2)) {
            byte b2 = decodeTable[(int) c2];
            // With one '=' the group carries two bytes, and b2's low 2 bits must be zero.
            if ((b2 & 0x03) != 0) {
                return null;
            }
            byte[] tmp = new byte[opos + 2];
            System.arraycopy(obuf, 0, tmp, 0, opos);
            tmp[opos++] = (byte) (((b0 << 2) & 0xFC) | ((b1 >> 4) & 0x03));
            tmp[opos++] = (byte) (((b1 << 4) & 0xF0) | ((b2 >> 2) & 0x0F));
            return tmp;
        } else {
            // Any other mix, such as '=' followed by a data character, is rejected.
            return null;
        }

        return obuf;
    }


    public static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    public static boolean isPadding(char c) {
        return (c == '=');
    }

    public static boolean isBase64Char(char c) {
        // The c < 128 check keeps the table index in range; -1 in the table marks rejected
        // characters.
        return (c < 128 && decodeTable[c] != -1);
    }

    /**
     * Moves each non-whitespace character to the front of the array, overwriting it, and returns
     * how many were kept; a null array counts as zero.
     */
    public static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }
}
