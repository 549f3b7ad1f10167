/*
 * Builds bare SceneNodes set up with either a shader or a slot 0 texture; every other setting
 * keeps its default.
 */
package unnamed;

public class SceneFactory {

    public static SceneNode createScene(ShaderSource shader) {
        SceneNode node = new SceneNode();
        node.setShader(shader);
        return node;
    }

    public static SceneNode createScene(Texture texture) {
        SceneNode node = new SceneNode();
        node.setTexture(texture);
        return node;
    }
}
