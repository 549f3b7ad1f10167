/*
 * Describes one image entry of an effect as read from JSON: a name, a path, and wrap and filter
 * modes kept as raw strings with no checking of their values. The keys read are "name", "path",
 * "wrapMode" and "filterMode"; others are ignored.
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {

    private String name;
    private String path;
    private String wrapMode;
    private String filterMode;

    public String getName() {
        return this.name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String aPath) {
        this.path = aPath;
    }

    public String getWrapMode() {
        return this.wrapMode;
    }

    public void setWrapMode(String aWrapMode) {
        this.wrapMode = aWrapMode;
    }

    public String getFilterMode() {
        return this.filterMode;
    }

    public void setFilterMode(String aFilterMode) {
        this.filterMode = aFilterMode;
    }

	@Override
	public String toString() {
		return "Image{" +
				"mName='" + name + '\'' +
				", mPath='" + path + '\'' +
				", mWrapMode='" + wrapMode + '\'' +
				", mFilterMode='" + filterMode + '\'' +
				'}';
	}
}
