/*
 * Holds an effect's metadata read from JSON: a title, a preview and an integer version, which is 0
 * when the key is missing. Unknown keys are ignored, and the strings stay null when absent.
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata {

    private String title;
    private String preview;
    private int version;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String aTitle) {

        this.title = aTitle;
    }

    public String getPreview() {
        return this.preview;
    }

    public void setPreview(String aPreview) {
        this.preview = aPreview;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int aVersion) {
        this.version = aVersion;
    }
}
