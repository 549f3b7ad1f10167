/*
 * OpenGL ES helpers used across the other classes, all needing a current GL context on the calling
 * thread. checkError turns the GL error flag into a logged RuntimeException after a call. logInfo
 * dumps driver strings, and queryCapabilities reads the version, vendor, compressed texture
 * formats and extension names into a GlCapabilities snapshot. Static flags let each logging path
 * fire only on its first call, while queryCapabilities still re-queries the driver every time.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Some OpenGL utility functions.
 */
public class GlUtil {

    /**
     * The 4x4 identity in OpenGL column-major layout, filled once by the static block below; the
     * array is public and mutable, so a write by any caller changes it for every user.
     */
    public static final float[] identity = new float[16];

    static {
        Matrix.setIdentityM(identity, 0);
    }

    /**
     * Checks for OpenGL errors, throws a RuntimeException if one is found.
     *
     * @param op Label for the operation in question.
     */
    public static void checkError(String op) {
        // glGetError returns and clears one error flag per call, so only one pending error is
        // reported here. For example, error 1282 under label "glBindTexture 3" throws
        // "glBindTexture 3: glError 0x502".
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GLUtil", msg);
            throw new RuntimeException(msg);
        }
    }

    // print the list of extensions supported by the GL, only once
    private static boolean infoPending = true;
    public static void logInfo() {
        if (infoPending) {
            Log.i("GLUtil", "GL_VENDOR  : " + GLES20.glGetString(GLES20.GL_VENDOR));
            Log.i("GLUtil", "GL_RENDERER: " + GLES20.glGetString(GLES20.GL_RENDERER));
            Log.i("GLUtil", "GL_VERSION : " + GLES20.glGetString(GLES20.GL_VERSION));
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            if (extensions != null) {
                // The extension string is space-separated; the first name goes on the labelled
                // line and the rest are indented to line up beneath it.
                String[] extensionsArray = extensions.split(" ");
                boolean isFirst = true;
                for (String extension : extensionsArray) {
                    if (isFirst) {
                        Log.i("GLUtil", "GL_EXTENSIONS: " + extension);
                    } else {
                        Log.i("GLUtil", "               " + extension);
                    }
                    isFirst = false;
                }
            } else {
                Log.i("GLUtil", "GL_EXTENSIONS: not available");
            }
            // The flag is cleared even when the extension string was null, so that case is also
            // logged only once.
            infoPending = false;
        }
    }

    // query current OpenGL capabilities; they are logged only once
    private static boolean capsPending = true;
    /**
     * Each call reads fresh values from the current context; only the logging below is limited to
     * the first call.
     */
    public static GlCapabilities queryCapabilities() {

        String version = GLES20.glGetString(GLES20.GL_VERSION);
        if (version != null) {
            // Example: "OpenGL ES 3.2 build 1.5" is lowercased, cut at " build" to "opengl es
            // 3.2", then stripped of its prefix to "3.2".
            version = version.toLowerCase();
            int idx = version.indexOf(" build");
            // The check is idx > 0, so a string that begins with " build" is kept whole.
            if (idx > 0) {
                version = version.substring(0, idx);
            }
            if (version.startsWith("opengl es ")) {
                version = version.substring("opengl es ".length());
            }
        }

        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);

        // The driver is asked for the count first, and the format array is sized to it; a count of
        // 0 gives an empty array and an empty set.
        int[] formatCountBuffer = new int[1];

        GLES20.glGetIntegerv(GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, formatCountBuffer, 0);
        int formatCount = formatCountBuffer[0];

        int[] formatsBuffer = new int[formatCount];
        // A TreeSet keeps family names sorted and unique, since many codes map to one name; codes
        // 0x8C00 through 0x8C03 together add just "PVRTC".
        Set<String> compressionFormats = new TreeSet<>();

        GLES20.glGetIntegerv(GLES20.GL_COMPRESSED_TEXTURE_FORMATS, formatsBuffer, 0);

        for (int i = 0; i < formatCount; ++i) {
            // Each reported code is matched against these ranges in order, inclusive at both ends,
            // and the first match decides its family name.
            if (formatsBuffer[i] >= 0x8C00 && formatsBuffer[i] <= 0x8C03) {
                compressionFormats.add("PVRTC");
            } else if (formatsBuffer[i] >= 0x9137 && formatsBuffer[i] <= 0x9138) {
                compressionFormats.add("PVRTC2");
            } else if (formatsBuffer[i] >= 0x9270 && formatsBuffer[i] <= 0x9279) {
                // 0x9270 to 0x9273 (R11 and RG11, unsigned and signed) count as EAC; the rest of
                // this range counts as ETC2.
                if (formatsBuffer[i] <= 0x9273) {
                    compressionFormats.add("EAC");
                } else {
                    compressionFormats.add("ETC2");
                }
            } else if ((formatsBuffer[i] >= 0x93B0 && formatsBuffer[i] <= 0x93BD) // 4x4 - 12x12
                    || (formatsBuffer[i] >= 0x93C0 && formatsBuffer[i] <= 0x93C9) // same 4x4 - 12x12
                    || (formatsBuffer[i] >= 0x93D0 && formatsBuffer[i] <= 0x93DD) // same 4x4 - 12x12
                    || (formatsBuffer[i] >= 0x93E0 && formatsBuffer[i] <= 0x93E9)) { // same 4x4 - 12x12
                compressionFormats.add("ASTC");
            } else if (formatsBuffer[i] == 0x8D64) {
                compressionFormats.add("ETC1");
            } else if (formatsBuffer[i] == 0x8C92
                    || formatsBuffer[i] == 0x8C93
                    || formatsBuffer[i] == 0x87EE) { // AMD_compressed_ATC_texture
                compressionFormats.add("ATC");
            } else if (formatsBuffer[i] >= 0x83F0 && formatsBuffer[i] <= 0x83F1) {
                compressionFormats.add("DXT1");
            } else if (formatsBuffer[i] == 0x83F2) {
                compressionFormats.add("DXT3");
            } else if (formatsBuffer[i] == 0x83F3) {
                compressionFormats.add("DXT5");
            } else if (formatsBuffer[i] == 0x87F9 || formatsBuffer[i] == 0x87FA) {
                compressionFormats.add("3DC");
            } else if (formatsBuffer[i] >= 0x8B90 && formatsBuffer[i] <= 0x8B99) {
                // Codes 0x8B90 to 0x8B99 are lumped under one pattern label instead of a family
                // name.
                compressionFormats.add("0x8b9*");
            } else {
                // Any unmatched code is kept as lowercase hex, so code 0xABCD is stored as
                // "0xabcd".
                compressionFormats.add("0x" + Integer.toHexString(formatsBuffer[i]));
            }
        }

        String extensionsString = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        Set<String> extensions = new HashSet<>(Arrays.asList(extensionsString.split(" ")));

        Set<String> frameBufferFetch = new TreeSet<>();
        Set<String> advancedBlend = new TreeSet<>();
        Set<String> advancedBlendCoherent = new TreeSet<>();
        Set<String> textureBarrier = new TreeSet<>();
        // Extensions are bucketed by name suffix, so the same feature under any vendor prefix
        // lands in one sorted set.
        for (String extension : extensions) {
            if (extension.endsWith("_shader_framebuffer_fetch")) {
                frameBufferFetch.add(extension);
            } else if (extension.endsWith("_blend_equation_advanced")) {
                advancedBlend.add(extension);
            } else if (extension.endsWith("_blend_equation_advanced_coherent")) {
                advancedBlendCoherent.add(extension);
            } else if (extension.endsWith("_texture_barrier")) {
                textureBarrier.add(extension);
            }
        }

        // This is an exact-name test against the split extension set, not a suffix match.
        boolean hasOpenGLExtensionPack = extensions.contains("GL_ANDROID_extension_pack_es31a");

        GlCapabilities capabilities = new GlCapabilities(compressionFormats,
                vendor, version,
                frameBufferFetch, advancedBlend, advancedBlendCoherent, textureBarrier,
                hasOpenGLExtensionPack);

        // Logging happens only on the first call, but the snapshot is built and returned on every
        // call.
        if (capsPending) {
            capabilities.log();
            capsPending = false;
        }

        return capabilities;
    }

    /**
     * Plain holder of the queried values; its fields are package-visible, and the sets are stored
     * exactly as passed in.
     */
    public static class GlCapabilities {

        Set<String> compressionFormats;

        String vendor;
        String version;

        Set<String> frameBufferFetchExtensions;
        Set<String> advancedBlendExtensions;
        Set<String> advancedBlendCoherentExtensions;
        Set<String> textureBarrierExtensions;

        boolean hasExtensionPack;

        public GlCapabilities(Set<String> compressionFormats, String vendor, String version,
                              Set<String> frameBufferFetchExtensions,
                              Set<String> advancedBlendExtensions,
                              Set<String> advancedBlendCoherentExtensions,
                              Set<String> textureBarrierExtensions,
                              boolean hasExtensionPack) {
            this.compressionFormats = compressionFormats;
            this.vendor = vendor;
            this.version = version;
            this.frameBufferFetchExtensions = frameBufferFetchExtensions;
            this.advancedBlendExtensions = advancedBlendExtensions;
            this.advancedBlendCoherentExtensions = advancedBlendCoherentExtensions;
            this.textureBarrierExtensions = textureBarrierExtensions;
            this.hasExtensionPack = hasExtensionPack;
        }

        public void log() {
            // Each bundle entry is logged as "key: value".
            Bundle b = toBundle();
            for (String key : b.keySet()) {
                Log.i("GLUtil", key + ": " + b.get(key));
            }
        }

        public Bundle toBundle() {
            Bundle extras = new Bundle();
            // When compressionFormats is null, the returned bundle is empty. Otherwise all eight
            // keys are filled, and each set is rendered in its iteration order, such as "[ASTC,
            // ETC2]".
            if (compressionFormats != null) {
                extras.putString("textureCompressionFormats", Arrays.toString(compressionFormats.toArray()));
                extras.putString("vendor", vendor);
                extras.putString("version", version);
                extras.putString("frameBufferFetch", Arrays.toString(frameBufferFetchExtensions.toArray()));
                extras.putString("advancedBlend", Arrays.toString(advancedBlendExtensions.toArray()));
                extras.putString("advancedBlendCoherent", Arrays.toString(advancedBlendCoherentExtensions.toArray()));
                extras.putString("textureBarrier", Arrays.toString(textureBarrierExtensions.toArray()));
                extras.putString("hasOpenGLExtensionPack", String.valueOf(hasExtensionPack));
            }
            return extras;
        }

    }

}
