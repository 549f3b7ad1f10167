package unnamed;

public class ImageSource implements ImageSpec {

    private final int mode;
    private final String uri;

    public static ImageSource create(String path, boolean fromAssets) {
        String uri = fromAssets ? "assets://" + path : "file://" + path;
        return new ImageSource(0, uri);
    }

    private ImageSource(int mode, String uri) {
        this.mode = mode;
        this.uri = uri;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public String getUri() {
        return this.uri;
    }

    @Override
    public boolean isActive() {
        return this.mode > 0;
    }
}
