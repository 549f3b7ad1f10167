package me.zenrator.sdk.android.masques.editormodel.base;

import me.zenrator.sdk.android.masques.editormodel.MQMaterialModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQTextureModelBase;

/**
 * Name lookups shared across a document. The implementation shown returns null for an unknown
 * name.
 */
public interface RootDataModel {

	/**
	 * @param name  material name
	 * @return the material with that name
	 */
	public MQMaterialModelBase getMaterial(String name);

	/**
	 * @param name  texture name
	 * @return the texture with that name
	 */
	public MQTextureModelBase getTexture(String name);
	
}
