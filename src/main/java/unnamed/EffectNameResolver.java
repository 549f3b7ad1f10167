package unnamed;

/**
 * Name of an effect for analytics and the result screen: its title, or null without an effect.
 */
public class EffectNameResolver {
    public static String getName(EffectConfig config) {
        return config != null ? config.getTitle() : null;
    }
}
