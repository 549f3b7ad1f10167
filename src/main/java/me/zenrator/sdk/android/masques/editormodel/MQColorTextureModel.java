/*
 * Texture child that carries one int color instead of image data, stored and returned as given.
 */
package me.zenrator.sdk.android.masques.editormodel;

/**
 * Model item for textures child
 */
public class MQColorTextureModel extends MQTextureModelBase {
	private int color;
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
}
