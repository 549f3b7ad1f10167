/*
 * Holds per-material draw state and applies it in a fixed call order: begin, then bindMesh, the
 * draw calls, unbindMesh and finally end. Setters only store values. begin does the GL work: it
 * rebuilds the program when needed, binds each slot's texture or its fallback to the texture unit
 * of the same number, uploads all stored uniforms plus the combined u_Alpha, and picks a blend
 * function from the render type. end undoes the texture binding and the blending.
 */
package unnamed;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.zenrator.sdk.android.shape.constant.RenderType;

/**
 * A material: the program built from a ShaderSource (chosen by the render type unless set
 * directly), its textures and its uniforms. Texture slot n feeds sampler u_Texture (n = 0) or
 * u_TextureN. The program is rebuilt at the next begin when the shader or the kind of the slot 0
 * texture (external, premultiplied) changes. GL work must run on the render thread.
 */
public class SceneNode {
    /**
     * Fixed number of texture slots; a slot argument outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int SLOTS = 4;

    private ShaderSource shader = new ShaderSource();
    /**
     * The exact ShaderSource object the current program was built from. begin compares it with
     * shader by identity, so assigning any new shader object forces a rebuild.
     */
    private ShaderSource builtShader;
    private ShaderProgram program;
    private RenderType renderType = RenderType.Normal;
    private final Texture[] textures = new Texture[SLOTS];
    /**
     * Fallback slot for each slot; the default maps each slot to itself, which means no fallback.
     */
    private final int[] sources = {0, 1, 2, 3};
    /**
     * One uniform per name; setting a name with a different value type replaces the old entry.
     */
    private final Map<String, Uniform> uniforms = new HashMap<>();
    /**
     * Attribute locations enabled by bindMesh, so unbindMesh disables exactly those.
     */
    private final Set<Integer> enabledAttributes = new HashSet<>();
    private float opacity = 1.0f;
    private float alpha = 1.0f;
    private float scale = 1.0f;
    private float brightness = 1.0f;
    /**
     * brightness and backgroundInfluence are only stored and read back; nothing here sends them to
     * GL.
     */
    private float backgroundInfluence = 1.0f;
    public boolean doubleSided = false;

    public void setShader(ShaderSource shader) {
        this.shader = shader;
    }

    public ShaderSource getShader() {
        return shader;
    }

    /**
     * Also selects the shader that draws this type.
     */
    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
        // Each case builds a new shader object, so the next begin rebuilds the program even when
        // the type has not changed. Types without a case, Additive and Multiply among them, get a
        // plain ShaderSource and differ only in the blend function chosen in begin.
        switch (renderType) {
            case Grayscale:
                shader = new MonochromeShader();
                break;
            case Desaturate:
                shader = new SaturationShader();
                break;
            case AddNoise:
                shader = new NoiseShader();
                break;
            case AlphaTest:
                shader = new AlphaFragmentShader();
                break;
            case Blinn:
                shader = new LightingShader();
                break;
            case NightVision:
                shader = new NvShader();
                break;
            case Blend_Mask:
                shader = new BlendEffectShader(BlendEffectShader.BlendMode.Mask);
                break;
            case Blend_SoftLight:
                shader = new BlendEffectShader(BlendEffectShader.BlendMode.Softlight);
                break;
            case Blend_Paint:
                shader = new BlendEffectShader(BlendEffectShader.BlendMode.Paint);
                break;
            case Blend_Oldify:
                shader = new BlendEffectShader(BlendEffectShader.BlendMode.Oldify);
                break;
            case Blend_Displace:
                shader = new BlendEffectShader(BlendEffectShader.BlendMode.Displace_Desaturated);
                break;
            default:
                shader = new ShaderSource();
                break;
        }
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public void setTexture(Texture texture) {
        bindTextureAt(0, texture);
    }

    public void bindTextureAt(int slot, Texture texture) {
        textures[slot] = texture;
    }

    public Texture getTexture(int slot) {
        return textures[slot];
    }

    /**
     * Sampler slot reads the texture of slot source while slot has none of its own.
     */
    public void setSlot(int slot, int source) {
        // Example: setSlot(2, 0) with slot 2 empty binds slot 0's texture to unit 2 as well. Only
        // one step is followed: the source slot's own texture is used, not that slot's fallback.
        sources[slot] = source;
    }

    public void setUniform(String name, float[] matrix) {
        Uniform uniform = uniforms.get(name);
        if (uniform instanceof Mat4Uniform) {
            ((Mat4Uniform) uniform).setValue(matrix);
        } else {
            uniforms.put(name, new Mat4Uniform(name, matrix));
        }
    }

    public void setUniform(String name, float value) {
        Uniform uniform = uniforms.get(name);
        if (uniform instanceof FloatUniform) {
            ((FloatUniform) uniform).setValue(value);
        } else {
            uniforms.put(name, new FloatUniform(name, value));
        }
    }

