package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for scene child
 */
public class MQSceneModel extends MQDataModel {
	
}
