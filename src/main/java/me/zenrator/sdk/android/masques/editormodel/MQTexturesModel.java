package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for textures child
 */
public class MQTexturesModel extends MQDataModel {
	
}
