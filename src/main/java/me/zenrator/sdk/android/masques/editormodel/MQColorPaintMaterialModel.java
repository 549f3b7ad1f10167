/*
 * Material child that adds a paint brightness, a background influence and a diffuse texture name
 * to the shared material settings. The floats default to 0 and the name to null. The name is a key
 * that getRoot().getTexture(...) looks up, which gives null when no indexed texture has it.
 */
package me.zenrator.sdk.android.masques.editormodel;

/**
 * Model item for material child
 */
public class MQColorPaintMaterialModel extends MQMaterialModelBase {
	private float paintBrightness;
	private float backgroundInfluence;
	private String diffuseTextureName;
	
	public float getPaintBrightness() {
		return paintBrightness;
	}
	
	public void setPaintBrightness(float paintBrightness) {
		this.paintBrightness = paintBrightness;
	}
	
	public float getBackgroundInfluence() {
		return backgroundInfluence;
	}
	
	public void setBackgroundInfluence(float backgroundInfluence) {
		this.backgroundInfluence = backgroundInfluence;
	}
	
	public String getDiffuseTextureName() {
		return diffuseTextureName;
	}
	
	public void setDiffuseTextureName(String diffuseTextureName) {
		this.diffuseTextureName = diffuseTextureName;
	}
	
}
