/*
 * Holds a whole effect as Jackson parses it from JSON. It carries a format number, name and
 * metadata; lists of uv sets, offsets, images and scripts; the scene graph; and face-count limits
 * plus an info message type. Each member is a plain field with a getter and setter, and unknown
 * keys are ignored. Keys follow the setter names, so the limits and message type are read from
 * "min_faces_support", "max_faces_support" and "info_message_type".
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Effect {

    private int format;
    private String name;
    private Metadata metadata;
    /**
     * List fields stay null, not empty, when the JSON has no such key.
     */
    private List<Uv> uvs;
    private List<Offsets> offsets;
    private List<Image> images;
    private List<Script> scripts;
    private Scene scene;

    /**
     * Primitive ints, so an effect whose JSON omits a limit reports 0 for it rather than null.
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

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata aMetadata) {
        this.metadata = aMetadata;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> anImages) {
        this.images = anImages;
    }

    public List<Uv> getUvs() {
        return uvs;
    }

    public void setUvs(List<Uv> anUvs) {
        this.uvs = anUvs;
    }

    public List<Offsets> getOffsets() {
        return offsets;
    }

    public void setOffsets(List<Offsets> offsets) {
        this.offsets = offsets;
    }

    public List<Script> getScripts() {
        return scripts;
    }

    public void setScripts(List<Script> aScripts) {
        this.scripts = aScripts;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene aScene) {
        this.scene = aScene;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

	public int getMin_faces_support() {
		return this.minFacesSupport;
	}

	public void setMin_faces_support(int minFacesSupport) {
		this.minFacesSupport = minFacesSupport;
	}

	public int getMax_faces_support() {
		return this.maxFacesSupport;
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

	/**
	 * The text form leaves out the offsets and the info message type.
	 */
	@Override
	public String toString() {
		return "Effect{" +
				"mFormat=" + format +
				", mName='" + name + '\'' +
				", mMetadata=" + metadata +
				", uvs=" + uvs +
				", mImages=" + images +
				", mScripts=" + scripts +
				", mScene=" + scene +
				", mMinFacesSupport=" + minFacesSupport +
				", mMaxFacesSupport=" + maxFacesSupport +
				'}';
	}
}
