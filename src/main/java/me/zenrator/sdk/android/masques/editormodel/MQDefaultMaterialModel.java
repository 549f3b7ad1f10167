/*
 * Material child naming three textures, diffuse, normal and specular, on top of the shared
 * material settings. Each name is a plain key for getRoot().getTexture(...), which returns null
 * when the name is unset or no textures child with that name was indexed.
 */
package me.zenrator.sdk.android.masques.editormodel;

/**
 * Model item for material child
 */
public class MQDefaultMaterialModel extends MQMaterialModelBase {
	private String diffuseTextureName;
	private String normalTextureName;
	private String specularTextureName;
	
	public String getDiffuseTextureName() {
		return diffuseTextureName;
	}
	
	public void setDiffuseTextureName(String diffuseTextureName) {
		this.diffuseTextureName = diffuseTextureName;
	}
	
	public String getNormalTextureName() {
		return normalTextureName;
	}
	
	public void setNormalTextureName(String normalTextureName) {
		this.normalTextureName = normalTextureName;
	}
	
	public String getSpecularTextureName() {
		return specularTextureName;
	}
	
	public void setSpecularTextureName(String specularTextureName) {
		this.specularTextureName = specularTextureName;
	}
	
}
