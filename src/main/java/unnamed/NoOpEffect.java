/*
 * Effect whose start and apply do nothing; FadeEffect builds on it.
 */
package unnamed;

public class NoOpEffect extends RendererEffect {

    public NoOpEffect(BaseRenderer target, String name) {
        super(target, name);
    }

    public void start() { }

    @Override
    public void apply(long timestamp, FaceResult face) { }
}
