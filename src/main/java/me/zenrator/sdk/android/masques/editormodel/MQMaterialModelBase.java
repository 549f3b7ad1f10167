/*
 * Settings shared by every material kind: a float transparency and three booleans for depth
 * reading, depth writing and double-sided drawing. Until set, transparency is 0 and the flags are
 * false. RootDataModel.getMaterial returns this type, so these settings are reachable whatever
 * subclass a material is.
 */
package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for base class for material
 */
public class MQMaterialModelBase extends MQDataModel {
	private float transparency;
	private boolean readDepth;
	private boolean writeDepth;
	private boolean doubleSided;
	
	public float getTransparency() {
		return transparency;
	}
	
	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}
	
	public boolean getReadDepth() {
		return readDepth;
	}
	
	public void setReadDepth(boolean readDepth) {
		this.readDepth = readDepth;
	}
	
	public boolean getWriteDepth() {
		return writeDepth;
	}
	
	public void setWriteDepth(boolean writeDepth) {
		this.writeDepth = writeDepth;
	}
	
	public boolean getDoubleSided() {
		return doubleSided;
	}
	
	public void setDoubleSided(boolean doubleSided) {
		this.doubleSided = doubleSided;
	}
	
}
