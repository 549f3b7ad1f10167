/*
 * Reads landmark indices from animation names that start with follow or stick.
 */
package unnamed;

public class TrackingTokens {

    public static boolean isFollowToken(String animationName) {

        // Matches only the exact name, unlike hasFollowPrefix.
        return "follow".equals(animationName);
    }

    public static boolean hasFollowPrefix(String animationName) {

        return (animationName != null) && animationName.startsWith("follow");
    }

    public static boolean hasStickPrefix(String animationName) {

        return (animationName != null) && animationName.startsWith("stick");
    }

    public static int parseFollowIndex(String animationName) {

        int landmark = 0;

        if(hasFollowPrefix(animationName)) {

            try {

                String indexString = animationName.substring("follow".length());
                // follow12 gives 12 and follow-3 gives -3. A bare follow, followx, a number too
                // large for int or a null name all give 0.
                return Integer.parseInt(indexString);

            } catch (NumberFormatException ignore) { }
        }

        return landmark;
    }

    public static int parseStickIndex(String animationName) {

        int landmark = 0;

        if(hasStickPrefix(animationName)) {
            try {

                String indexString = animationName.substring("stick".length());
                // Same rule for stick: stick7 gives 7, and a bare stick gives 0.
                return Integer.parseInt(indexString);

            } catch (NumberFormatException ignore) { }
        }

        return landmark;
    }
}
