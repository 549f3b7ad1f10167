/*
 * Keeps one script runtime in a field; it is null until setScene runs.
 */
package unnamed;

public class SceneHolder implements SceneProvider {
	private ScriptRuntime scene;
	
	@Override
	public ScriptRuntime getScene() {
		return scene;
	}
	
	@Override
	public void setScene(ScriptRuntime scene) {
		this.scene = scene;
	}
}
