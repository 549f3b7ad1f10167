/*
 * Base for face children, holding an indices type string kept as given and a material name that
 * getRoot().getMaterial(...) resolves, which is null when unset or not indexed.
 */
package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for base class for faces
 */
public class MQFaceModelBase extends MQDataModel {
	private String indicesType;
	private String materialName;
	
	public String getIndicesType() {
		return indicesType;
	}
	
	public void setIndicesType(String indicesType) {
		this.indicesType = indicesType;
	}
	
	public String getMaterialName() {
		return materialName;
	}
	
	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
	
}
