/*
 * Root of the editor tree: it answers getRoot with itself and resolves material and texture names
 * through maps it builds from its container children. Children must be added before indexChildren
 * runs; until then getScene, getMaterial and getTexture return null.
 */
package me.zenrator.sdk.android.masques.editormodel;

import java.util.HashMap;
import java.util.Map;

import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;
import me.zenrator.sdk.android.masques.editormodel.base.RootDataModel;

/**
 * Model item for document root
 */
public class MQDocumentModel extends MQDataModel implements RootDataModel {
	
	/**
	 * Indexes the materials, textures and uvs of the children by name and picks up the scene.
	 */
	public void indexChildren(){
		// Only direct children are checked, and only their own children are indexed, so deeper
		// nodes are not found by name. A child matching none of the four types is skipped.
		for (MQDataModel data : getChildren()) {
			if (data instanceof MQMaterialsModel){
				indexModels(data, materialsByName);
			} else if (data instanceof MQTexturesModel){
				indexModels(data, texturesByName);
			} else if (data instanceof MQUvsModel){
				indexModels(data, uvsByName);
			} else if (data instanceof MQSceneModel){
				// With several scene children the last one wins; with none, the earlier value
				// (null at first) stays.
				scene = (MQSceneModel)data;
			} 
		} 
	}
	
	private void indexModels(MQDataModel container, Map<String, MQDataModel> indices){
		for (MQDataModel child : container.getChildren()) {
			// HashMap put overwrites, so for duplicate names the later child wins, and a null name
			// is kept as the null key. Entries are never removed, so calling indexChildren again
			// only adds or replaces names.
			indices.put(child.getName(), child);
		}
	}
	
	private MQSceneModel scene;
	private final Map<String, MQDataModel> texturesByName  = new HashMap<String, MQDataModel>();
	private final Map<String, MQDataModel> uvsByName       = new HashMap<String, MQDataModel>();
	private final Map<String, MQDataModel> materialsByName = new HashMap<String, MQDataModel>();
	
	public MQSceneModel getScene() {
		return scene;
	}
	
	@Override
	public MQMaterialModelBase getMaterial(String name){
		// The cast throws ClassCastException if a materials container holds a child that is not a
		// material model. An unknown name gives null.
		return (MQMaterialModelBase)materialsByName.get(name);
	}
	
	@Override
	public MQTextureModelBase getTexture(String name){
		return (MQTextureModelBase)texturesByName.get(name);
	}
	
	@Override
	public RootDataModel getRoot() {
		return this;
	}
	
}
