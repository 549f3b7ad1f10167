/*
 * Jackson-bound form of one node of an editor effect file. It is a single flat class carrying the
 * union of every property the editor model classes use, plus a recursive children array, so one
 * type can read any node of the tree. Properties absent from the input keep Java defaults: null
 * for references, 0 for numbers and false for flags. A caller therefore cannot tell an explicit
 * zero or false from a missing value.
 */
package me.zenrator.sdk.android.masques.editormodel.parse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown properties are skipped instead of failing the read, so input with extra keys still
 * parses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditorEffectNode {

    /**
     * Jackson reads a byte array from a Base64 string. With sourcePath, hash and fileName this
     * mirrors MQTextureModel.
     */
    private byte[] data;
    private String sourcePath;
    private String hash;
    private String fileName;
    /**
     * These two and version have no counterpart among the editor model classes in this package.
     */
    private String modelName;
    private String trackerName;
    private String name;
    private String version;
    /**
     * Null when the input has no children key, so a walk over the tree must check for null as well
     * as for an empty array.
     */
    private EditorEffectNode[] children;
    /**
     * These two mirror the color paint material. The diffuse name is also used by the default
     * material, together with the normal and specular names below.
     */
    private float paintBrightness;
    private float backgroundInfluence;
    private String diffuseTextureName;
    private String normalTextureName;
    private String specularTextureName;
    /**
     * These two mirror MQFaceModelBase; beardHeight, foreheadHeight and uvName below mirror
     * MQLowPolyFaceModel.
     */
    private String indicesType;
    private String materialName;
    private float beardHeight;
    private float foreheadHeight;
    private String uvName;
    /**
     * Mirrors the single color value of MQColorTextureModel.
     */
    private int color;
    /**
     * These six and materialName above mirror MQPlaneModel.
     */
    private float textureWidth;
    private float textureHeight;
    private int horizontalAlignment;
    private int verticalAlignment;
    private float horizontalSpacing;
    private float verticalSpacing;
    /**
     * These four mirror the settings of MQMaterialModelBase, shared by every material kind.
     */
    private float transparency;
    private boolean readDepth;
    private boolean writeDepth;
    private boolean doubleSided;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public EditorEffectNode[] getChildren() {
        return children;
    }

    public void setChildren(EditorEffectNode[] children) {
        this.children = children;
    }

    public float getPaintBrightness() {
        return paintBrightness;
    }

    public void setPaintBrightness(float paintBrightness) {
        this.paintBrightness = paintBrightness;
    }

    public float getBackgroundInfluence() {
        return backgroundInfluence;
    }

    public void setBackgroundInfluence(float backgroundInfluence) {
        this.backgroundInfluence = backgroundInfluence;
    }

    public String getDiffuseTextureName() {
        return diffuseTextureName;
    }

    public void setDiffuseTextureName(String diffuseTextureName) {
        this.diffuseTextureName = diffuseTextureName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNormalTextureName() {
        return normalTextureName;
    }

    public void setNormalTextureName(String normalTextureName) {
        this.normalTextureName = normalTextureName;
    }

    public String getSpecularTextureName() {
        return specularTextureName;
    }

    public void setSpecularTextureName(String specularTextureName) {
        this.specularTextureName = specularTextureName;
    }

    public String getIndicesType() {
        return indicesType;
    }

    public void setIndicesType(String indicesType) {
        this.indicesType = indicesType;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public float getBeardHeight() {
        return beardHeight;
    }

    public void setBeardHeight(float beardHeight) {
        this.beardHeight = beardHeight;
    }

    public float getForeheadHeight() {
        return foreheadHeight;
    }

    public void setForeheadHeight(float foreheadHeight) {
        this.foreheadHeight = foreheadHeight;
    }

    public String getUvName() {
        return uvName;
    }

    public void setUvName(String uvName) {
        this.uvName = uvName;
    }

    public float getTextureWidth() {
        return textureWidth;
    }

    public void setTextureWidth(float textureWidth) {
        this.textureWidth = textureWidth;
    }

    public float getTextureHeight() {
        return textureHeight;
    }

    public void setTextureHeight(float textureHeight) {
        this.textureHeight = textureHeight;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public float getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(float horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    /**
     * Boolean getters use a get prefix, as in MQMaterialModelBase. Jackson's default naming still
     * maps getReadDepth to the property readDepth.
     */
    public boolean getReadDepth() {
        return readDepth;
    }

    public void setReadDepth(boolean readDepth) {
        this.readDepth = readDepth;
    }

    public boolean getWriteDepth() {
        return writeDepth;
    }

    public void setWriteDepth(boolean writeDepth) {
        this.writeDepth = writeDepth;
    }

    public boolean getDoubleSided() {
        return doubleSided;
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    /**
     * Returns the stored array itself, so changes made to it show in this node.
     */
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

    /**
     * The file name is kept apart from sourcePath; nothing here derives one from the other.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