    public void setUniform(String name, float x, float y) {
        Uniform uniform = uniforms.get(name);
        if (uniform instanceof Vec2Uniform) {
            ((Vec2Uniform) uniform).setValue(x, y);
        } else {
            uniforms.put(name, new Vec2Uniform(name, x, y));
        }
    }

    /**
     * Opacity, alpha and scale multiply into u_Alpha.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBlendWeight(float weight) {
        setUniform("u_BlendWeight", weight);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getAverageBrightness() {
        return brightness;
    }

    public void setBackgroundInfluence(float backgroundInfluence) {
        this.backgroundInfluence = backgroundInfluence;
    }

    public float getBackgroundAverage() {
        return backgroundInfluence;
    }

    public boolean hasTextureUnit(int slot) {
        // Slot 0 maps to u_Texture and slot n to u_TextureN, e.g. 2 to u_Texture2. Both this and
        // hasUniform return false until the first begin builds the program.
        return hasUniform(slot == 0 ? "u_Texture" : "u_Texture" + slot);
    }

    public boolean hasUniform(String name) {
        return program != null && program.getUniformLocation(name) != -1;
    }

    public boolean hasAttribute(String name) {
        return program != null && program.getAttribLocation(name) != -1;
    }

    public void init() {
        Texture first = textures[0];
        // The flags are set before prepare so the generated source matches the kind of the slot 0
        // texture; with no slot 0 texture both are false.
        shader.useExternalTexture = first != null && first.isExternal();
        shader.useRgba = first != null && first.isPremultiplied();
        shader.prepare();
        program = new ShaderProgram(new VertexShader(shader.vertexShader()),
                new FragmentShader(shader.fragmentShader()));
        // Recorded so begin can tell whether shader has been replaced since this build.
        builtShader = shader;
    }

    public void release() {
        if (program != null) {
            program.release();
            builtShader.release();
            program = null;
            builtShader = null;
        }
    }

    /**
     * Uses the program and binds textures, uniforms and blending for the draws up to end().
     */
    public void begin() {
        Texture first = textures[0];
        // Rebuilds when nothing is built yet, when the shader object has changed, or when the slot
        // 0 texture's external or premultiplied kind no longer matches the flags. An empty slot 0
        // never forces a rebuild.
        if (program == null || builtShader != shader || (first != null
                && (first.isExternal() != shader.useExternalTexture || first.isPremultiplied() != shader.useRgba))) {
            release();
            init();
        }
        program.use();

        for (int slot = 0; slot < SLOTS; slot++) {
            Texture texture = textures[slot] != null ? textures[slot] : textures[sources[slot]];
            int location = program.getUniformLocation(slot == 0 ? "u_Texture" : "u_Texture" + slot);
            // Skipped when neither the slot nor its fallback has a texture, or when the program
            // declares no such sampler. The sampler is set to the slot number, so slot n samples
            // texture unit n.
            if (texture != null && location != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot);
                texture.bind();
                GLES20.glUniform1i(location, slot);
            }
        }
        // Leaves unit 0 active, so texture binds made after begin do not land on a higher unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Stored through setUniform so it is uploaded with the other uniforms below; e.g. opacity
        // 0.5, alpha 0.8 and scale 1 give 0.4.
        setUniform("u_Alpha", opacity * alpha * scale);
        for (Uniform uniform : uniforms.values()) {
            uniform.apply(program);
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        switch (renderType) {
            case Additive:
            case AddNoise:
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                break;
            case Multiply:
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                break;
            default:
                // A premultiplied texture already carries alpha in its colour, so the source
                // factor is ONE instead of SRC_ALPHA.
                GLES20.glBlendFunc(shader.useRgba ? GLES20.GL_ONE : GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                break;
        }
        if (doubleSided) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
        GlUtil.checkError("SceneNode.begin");
    }

    public void end() {
        // Walks the slots in reverse with the same fallback lookup as begin, so every unit begin
        // could have bound is unbound, and the loop ends with unit 0 active.
        for (int slot = SLOTS - 1; slot >= 0; slot--) {
            Texture texture = textures[slot] != null ? textures[slot] : textures[sources[slot]];
            if (texture != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot);
                texture.unbind();
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        program.unuse();
    }

    /**
     * Points every attribute the program declares at the mesh stream of its semantic, from
     * startVertex on.
     */
    public void bindMesh(MeshBuffers mesh, int startVertex) {
        for (VertexField.Semantic semantic : VertexField.Semantic.values()) {
            VertexStream stream = mesh.getStream(semantic);
            // The program is only built by begin, so bindMesh must come after it.
            int location = program.getAttributeLocation(semantic);
            if (stream != null && location != -1) {
                GLES20.glEnableVertexAttribArray(location);
                stream.bindAttribute(location, semantic, startVertex);
                enabledAttributes.add(location);
            }
        }
    }

    public void unbindMesh(MeshBuffers mesh) {
        // Disables every location recorded since the last unbind, then clears the set for the next
        // bindMesh.
        for (int location : enabledAttributes) {
            GLES20.glDisableVertexAttribArray(location);
        }
        enabledAttributes.clear();
    }
}
