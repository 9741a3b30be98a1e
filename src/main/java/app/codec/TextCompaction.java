/*
 * Converts bytes, digit strings and mixed text into base-900 codeword values, each appended as one
 * char to a shared StringBuilder. The three encoders work independently of one another. The two
 * lookup tables used by encodeText are built once when the class loads. encodeText returns the
 * sub-mode it ends in, so a caller can pass that mode into the next call and continue without
 * re-latching.
 */
package app.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class TextCompaction {
    public static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    public static final byte[] base900Alphabet = new byte[]{};
    /**
     * Indexed by char value and only 128 entries long. -1 marks a character that is absent from
     * the matching alphabet.
     */
    public static final byte[] base900Lookup = new byte[128];
    public static final byte[] numericAlphabet = new byte[]{};
    public static final byte[] numericLookup = new byte[128];

    static {
        Arrays.fill(base900Lookup, (byte)-1);
        int start = 0;

        int index;
        for(index = 0; index < base900Alphabet.length; ++index) {
            byte symbol = base900Alphabet[index];
            // Only positive bytes are stored because a negative byte cannot index the array. If a
            // symbol appears twice, the later index overwrites the earlier one.
            if (symbol > 0) {
                base900Lookup[symbol] = (byte)index;
            }
        }

        Arrays.fill(numericLookup, (byte)-1);

        for(index = start; index < numericAlphabet.length; ++index) {
            byte symbol = numericAlphabet[index];
            if (symbol > 0) {
                numericLookup[symbol] = (byte)index;
            }
        }

    }

    // Groups of six bytes become five base-900 codewords; leftover bytes are written one per codeword.
    public static void encodeBytes(byte[] bytes, int count, int startMode, StringBuilder out) {
        // Picks one of three leading marker chars. A single byte with startMode 0 gets the first,
        // a count divisible by 6 the second, and any other count the third.
        if (count == 1 && startMode == 0) {
            out.append('\u0391');
        } else if (count % 6 == 0) {
            out.append('\u039c');
        } else {
            out.append('\u0385');
        }

        char[] codewords = new char[5];

        int index;
        int step;
        // Six bytes at a time; count must not exceed bytes.length. With count 8, one group of six
        // is packed and the last two bytes fall through to the trailing loop.
        for(index = 0; count - index >= 6; index += 6) {
            long value = 0L;

            for(step = 0; step < 6; ++step) {
                // Six bytes fill 48 bits, which fit in a long, and 2^48 is below 900^5, so five
                // codewords always hold the value. For example, bytes 00 00 00 00 01 00 give 256,
                // emitted as 0, 0, 0, 0, 256.
                value = (value << 8) + (long)(bytes[index + step] & 255);
            }

            for(step = 0; step < 5; ++step) {
                codewords[step] = (char)(value % 900L);
                value /= 900L;
            }

            // Remainders come out least significant first, so they are written in reverse to put
            // the most significant codeword first.
            for(step = 4; step >= 0; --step) {
                out.append(codewords[step]);
            }
        }

        for(; index < count; ++index) {
            // Each leftover byte is written as its unsigned value 0..255; the & 255 keeps negative
            // bytes from producing large chars.
            out.append((char)(bytes[index] & 255));
        }

    }

    // Digits are taken in groups of up to 44, prefixed with "1" and written as base-900 codewords.
    public static void encodeNumeric(String msg, int start, int count, StringBuilder out) {
        StringBuilder codewords = new StringBuilder(count / 3 + 1);
        BigInteger base = BigInteger.valueOf(900L);
        BigInteger zero = BigInteger.valueOf(0L);

        // For example, 100 digits are processed in groups of 44, 44 and 12.
        for(int offset = 0; offset < count; offset += 44) {
            codewords.setLength(0);
            int length = Math.min(44, count - offset);
            // The leading "1" keeps leading zeros. For "007", the value 1007 yields 1 and 107,
            // since 1 * 900 + 107 = 1007. A non-digit character makes the BigInteger constructor
            // throw NumberFormatException.
            BigInteger value = new BigInteger("1" + msg.substring(start + offset, start + offset + length));

            // A do-while so that even a value below 900 produces one codeword.
            do {
                codewords.append((char)value.mod(base).intValue());
                value = value.divide(base);
            } while(!value.equals(zero));

            for(int index = codewords.length() - 1; index >= 0; --index) {
                out.append(codewords.charAt(index));
            }
        }

    }

    // Returns the sub-mode that is active after the text has been encoded.
    public static int encodeText(String msg, int start, int count, StringBuilder out, int mode) {
        StringBuilder values = new StringBuilder(count);
        int index = 0;

        while(true) {
            int position = start + index;
            // Each character must be below 128 to index the lookup tables; otherwise
            // ArrayIndexOutOfBoundsException is thrown. The character at start is encoded before
            // count is checked, so a count of 0 still encodes one character.
            int ch = msg.charAt(position);
            byte[] numericTable = numericLookup;
            byte[] base900Table = base900Lookup;
            // A mode switch re-reads the same character in the new mode.
            switch(mode) {
                // Mode 0 maps A–Z to 0..25 and a space to 26. A lowercase letter emits 27 and
                // switches to mode 1. Value 29 followed by a lookup value encodes one character
                // without leaving mode 0.
                case 0:
                    if (isUpperAlpha((char)ch)) {
                        if (ch == 32) {
                            values.append('\u001a');
                        } else {
                            values.append((char)(ch - 65));
                        }
                    } else if (isLowerAlpha((char)ch)) {
                        values.append('\u001b');
                        mode = 1;
                        continue;
                    } else if (base900Table[ch] != -1) {
                        values.append('\u001c');
                        mode = 2;
                        continue;
                    } else {
                        values.append('\u001d');
                        values.append((char)numericTable[ch]);
                    }
                    break;
                case 1:
                    if (isLowerAlpha((char)ch)) {
                        if (ch == 32) {
                            values.append('\u001a');
                        } else {
                            values.append((char)(ch - 97));
                        }
                    } else if (isUpperAlpha((char)ch)) {
                        values.append('\u001b');
                        values.append((char)(ch - 65));
                    } else if (base900Table[ch] != -1) {
                        values.append('\u001c');
                        mode = 2;
                        continue;
                    } else {
                        values.append('\u001d');
                        values.append((char)numericTable[ch]);
                    }
                    break;
                case 2:
                    byte mapped = base900Table[ch];
                    if (mapped != -1) {
                        values.append((char)mapped);
                    } else if (isUpperAlpha((char)ch)) {
                        values.append('\u001c');
                        mode = 0;
                        continue;
                    } else if (isLowerAlpha((char)ch)) {
                        values.append('\u001b');
                        mode = 1;
                        continue;
                    } else if (position + 1 < count && numericTable[msg.charAt(position + 1)] != -1) {
                        values.append('\u0019');
                        mode = 3;
                        continue;
                    } else {
                        values.append('\u001d');
                        values.append((char)numericTable[ch]);
                    }
                    break;
                // Mode 3 stays active while characters have numeric entries. The first one without
                // an entry emits 29, drops back to mode 0 and is read again there.
                default:
                    byte symbol = numericTable[ch];
                    if (symbol == -1) {
                        values.append('\u001d');
                        mode = 0;
                        continue;
                    }
                    values.append((char)symbol);
                    break;
            }

            ++index;
            if (index >= count) {
                int length = values.length();
                char last = 0;

                // Two sub-mode values are packed into one codeword.
                for(int i = 0; i < length; ++i) {
                    if (i % 2 != 0) {
                        // Pairs become first * 30 + second. For "Ab" starting in mode 0, the
                        // values are 0, 27 and 1; they pack into 27, and the odd leftover 1
                        // becomes 1 * 30 + 29 = 59. The method then returns mode 1.
                        last = (char)(values.charAt(i) + last * 30);
                        out.append(last);
                    } else {
                        last = values.charAt(i);
                    }
                }

                if (length % 2 != 0) {
                    // An odd count of values is padded with 29 as the second half of the last
                    // pair.
                    out.append((char)(last * 30 + 29));
                }

                return mode;
            }
        }
    }

    /**
     * A space counts as both lower and upper case, so in modes 0 and 1 it encodes as 26 without
     * any mode change.
     */
    public static boolean isLowerAlpha(char c) {
        boolean result;
        if (c != ' ' && (c < 'a' || c > 'z')) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public static boolean isUpperAlpha(char c) {
        boolean result;
        if (c != ' ' && (c < 'A' || c > 'Z')) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }
}
