package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Effect description read with Jackson from scene.json. The setter names are the JSON keys, and
 * unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Effect {

    private int format;
    private String name;
    private Metadata metadata;
    private List<Uv> uvs;
    private List<Offsets> offsets;
    private List<Image> images;
    private List<Script> scripts;
    /**
     * Object and list fields stay null when their keys are absent from the input.
     */
    private Scene scene;

    /**
     * An absent count reads as 0, which the loaders treat as "keep the default".
     */
    private int minFacesSupport;
    private int maxFacesSupport;
    private String infoMessageType;

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public List<Uv> getUvs() {
        return uvs;
    }

    public void setUvs(List<Uv> uvs) {
        this.uvs = uvs;
    }

    public List<Offsets> getOffsets() {
        return offsets;
    }

    public void setOffsets(List<Offsets> offsets) {
        this.offsets = offsets;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<Script> getScripts() {
        return scripts;
    }

    public void setScripts(List<Script> scripts) {
        this.scripts = scripts;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public int getMin_faces_support() {
        return minFacesSupport;
    }

    public void setMin_faces_support(int minFacesSupport) {
        this.minFacesSupport = minFacesSupport;
    }

    public int getMax_faces_support() {
        return maxFacesSupport;
    }

    public void setMax_faces_support(int maxFacesSupport) {
        this.maxFacesSupport = maxFacesSupport;
    }

    public String getInfo_message_type() {
        return infoMessageType;
    }

    public void setInfo_message_type(String infoMessageType) {
        this.infoMessageType = infoMessageType;
    }
}
