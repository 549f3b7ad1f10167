/*
 * Base node of the editor tree: a name, an ordered list of children and a reference to the root
 * that resolves material and texture names.
 */
package me.zenrator.sdk.android.masques.editormodel.base;

import java.util.ArrayList;
import java.util.List;

public class MQDataModel {
	private String name;

	private List<MQDataModel> children = new ArrayList<MQDataModel>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so changes made through it alter this node's children.
	 */
	public List<MQDataModel> getChildren() {
		return children;
	}

	public void addChild(MQDataModel dataModel) {
		children.add(dataModel);
	}

	/**
	 * Null until setRoot is called; MQDocumentModel overrides this to return itself.
	 */
	public RootDataModel getRoot() {
		return root;
	}

	public void setRoot(RootDataModel root) {
		this.root = root;
	}

	private RootDataModel root;
}
