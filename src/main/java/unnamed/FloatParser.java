package unnamed;

/**
 * Parses the numbers of a char range of the mesh text.
 */
public class FloatParser {

    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    // The precision is that of Float.parseFloat.
    public static float parseFloat(char[] chars, int from, int to, int precision) throws ParseException {
        try {
            return Float.parseFloat(new String(chars, from, to - from));
        } catch (NumberFormatException e) {
            throw new ParseException(e.getMessage());
        }
    }

    // Indices up to 65535 keep their low 16 bits.
    public static short parseShort(char[] chars, int from, int to) throws ParseException {
        try {
            return (short) Integer.parseInt(new String(chars, from, to - from));
        } catch (NumberFormatException e) {
            throw new ParseException(e.getMessage());
        }
    }
}
