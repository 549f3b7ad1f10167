package me.zenrator.sdk.android.masques.editormodel;

/**
 * Model item for highPolyFaces child
 */
public class MQHighPolyFaceModel extends MQFaceModelBase {
	
}
