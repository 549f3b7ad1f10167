package me.zenrator.sdk.android.masques.editormodel.parse;

import me.zenrator.sdk.android.masques.editormodel.MQColorPaintMaterialModel;
import me.zenrator.sdk.android.masques.editormodel.MQColorTextureModel;
import me.zenrator.sdk.android.masques.editormodel.MQDefaultMaterialModel;
import me.zenrator.sdk.android.masques.editormodel.MQDocumentModel;
import me.zenrator.sdk.android.masques.editormodel.MQFaceModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQHighPolyFaceModel;
import me.zenrator.sdk.android.masques.editormodel.MQLowPolyFaceModel;
import me.zenrator.sdk.android.masques.editormodel.MQMaterialModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQMaterialsModel;
import me.zenrator.sdk.android.masques.editormodel.MQPlaneModel;
import me.zenrator.sdk.android.masques.editormodel.MQSceneModel;
import me.zenrator.sdk.android.masques.editormodel.MQTextureModel;
import me.zenrator.sdk.android.masques.editormodel.MQTextureModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQTexturesModel;
import me.zenrator.sdk.android.masques.editormodel.MQUvModel;
import me.zenrator.sdk.android.masques.editormodel.MQUvsModel;
import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;
import me.zenrator.sdk.android.masques.editormodel.base.RootDataModel;

/**
 * Class for converting raw parser data ({@link me.zenrator.sdk.android.masques.editormodel.parse.EditorEffectNode})
 * to data model ({@link me.zenrator.sdk.android.masques.editormodel.base.MQDataModel}).
 */
public class MQDataModelConverter {
    /**
     * Converts data according to the model name.
     *
     * @param node the data
     * @param root the model root
     * @return the converted model
     */
    public static MQDataModel convertNode(EditorEffectNode node, RootDataModel root) {
        // Dispatches on the exact, case-sensitive model name. A null model name matches no branch,
        // because "x".equals(null) is false. A null node throws NullPointerException at the first
        // getModelName call.
        if ("colorPaintMaterial".equals(node.getModelName())) {
            return convertColorPaintMaterial(node, root);
        } else if ("colorTexture".equals(node.getModelName())) {
            return convertColorTexture(node, root);
        } else if ("defaultMaterial".equals(node.getModelName())) {
            return convertDefaultMaterial(node, root);
        } else if ("facehigh".equals(node.getModelName())) {
            return convertHighPolyFace(node, root);
        } else if ("facelow".equals(node.getModelName())) {
            return convertLowPolyFace(node, root);
        } else if ("plane".equals(node.getModelName())) {
            return convertPlane(node, root);
        } else if ("materials".equals(node.getModelName())) {
            return convertMaterials(node, root);
        } else if ("scene".equals(node.getModelName())) {
            return convertScene(node, root);
        } else if ("texture".equals(node.getModelName())) {
            return convertTexture(node, root);
        } else if ("textures".equals(node.getModelName())) {
            return convertTextures(node, root);
        } else if ("uv".equals(node.getModelName())) {
            return convertUv(node, root);
        } else if ("uvs".equals(node.getModelName())) {
            return convertUvs(node, root);
        }
        // Unknown or missing model names yield null. applyChildren drops null results, so a node
        // with an unrecognised name is skipped together with its whole subtree, and no error is
        // raised.
        return null;
    }

    /**
     * Converts color paint material.
     *
     * @param node the data
     * @param root the model root
     * @return the converted model
     */
    public static MQColorPaintMaterialModel convertColorPaintMaterial(EditorEffectNode node, RootDataModel root) {
        MQColorPaintMaterialModel model = new MQColorPaintMaterialModel();
        // The root must be set before applyChildren runs, because applyChildren reads
        // model.getRoot() and hands it to every child. This is how the single root passed in
        // reaches the entire subtree. The same order holds in every convert method below.
        model.setRoot(root);
        applyColorPaintMaterial(model, node);
        // Children are converted recursively and attached in array order. Recursion depth equals
        // the nesting depth of the node tree.
        applyChildren(model, node.getChildren());
        return model;
    }

    /**
     * Shared material fields, including the name, are applied first through applyMaterialBase,
     * followed by the fields specific to colour paint materials.
     */
    private static MQColorPaintMaterialModel applyColorPaintMaterial(MQColorPaintMaterialModel model, EditorEffectNode node) {
        applyMaterialBase(model, node);
        model.setPaintBrightness(node.getPaintBrightness());
        model.setBackgroundInfluence(node.getBackgroundInfluence());
        model.setDiffuseTextureName(node.getDiffuseTextureName());
        return model;
    }

