package unnamed;

/**
 * Parses numbers straight from a char range of the mesh text, without building strings.
 */
public class FloatParser {

    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * Reads [sign] digits [. digits] [e|E [sign] digits] from chars[from, to). Fraction digits past
     * the first {@code precision} are read but ignored.
     */
    public static float parseFloat(char[] chars, int from, int to, int precision) throws ParseException {
        int i = from;
        boolean negative = i < to && chars[i] == '-';
        if (i < to && (chars[i] == '-' || chars[i] == '+')) i++;
        long mantissa = 0;
        int scale = 0;
        int digits = 0;
        for (; i < to && chars[i] >= '0' && chars[i] <= '9'; i++, digits++) {
            mantissa = mantissa * 10 + (chars[i] - '0');
        }
        if (i < to && chars[i] == '.') {
            for (i++; i < to && chars[i] >= '0' && chars[i] <= '9'; i++, digits++) {
                if (scale < precision) {
                    mantissa = mantissa * 10 + (chars[i] - '0');
                    scale++;
                }
            }
        }
        if (digits == 0) throw new ParseException("no digits");
        int exponent = 0;
        if (i < to && (chars[i] == 'e' || chars[i] == 'E')) {
            exponent = parseShort(chars, i + 1, to);
            i = to;
        }
        if (i != to) throw new ParseException("unexpected character '" + chars[i] + "'");
        double value = mantissa * Math.pow(10, exponent - scale);
        return (float) (negative ? -value : value);
    }

    /**
     * Reads [sign] digits from chars[from, to).
     */
    public static short parseShort(char[] chars, int from, int to) throws ParseException {
        int i = from;
        boolean negative = i < to && chars[i] == '-';
        if (i < to && (chars[i] == '-' || chars[i] == '+')) i++;
        if (i == to) throw new ParseException("no digits");
        int value = 0;
        for (; i < to; i++) {
            if (chars[i] < '0' || chars[i] > '9') throw new ParseException("unexpected character '" + chars[i] + "'");
            value = value * 10 + (chars[i] - '0');
        }
        return (short) (negative ? -value : value);
    }
}
