/*
 * Turns scene.json node descriptions into configured renderers and animators. Each factory reads
 * the node's fields and resolves file references against the effect folder, loading from assets or
 * files by the fromAssets flag. createBlendedMesh picks a face renderer class from blend mode and
 * node type, delegating to createGeometry and createDisplacedMesh for smooth and displace masks,
 * then applies the settings shared by all face renderers.
 */
package unnamed;

import android.content.Context;

import me.zenrator.sdk.android.masques.model.Effect;
import me.zenrator.sdk.android.masques.model.Node;
import me.zenrator.sdk.android.masques.model.Type;

public class NodeFactory {

    /**
     * Geometry comes from the node's obj file; texture, render type, occluder and depth flags are
     * applied only when the node sets them, while opacity is always copied.
     */
    public static ColorMaskRenderer createMesh(Node node, Context context, DeviceConfig config, String folder, Effect effect, boolean fromAssets) {
        ColorMaskRenderer mesh = new ColorMaskRenderer(config);
        mesh.setBufferFactory(fromAssets ?
                new AssetBufferFactory(MasquesHelper.joinAssetPath(node.getObj(), folder, effect), false) :
                new FileBufferFactory(MasquesHelper.joinAssetPath(node.getObj(), folder, effect), false));
        if (node.getTexture() != null) {
            Texture texture = new ImageFileTexture(context, MasquesHelper.joinAssetPath(node.getTexture(), folder, effect), fromAssets);
            mesh.getProgram().setTexture(texture);
        }
        if (node.getRender_type() != null) {
            mesh.getProgram().setRenderType(node.getRender_type());
        }
        if (node.getIs_occluder()) {
            mesh.colorMaskOff = true;
        }
        mesh.getProgram().setOpacity(node.getOpacity());
        if (node.getNo_depth_buffer()) {
            mesh.depthMask = false;
        }
        if (node.isDoubleSided()) {
            mesh.getProgram().doubleSided = true;
        }
        return mesh;
    }

    /**
     * Reads only the config, geometry type and high-poly flag; the remaining parameters are not
     * used.
     */
    public static GlowRenderer createGeometry(Node node, Context context, DeviceConfig config, String folder, Effect effect, boolean fromAssets) {
        return new GlowRenderer(config,
                node.getGeometry_type(), node.getHigh_poly());
    }

    /**
     * Displacement strength comes from displace_factor; the two offset tables and the displacer
     * mesh are each set only when present. The displacer mesh is built immediately, with the same
     * assets-or-file choice as createMesh.
     */
    public static FaceMaskRenderer createDisplacedMesh(Node node, Context context, DeviceConfig config, String folder, Effect effect, boolean fromAssets) {
        FaceMaskRenderer renderer = new FaceMaskRenderer(config,
                node.getGeometry_type(), node.getHigh_poly());
        renderer.setLandmarkScale(node.getDisplace_factor());
        if (node.getOffsets() != null) {
            renderer.setLandmarks(MasquesHelper.getOffsetData(node.getOffsets(), effect));
        }
        if (node.getDisplacer_offsets() != null) {
            renderer.setMaskLandmarks(MasquesHelper.getOffsetData(node.getDisplacer_offsets(), effect));
        }
        if (node.getDisplacer() != null) {
            MeshFactory factory = fromAssets ?
                    new AssetBufferFactory(MasquesHelper.joinAssetPath(node.getDisplacer(), folder, effect), true) :
                    new FileBufferFactory(MasquesHelper.joinAssetPath(node.getDisplacer(), folder, effect), true);
            MeshBuffers mask = factory.create(context, config);
            renderer.setMask(mask);
        }
        return renderer;
    }

