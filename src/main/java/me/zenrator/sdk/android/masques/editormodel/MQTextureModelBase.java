package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for base class for texture
 */
public class MQTextureModelBase extends MQDataModel {
	
}
