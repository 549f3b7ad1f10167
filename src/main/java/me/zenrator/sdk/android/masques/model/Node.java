/*
 * Describes one element of a scene as Jackson reads it from JSON. The setter names give the keys:
 * setHigh_poly reads "high_poly", setIs_occluder reads "is_occluder", and unknown keys are
 * skipped. Several settings are kept as nullable Float so their getters can tell an absent key
 * from a value and return a default instead: brightness 0.5, background influence 1.0, opacity 1.0
 * and both sizes 1.0. The 3D array setters keep only arrays of the expected length and store null
 * otherwise, so a null from their getters covers both a missing entry and a wrongly sized one.
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

import me.zenrator.sdk.android.shape.constant.RenderType;

import unnamed.FaceRegion;
import unnamed.MeshLevel;

/**
 * Without ignoreUnknown, any JSON key that has no matching setter would make deserialization fail;
 * with it, such keys are dropped silently.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Node {

    private String name;
    private String texture;
    private Type type;
    private RenderType renderType;
    private String animation;
    private MeshLevel indices;
    /**
     * Primitive fields without an initializer end up false or 0 when their key is missing.
     * displaceFactor starts at 1.0, so a scene without "displace_factor" keeps 1.0.
     */
    private boolean highPoly = false;
    private float displaceFactor = 1.0f;
    private boolean smoothSkin = false;
    /**
     * Stays 0 when "scale" is absent, unlike the sizes, which fall back to 1.0.
     */
    private float scale;
    private boolean occluder;
    private boolean foreground;
    private boolean noDepthBuffer;
    /**
     * Either null or exactly 16 values, as setTransform3d enforces.
     */
    private float[] transform3d;
    /**
     * offset3d and scale3d are either null or exactly 3 values, as their setters enforce.
     */
    private float[] offset3d;
    private float[] scale3d;
    private String uv;
    private String offsets;
    private Float opacity; // Default 1.0
    private int chinSize;
    private String displacer_offsets;

    private String displacer;
    private float posX;
    private float posY;
    /**
     * sizeX and sizeY are boxed so that null means unset; getSizeX and getSizeY then return 1.0.
     */
    private Float sizeX;
    private Float sizeY;
    private int faceIndex;

    private String image;
    private RenderType blendMode;
    /**
     * brightness and backgroundInfluence are boxed for the same reason; their getters default to
     * 0.5 and 1.0.
     */
    private Float brightness;
    private Float backgroundInfluence;
    private FaceRegion geometryType;
    private boolean doubleSided;

    private String obj;
    private String lightImage;

    private String layer;

    @Override
    public String toString() {
        // Boxed fields print as null when unset, not as the defaults their getters return. Arrays
        // go through Arrays.toString so that their values appear.
        return "Node{" +
                "mName='" + name + '\'' +
                ", mType=" + type +
                ", mIndices=" + indices +
                ", mHigh_poly=" + highPoly +
                ", mUv='" + uv + '\'' +
                ", mOffsets='" + offsets + '\'' +
                ", mImage='" + image + '\'' +
                ", mBlend_mode=" + blendMode +
                ", mGeometry_type=" + geometryType +
                ", mDouble_sided=" + doubleSided +
                ", mSmooth_skin=" + smoothSkin +
                ", mDisplace_factor=" + displaceFactor +
                ", mOpacity=" + opacity +
                ", mChin_Size=" + chinSize +
                ", x=" + posX +
                ", y=" + posY +
                ", sizeX=" + sizeX +
                ", sizeY=" + sizeY +
                ", mFace_index=" + faceIndex +
                ", mLayer='" + layer + '\'' +
                ", mBrightness=" + brightness +
                ", mBackgroundInfluence=" + backgroundInfluence +
                ", mLightImage='" + lightImage + '\'' +
                ", mObj='" + obj + '\'' +
                ", mTexture='" + texture + '\'' +
                ", mRender_type=" + renderType +
                ", mAnimation='" + animation + '\'' +
                ", mScale=" + scale +
                ", mIsOccluder=" + occluder +
                ", mNoDepthBuffer=" + noDepthBuffer +
                ", mScale3D=" + Arrays.toString(scale3d) +
                ", mOffset3D=" + Arrays.toString(offset3d) +
                ", mTransformMatrix3D=" + Arrays.toString(transform3d) +
                ", mIsForeground=" + foreground +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public MeshLevel getIndices() {
        return indices;
    }

    public void setIndices(MeshLevel indices) {
        this.indices = indices;
    }

    /**
     * The underscore in accessor names is what yields JSON keys such as "high_poly"; renaming an
     * accessor changes the key it binds.
     */
    public boolean getHigh_poly() {
        return highPoly;
    }

    public void setHigh_poly(boolean highPoly) {
        this.highPoly = highPoly;
    }

    public String getUv() {
        return uv;
    }

    public void setUv(String uv) {
        this.uv = uv;
    }

    public String getOffsets() {
        return offsets;
    }

    public void setOffsets(String offsets) {
        this.offsets = offsets;
    }

    public float getDisplace_factor() {
        return displaceFactor;
    }

    public void setDisplace_factor(float displaceFactor) {
        this.displaceFactor = displaceFactor;
    }

    public String getDisplacer_offsets() {
        return displacer_offsets;
    }

    public void setDisplacer_offsets(String displacer_offsets) {
        this.displacer_offsets = displacer_offsets;
    }

    public String getDisplacer() {
        return displacer;
    }

    public void setDisplacer(String displacer) {
        this.displacer = displacer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public RenderType getBlend_mode() {
        return blendMode;
    }

    public void setBlend_mode(RenderType blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Unboxes the stored value, or returns 0.5 when the key was missing or given as null.
     */
    public float getBrightness() {
        return brightness == null ? 0.5f : brightness;
    }

    public void setBrightness(Float brightness) {
        this.brightness = brightness;
    }

    /**
     * Returns 1.0 when the key was missing or null, so an unset node gets full influence.
     */
    public float getBackground_influence() {
        return backgroundInfluence == null ? 1.0f : backgroundInfluence;
    }

    public void setBackground_influence(Float backgroundInfluence) {
        this.backgroundInfluence = backgroundInfluence;
    }

    public FaceRegion getGeometry_type() {
        return geometryType;
    }

    public void setGeometry_type(FaceRegion faceRegion) {
        this.geometryType = faceRegion;
    }

    public boolean isDoubleSided() {
        return doubleSided;
    }

    public void setDouble_sided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public boolean isSmoothSkin() {
        return smoothSkin;
    }

    public void setSmooth_skin(boolean smoothSkin) {
        this.smoothSkin = smoothSkin;
    }

    /**
     * Returns 1.0 while opacity has never been set.
     */
    public float getOpacity() {
        return opacity == null ? 1.0f : opacity;
    }

    /**
     * Takes a primitive, so after any call the field is non-null and the 1.0 fallback no longer
     * applies.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getChin_size() {
        return chinSize;
    }

    public void setChin_size(int chinSize) {
        this.chinSize = chinSize;
    }

    public int getFace_index() {
        return faceIndex;
    }

    public void setFace_index(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public float getX() {
        return posX;
    }

    public void setX(float posX) {
        this.posX = posX;
    }

    public float getY() {
        return posY;
    }

    public void setY(float posY) {
        this.posY = posY;
    }

    /**
     * A missing "sizeX" key yields 1.0; for example, a node with only "sizeY": 2 reports 1.0 by
     * 2.0.
     */
    public float getSizeX() {
        return sizeX == null ? 1.0f : sizeX;
    }

    public void setSizeX(float sizeX) {
        this.sizeX = sizeX;
    }

    public float getSizeY() {
        return sizeY == null ? 1.0f : sizeY;
    }

    /**
     * Unlike setSizeX, this takes a Float, so passing null brings back the 1.0 default.
     */
    public void setSizeY(Float sizeY) {
        this.sizeY = sizeY;
    }

    public void setLight_image(String lightImage) {
        this.lightImage = lightImage;
    }

    public String getLight_image() {
        return lightImage;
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
        return scale;
    }

    public void setIs_occluder(boolean isOccluder) {
        this.occluder = isOccluder;
    }

    /**
     * Bound to the "is_occluder" key; false when absent.
     */
    public boolean getIs_occluder() {
        return occluder;
    }

    public boolean getNo_depth_buffer() {
        return noDepthBuffer;
    }

    public void setNo_depth_buffer(boolean noDepthBuffer) {
        this.noDepthBuffer = noDepthBuffer;
    }

    /**
     * Keeps the caller's array itself when it has 3 entries. Any other length, such as {1, 2}, or
     * null stores null.
     */
    public void setScale3d(float[] scale3d) {
        if (scale3d != null && scale3d.length == 3) {
            this.scale3d = scale3d;
        } else {
            this.scale3d = null;
        }
    }

    public float[] getScale3d() {
        return scale3d;
    }

    /**
     * Same rule as setScale3d: only a 3-entry array is kept.
     */
    public void setOffset3d(float[] offset3d) {
        if (offset3d != null && offset3d.length == 3) {
            this.offset3d = offset3d;
        } else {
            this.offset3d = null;
        }
    }

    public float[] getOffset3d() {
        return offset3d;
    }

    /**
     * Accepts only 16 entries; a 9-entry array, for example, is discarded and the field becomes
     * null.
     */
    public void setTransform3d(float[] transform3d) {
        if (transform3d != null && transform3d.length == 16) {
            this.transform3d = transform3d;
        } else {
            this.transform3d = null;
        }
    }

    /**
     * Returns what setTransform3d stored, so either null or a 16-entry array.
     */
    public float[] getTransformMatrix3d() {
        return transform3d;
    }

    public void setIs_foreground(boolean isForeground) {
        this.foreground = isForeground;
    }

    public boolean getIs_foreground() {
        return foreground;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getLayer() {
        return layer;
    }
}
