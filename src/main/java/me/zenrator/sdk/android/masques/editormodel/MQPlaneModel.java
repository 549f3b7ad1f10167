/*
 * Plane child with a texture size, horizontal and vertical alignment and spacing, and a material
 * name. Values are stored as given with no range checks; numbers default to 0 and the name to
 * null.
 */
package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for plane child
 */
public class MQPlaneModel extends MQDataModel {
	private float textureWidth;
	private float textureHeight;
	/**
	 * Alignments are plain ints; no values are defined or checked here.
	 */
	private int horizontalAlignment;
	private int verticalAlignment;
	private float horizontalSpacing;
	private float verticalSpacing;
	/**
	 * Key for getRoot().getMaterial(...). getRoot() returns null until setRoot is called, so the
	 * lookup needs the root set first.
	 */
	private String materialName;
	
	public float getTextureWidth() {
		return textureWidth;
	}
	
	public void setTextureWidth(float textureWidth) {
		this.textureWidth = textureWidth;
	}
	
	public float getTextureHeight() {
		return textureHeight;
	}
	
	public void setTextureHeight(float textureHeight) {
		this.textureHeight = textureHeight;
	}
	
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}
	
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	
	public int getVerticalAlignment() {
		return verticalAlignment;
	}
	
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
	
	public float getHorizontalSpacing() {
		return horizontalSpacing;
	}
	
	public void setHorizontalSpacing(float horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}
	
	public float getVerticalSpacing() {
		return verticalSpacing;
	}
	
	public void setVerticalSpacing(float verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}
	
	public String getMaterialName() {
		return materialName;
	}
	
	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
	
}