    public static LandmarkRenderer createBlendedMesh(Node node, Context context, DeviceConfig config, String folder, Effect effect, boolean fromAssets) {
        LandmarkRenderer renderer = null;
        // The five blend modes listed first build a TexturedRenderer carrying the blend mode as
        // its render type, unless the node is a smooth or displace mask, which get their own
        // renderers without it. Every other mode goes to default, where a light mask gets an
        // OffsetOverlayRenderer, any other plain mask a LandmarkRenderer, and a non-null blend
        // mode is applied to whichever renderer results.
        switch (node.getBlend_mode()) {
            case Blend_Mask:
            case Blend_Displace:
            case Blend_Oldify:
            case Blend_SoftLight:
            case Blend_Paint:
                if (Type.facemasksmooth == node.getType()) {
                    renderer = createGeometry(node, context, config, folder, effect, fromAssets);
                } else if (Type.facemaskdisplace == node.getType()) {
                    renderer = createDisplacedMesh(node, context, config, folder, effect, fromAssets);
                } else {
                    renderer = new TexturedRenderer(config, node.getGeometry_type(), node.getHigh_poly());
                    renderer.getProgram().setRenderType(node.getBlend_mode());
                }
                break;
            default:
                if (Type.facemasksmooth == node.getType()) {
                    renderer = createGeometry(node, context, config, folder, effect, fromAssets);
                } else if (Type.facemasklight == node.getType()) {
                    renderer = new OffsetOverlayRenderer(
                            config, node.getGeometry_type(), node.getHigh_poly());
                    if (node.getLight_image() != null) {
                        Texture image = MasquesHelper.createImageTexture(context, node.getLight_image(), folder, effect, fromAssets);
                        ((OffsetOverlayRenderer)renderer).bindTexture(image);
                    }
                } else if (Type.facemaskdisplace == node.getType()) {
                    renderer = createDisplacedMesh(node, context, config, folder, effect, fromAssets);
                } else {
                    renderer = new LandmarkRenderer(config, node.getGeometry_type(), node.getHigh_poly());
                }
                if (node.getBlend_mode() != null) {
                    renderer.getProgram().setRenderType(node.getBlend_mode());
                }
                break;
        }

        String uv = node.getUv();
        renderer.flipped = node.isDoubleSided();
        renderer.blended = node.isSmoothSkin();
        // Weights parsed from the uv string take precedence; only when getWeights returns null is
        // the uv string read as UV data from the effect.
        double weights[] = MasquesHelper.getWeights(uv);
        renderer.setTexCoords(weights != null ? weights : MasquesHelper.getUvData(uv, effect));
        renderer.setIndices(MasquesHelper.getIndices(node.getIndices()));
        // A chin size of zero or less keeps the renderer's default radius. The forehead source
        // took the radius when the renderer was built, so it is built again with the new one.
        if (node.getChin_size() > 0) {
            renderer.radius = node.getChin_size();
            if (renderer.vertexSource instanceof ForeheadSource) {
                renderer.vertexSource = new ForeheadSource(renderer.region, renderer.radius);
            }
        }
        // Texture, opacity and face index are set the same way whichever class was picked above.
        Texture image = MasquesHelper.createImageTexture(context, node.getImage(), folder, effect, fromAssets);
        renderer.getProgram().setTexture(image);
        renderer.getProgram().setOpacity(node.getOpacity());
        renderer.faceIndex = node.getFace_index();
        if (node.getLayer() != null) {
        }
        // Only a TexturedRenderer gets brightness and background influence; the first five blend
        // modes produce it for mask types other than smooth and displace.
        if (renderer instanceof TexturedRenderer) {
            renderer.getProgram().setBrightness(node.getBrightness());
            renderer.getProgram().setBackgroundInfluence(node.getBackground_influence());
        }
        return renderer;
    }

    /**
     * Chooses tracking from the animation token: follow the default face, follow the face index
     * the token carries, or stick to the point index it carries; any other token yields null.
     * Placement then comes either from a full 3D transform matrix, which skips scale and offset,
     * or from scale and offset.
     */
    public static TransformEffect createAnimator(Node node, ColorMaskRenderer mesh) {
        TransformEffect animator = null;
        if (TrackingTokens.isFollowToken(node.getAnimation())) {
            animator = new TransformEffect(mesh, node.getName());
        } else if (TrackingTokens.hasFollowPrefix(node.getAnimation())) {
            int faceIndex = TrackingTokens.parseFollowIndex(node.getAnimation());
            animator = new TransformEffect(mesh, node.getName(), faceIndex);
        } else if (TrackingTokens.hasStickPrefix(node.getAnimation())) {
            int index = TrackingTokens.parseStickIndex(node.getAnimation());
            animator = new TransformEffect(mesh, node.getName());
            animator.setPointIndex(index);
        }
        if (animator != null) {
            if (node.getTransformMatrix3d() != null) {
                animator.setTransform(node.getTransformMatrix3d());
            } else {
                // A 3D scale wins over the uniform one, and a uniform scale of 0 or less sets no
                // scale at all.
                if (node.getScale3d() != null) {
                    animator.setScale(node.getScale3d());
                } else if (node.getScale() > 0) {
                    animator.setUniformScale(node.getScale());
                }
                if (node.getOffset3d() != null) {
                    animator.setOffset(node.getOffset3d());
                }
            }
        }
        return animator;
    }

    public static TransformedQuadRenderer createSpriteLayer(Node node, Context context, DeviceConfig config, String folder, Effect effect, boolean fromAssets) {
        TransformedQuadRenderer renderer = new TransformedQuadRenderer(config);
        if (node.getImage() != null) {
            Texture image = MasquesHelper.createImageTexture(context, node.getImage(), folder, effect, fromAssets);
            renderer.getProgram().setTexture(image);
        }
        // The x offset mirrors the node's range across the unit width: x 0.1 with sizeX 0.3 gives
        // 1 - 0.3 - 0.1 = 0.6, so the range 0.6 to 0.9 replaces 0.1 to 0.4. y is used as given.
        renderer.setOffset(1 - node.getSizeX() - node.getX(), node.getY());
        renderer.setScale(node.getSizeX(), node.getSizeY());
        if (node.getRender_type() != null) {
            renderer.getProgram().setRenderType(node.getRender_type());
        }
        renderer.getProgram().setOpacity(node.getOpacity());
        return renderer;
    }
}
