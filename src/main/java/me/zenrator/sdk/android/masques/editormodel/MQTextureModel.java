/*
 * Texture child carrying raw bytes with their source path, hash and file name. setData keeps the
 * array reference itself, so later changes to the caller's array show through getData.
 */
package me.zenrator.sdk.android.masques.editormodel;

/**
 * Model item for textures child
 */
public class MQTextureModel extends MQTextureModelBase {
	private byte[] data;
	private String sourcePath;
	private String hash;
	private String fileName;
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public String getSourcePath() {
		return sourcePath;
	}
	
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	
	public String getHash() {
		return hash;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
