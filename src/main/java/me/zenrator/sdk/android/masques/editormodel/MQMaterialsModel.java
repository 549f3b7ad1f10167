package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for materials child
 */
public class MQMaterialsModel extends MQDataModel {
	
}
