// Stand-in for the obfuscated barcode-library class decoder.CharTable (internal, not in the tree): turns the digits
// and characters of one separator-ended run, as app.ui.PocBridgeManager.decodeText gets them, into GS1 element
// strings written "(AI)data". Each application identifier (AI) has a fixed data length, or a maximum one for
// fields that end at a separator.
package decoder;

import com.google.zxing.NotFoundException;

public class CharTable {
    /**
     * Entries "prefix aiLength dataLength kind": a run starting with prefix has an AI of aiLength digits (a shorter
     * prefix covers a family, e.g. "31" for 3100..3169 weights), followed by dataLength characters when kind is F,
     * or up to dataLength when kind is V.
     */
    private static final String[] RULES = {
            "00 2 18 F", "01 2 14 F", "02 2 14 F", "10 2 20 V", "11 2 6 F", "12 2 6 F", "13 2 6 F", "15 2 6 F",
            "16 2 6 F", "17 2 6 F", "20 2 2 F", "21 2 20 V", "22 2 29 V", "30 2 8 V", "37 2 8 V", "9 2 30 V",
            "240 3 30 V", "241 3 30 V", "242 3 6 V", "250 3 30 V", "251 3 30 V", "253 3 30 V", "254 3 20 V",
            "400 3 30 V", "401 3 30 V", "402 3 17 F", "403 3 30 V", "41 3 13 F", "420 3 20 V", "421 3 12 V",
            "422 3 3 F", "423 3 15 V", "424 3 3 F", "425 3 3 F", "426 3 3 F",
            "31 4 6 F", "32 4 6 F", "33 4 6 F", "34 4 6 F", "35 4 6 F", "36 4 6 F", "390 4 15 V", "391 4 18 V",
            "392 4 15 V", "393 4 18 V", "703 4 30 V", "7001 4 13 F", "7002 4 30 V", "7003 4 10 F",
            "8001 4 14 F", "8002 4 20 V", "8003 4 30 V", "8004 4 30 V", "8005 4 6 F", "8006 4 18 F",
            "8007 4 30 V", "8008 4 12 V", "8018 4 18 F", "8020 4 25 V", "8100 4 6 F", "8101 4 10 F",
            "8102 4 2 F", "8110 4 70 V", "8200 4 70 V"};

    /**
     * Returns the element strings of raw, null for an empty run. Throws NotFoundException when raw starts with no
     * known AI or a fixed-length field is cut short.
     */
    public static String lookup(String raw) throws NotFoundException {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (pos < raw.length()) {
            String[] rule = find(raw, pos);
            if (rule == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            int aiLength = Integer.parseInt(rule[1]);
            int dataLength = Integer.parseInt(rule[2]);
            int dataStart = pos + aiLength;
            int dataEnd = dataStart + dataLength;
            if (dataEnd > raw.length()) {
                if ("F".equals(rule[3])) {
                    throw NotFoundException.getNotFoundInstance();
                }
                dataEnd = raw.length();
            }
            out.append('(').append(raw, pos, dataStart).append(')').append(raw, dataStart, dataEnd);
            pos = dataEnd;
        }
        return out.toString();
    }

    private static String[] find(String raw, int pos) {
        for (String entry : RULES) {
            String[] rule = entry.split(" ");
            if (raw.startsWith(rule[0], pos) && pos + Integer.parseInt(rule[1]) <= raw.length()) {
                return rule;
            }
        }
        return null;
    }
}
