/*
 * Get and set access to the current script runtime of an effect.
 */
package unnamed;

public interface SceneProvider {
	ScriptRuntime getScene();
	
	void setScene(ScriptRuntime scene);
}
