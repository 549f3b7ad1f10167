package me.zenrator.sdk.android.masques.editormodel;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;

/**
 * Model item for uv child
 */
public class MQUvModel extends MQDataModel {
	
}
