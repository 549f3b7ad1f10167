/*
 * Holds one scene node as Jackson reads it from JSON: what kind of node it is, its mesh, image and
 * 3D-model references, blending and depth flags, and optional 3D scale, offset and transform
 * arrays. JSON keys come from the setter names, so setBlend_mode reads "blend_mode" while setSizeX
 * reads "sizeX", and keys with no setter are skipped because of ignoreUnknown. Most numbers and
 * flags are primitives and default to zero or false when absent; the two size fields default to 1
 * instead.
 */
package me.zenrator.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import me.zenrator.sdk.android.shape.RenderType;

import unnamed.Indices;
import unnamed.GeometryType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Node {

    private String name;
    private Type type;
    private Indices indices;
    private String uv;
    private String image;
    /**
     * blendMode and renderType are separate RenderType values, read from "blend_mode" and
     * "render_type".
     */
    private RenderType blendMode;
    private GeometryType geometryType;
    private boolean doubleSided;
    private float opacity;

    private int chinSize;
    /**
     * Kept as Float so that a missing value can be told apart from zero; the getters turn null
     * into 1.
     */
    private Float sizeX;
    private Float sizeY;

    private int faceIndex;

    private String obj;
    private String texture;
    private RenderType renderType;
	private String animation;
	private float scale;

	private boolean isOccluder;
	private boolean noDepthBuffer;
	private float[] scale3d;
	private float[] offset3d;
	private float[] transformMatrix3d;
	private boolean isForeground;
	private String layer;

	public String getName() {
        return this.name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type aType) {
        this.type = aType;
    }

    public Indices getIndices() {
        return this.indices;
    }

    public void setIndices(Indices aIndices) {
        this.indices = aIndices;
    }

    public String getUv() {
        return this.uv;
    }

    public void setUv(String aUv) {
        this.uv = aUv;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String aImage) {
        this.image = aImage;
    }

    public RenderType getBlend_mode() {
        return this.blendMode;
    }

    public void setBlend_mode(RenderType aBlend_mode) {
        this.blendMode = aBlend_mode;
    }

    public GeometryType getGeometry_type() {
        return this.geometryType;
    }

    public void setGeometry_type(GeometryType aGeometry_type) {
        this.geometryType = aGeometry_type;
    }

    /**
     * The getter and setter names differ, so the flag is read from the JSON key "double_sided".
     */
    public boolean getDoubleSided() {
        return this.doubleSided;
    }

    public void setDouble_sided(boolean aDouble_sided) {
        this.doubleSided = aDouble_sided;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public void setOpacity(float aOpacity) {
        this.opacity = aOpacity;
    }

    public int getChin_size() {
        return this.chinSize;
    }

    public void setChin_size(int aSize) {
        this.chinSize = aSize;
    }

    public int getFace_index() {
        return this.faceIndex;
    }

    public void setFace_index(int aFace_index) {
        this.faceIndex = aFace_index;
    }

    public float getSizeX() {
        // Example: a node whose JSON has no sizeX returns 1, while "sizeX": 0 returns 0.
        return this.sizeX == null ? 1f : sizeX;
    }

    public void setSizeX(float aSizeX) {
        this.sizeX = aSizeX;
    }

    public float getSizeY() {
        return this.sizeY == null ? 1f : sizeY;
    }

    /**
     * Unlike setSizeX this setter takes a Float, so passing null brings back the default of 1.
     */
    public void setSizeY(Float aSizeY) {
        this.sizeY = aSizeY;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getObj() {
        return obj;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public String getTexture() {
        return texture;
    }

    public void setRender_type(RenderType renderType) {
        this.renderType = renderType;
    }

    public RenderType getRender_type() {
        return renderType;
    }

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public String getAnimation() {
		return animation;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return this.scale;
	}

    public void setIs_occluder(boolean isOccluder) {
        this.isOccluder = isOccluder;
    }

    public boolean getIs_occluder() {
        return isOccluder;
    }

    public boolean getNoDepthBuffer() {
        return noDepthBuffer;
    }

    public void setNoDepthBuffer(boolean noDepthBuffer) {
        this.noDepthBuffer = noDepthBuffer;
    }

    public void setScale3d(float[] scale3d) {
        // Only an array of three values is kept. Anything else, such as two values or null, clears
        // the field to null, so a non-null result always has three entries. The array is stored as
        // passed, not copied.
        if (scale3d != null && scale3d.length == 3) {
            this.scale3d = scale3d;
        }else {
            this.scale3d = null;
        }
    }

	public float[] getScale3d() {
		return this.scale3d;
	}

	/**
	 * Same three-value rule as scale3d.
	 */
	public void setOffset3d(float[] offset3d) {
		if (offset3d != null && offset3d.length == 3) {
			this.offset3d = offset3d;
		}else {
			this.offset3d = null;
		}
	}

	public float[] getOffset3d() {
		return this.offset3d;
	}

	public void setTransform3d(float[] transformMatrix3d) {
		// Same rule with sixteen values: a 15- or 17-entry array leaves the transform null. The
		// JSON key is "transform3d", since it follows this setter rather than the getter.
		if (transformMatrix3d != null && transformMatrix3d.length == 16) {
			this.transformMatrix3d = transformMatrix3d;
		} else {
			this.transformMatrix3d = null;
		}
	}

	public float[] getTransformMatrix3d() {
		return this.transformMatrix3d;
	}

	public void setIs_foreground(boolean isForeground) {
		this.isForeground = isForeground;
	}

	public boolean getIs_foreground() {
		return this.isForeground;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public String getLayer() {
		return this.layer;
	}

	/**
	 * The text form lists the fields only up to face index; the 3D, model, animation and layer
	 * fields are left out.
	 */
	@Override
    public String toString() {
        return "Node{" +
                "mName='" + name + '\'' +
                ", mType=" + type +
                ", mIndices=" + indices +
                ", mUv='" + uv + '\'' +
                ", mImage='" + image + '\'' +
                ", mBlend_mode=" + blendMode +
                ", mGeometry_type=" + geometryType +
                ", mDouble_sided=" + doubleSided +
                ", mOpacity=" + opacity +
                ", mChinSize=" + chinSize +
                ", sizeX=" + sizeX +
                ", sizeY=" + sizeY +
                ", mFace_index=" + faceIndex +
                '}';
    }
}