    /**
     * The texture base carries only the name. Each texture subtype adds its own fields after
     * calling this.
     */
    private static MQTextureModelBase applyTextureBase(MQTextureModelBase model, EditorEffectNode node) {
        applyName(model, node);
        return model;
    }

    /**
     * Converts color texture.
     *
     * @param node the data
     * @param root the model root
     * @return the converted model
     */
    public static MQColorTextureModel convertColorTexture(EditorEffectNode node, RootDataModel root) {
        MQColorTextureModel model = new MQColorTextureModel();
        model.setRoot(root);
        applyColorTexture(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQColorTextureModel applyColorTexture(MQColorTextureModel model, EditorEffectNode node) {
        applyTextureBase(model, node);
        model.setColor(node.getColor());
        return model;
    }

    /**
     * Converts default material data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQDefaultMaterialModel convertDefaultMaterial(EditorEffectNode node, RootDataModel root) {
        MQDefaultMaterialModel model = new MQDefaultMaterialModel();
        model.setRoot(root);
        applyDefaultMaterial(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQDefaultMaterialModel applyDefaultMaterial(MQDefaultMaterialModel model, EditorEffectNode node) {
        applyMaterialBase(model, node);
        model.setDiffuseTextureName(node.getDiffuseTextureName());
        model.setNormalTextureName(node.getNormalTextureName());
        model.setSpecularTextureName(node.getSpecularTextureName());
        return model;
    }

    /**
     * Shared by high-poly and low-poly faces: the name, the indices type and the material name.
     * The low-poly variant adds its own fields on top of these.
     */
    private static MQFaceModelBase applyFaceBase(MQFaceModelBase model, EditorEffectNode node) {
        applyName(model, node);
        model.setIndicesType(node.getIndicesType());
        model.setMaterialName(node.getMaterialName());
        return model;
    }

    /**
     * Converts high-poly face data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQHighPolyFaceModel convertHighPolyFace(EditorEffectNode node, RootDataModel root) {
        MQHighPolyFaceModel model = new MQHighPolyFaceModel();
        model.setRoot(root);
        applyHighPolyFace(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    /**
     * High-poly faces take nothing beyond the shared face fields.
     */
    private static MQHighPolyFaceModel applyHighPolyFace(MQHighPolyFaceModel model, EditorEffectNode node) {
        applyFaceBase(model, node);
        return model;
    }

    /**
     * Converts low-poly face data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQLowPolyFaceModel convertLowPolyFace(EditorEffectNode node, RootDataModel root) {
        MQLowPolyFaceModel model = new MQLowPolyFaceModel();
        model.setRoot(root);
        applyLowPolyFace(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    /**
     * Applies the shared face fields first, then the low-poly extras: beard height, forehead
     * height and UV name.
     */
    private static MQLowPolyFaceModel applyLowPolyFace(MQLowPolyFaceModel model, EditorEffectNode node) {
        applyFaceBase(model, node);
        model.setBeardHeight(node.getBeardHeight());
        model.setForeheadHeight(node.getForeheadHeight());
        model.setUvName(node.getUvName());
        return model;
    }

    /**
     * Converts plane data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQPlaneModel convertPlane(EditorEffectNode node, RootDataModel root) {
        MQPlaneModel model = new MQPlaneModel();
        model.setRoot(root);
        applyPlane(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    /**
     * A plane takes its name plus layout and material fields straight from the node. No values are
     * checked or converted here.
     */
    private static MQPlaneModel applyPlane(MQPlaneModel model, EditorEffectNode node) {
        applyName(model, node);
        model.setTextureWidth(node.getTextureWidth());
        model.setTextureHeight(node.getTextureHeight());
        model.setHorizontalAlignment(node.getHorizontalAlignment());
        model.setVerticalAlignment(node.getVerticalAlignment());
        model.setHorizontalSpacing(node.getHorizontalSpacing());
        model.setVerticalSpacing(node.getVerticalSpacing());
        model.setMaterialName(node.getMaterialName());
        return model;
    }

    /**
     * Common fields for every material subtype. Both applyColorPaintMaterial and
     * applyDefaultMaterial call this before setting their own fields.
     */
    private static MQMaterialModelBase applyMaterialBase(MQMaterialModelBase model, EditorEffectNode node) {
        applyName(model, node);
        model.setTransparency(node.getTransparency());
        model.setReadDepth(node.getReadDepth());
        model.setWriteDepth(node.getWriteDepth());
        model.setDoubleSided(node.getDoubleSided());
        return model;
    }

    /**
     * Converts materials data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQMaterialsModel convertMaterials(EditorEffectNode node, RootDataModel root) {
        MQMaterialsModel model = new MQMaterialsModel();
        model.setRoot(root);
        applyMaterials(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQMaterialsModel applyMaterials(MQMaterialsModel model, EditorEffectNode node) {
        applyName(model, node);
        return model;
    }

    /**
     * Converts scene data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQSceneModel convertScene(EditorEffectNode node, RootDataModel root) {
        MQSceneModel model = new MQSceneModel();
        model.setRoot(root);
        applyScene(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQSceneModel applyScene(MQSceneModel model, EditorEffectNode node) {
        applyName(model, node);
        return model;
    }

    /**
     * Converts texture data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQTextureModel convertTexture(EditorEffectNode node, RootDataModel root) {
        MQTextureModel model = new MQTextureModel();
        model.setRoot(root);
        applyTexture(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQTextureModel applyTexture(MQTextureModel model, EditorEffectNode node) {
        applyTextureBase(model, node);
        model.setData(node.getData());
        model.setSourcePath(node.getSourcePath());
        model.setHash(node.getHash());
        model.setFileName(node.getFileName());
        return model;
    }

    /**
     * Converts textures data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQTexturesModel convertTextures(EditorEffectNode node, RootDataModel root) {
        MQTexturesModel model = new MQTexturesModel();
        model.setRoot(root);
        applyTextures(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQTexturesModel applyTextures(MQTexturesModel model, EditorEffectNode node) {
        applyName(model, node);
        return model;
    }

    /**
     * Converts UV coordinate data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQUvModel convertUv(EditorEffectNode node, RootDataModel root) {
        MQUvModel model = new MQUvModel();
        model.setRoot(root);
        applyUv(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQUvModel applyUv(MQUvModel model, EditorEffectNode node) {
        applyName(model, node);
        return model;
    }

    /**
     * Converts UV coordinates data to the model.
     *
     * @param node the data to be converted
     * @param root the model root
     * @return the converted model
     */
    public static MQUvsModel convertUvs(EditorEffectNode node, RootDataModel root) {
        MQUvsModel model = new MQUvsModel();
        model.setRoot(root);
        applyUvs(model, node);
        applyChildren(model, node.getChildren());
        return model;
    }

    private static MQUvsModel applyUvs(MQUvsModel model, EditorEffectNode node) {
        applyName(model, node);
        return model;
    }

    /**
     * Converts document (top-level) data to the model.
     *
     * @param node the data to be converted
     * @return the converted model
     */
    public static MQDocumentModel convertDocument(EditorEffectNode node) {
        // The document is the top-level entry point. Unlike the other converters, it takes no root
        // and never calls setRoot. Its children therefore receive whatever getRoot() returns on a
        // fresh MQDocumentModel.
        MQDocumentModel model = new MQDocumentModel();
        applyName(model, node);
        applyChildren(model, node.getChildren());
        // Runs only after the full tree has been converted and attached, so indexChildren sees
        // every descendant. Calling it before applyChildren would leave the tree unindexed.
        model.indexChildren();
        return model;
    }

    /**
     * Converts each child with the parent's root and attaches the successful results. The root is
     * read once per child, so it must already be set on the parent.
     */
    private static void applyChildren(MQDataModel model, EditorEffectNode[] children) {
        // A null children array is treated as having no children. A null element inside the array
        // is not guarded, and convertNode will throw when it reaches one.
        if (children != null) {
            for (EditorEffectNode child : children) {
                MQDataModel converted = convertNode(child, model.getRoot());
                // A null result means convertNode did not recognise the model name. That child and
                // everything beneath it are left out of the model.
                if (converted != null) {
                    model.addChild(converted);
                }
            }
        }
    }

    /**
     * The name is copied exactly as the node holds it, null included. No trimming, validation or
     * uniqueness check takes place here.
     */
    private static void applyName(MQDataModel model, EditorEffectNode node) {
        model.setName(node.getName());
    }
}
