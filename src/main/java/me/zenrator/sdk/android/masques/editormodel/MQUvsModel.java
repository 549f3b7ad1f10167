package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for uvs child
 */
public class MQUvsModel extends MQDataModel {
	
}
