/*
 * Face child that adds two float heights, defaulting to 0, and a uv name to the indices type and
 * material name of the face base. The uv name is stored as given.
 */
package me.zenrator.sdk.android.masques.editormodel;

/**
 * Model item for lowPolyFaces child
 */
public class MQLowPolyFaceModel extends MQFaceModelBase {
	private float beardHeight;
	private float foreheadHeight;
	private String uvName;
	
	public float getBeardHeight() {
		return beardHeight;
	}
	
	public void setBeardHeight(float beardHeight) {
		this.beardHeight = beardHeight;
	}
	
	public float getForeheadHeight() {
		return foreheadHeight;
	}
	
	public void setForeheadHeight(float foreheadHeight) {
		this.foreheadHeight = foreheadHeight;
	}
	
	public String getUvName() {
		return uvName;
	}
	
	public void setUvName(String uvName) {
		this.uvName = uvName;
	}
	
}
