/*
 * glGetString gives fixed strings here; the real call reports the driver's own.
 */
package stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Host stand-in (registered in robolectric.properties): Robolectric's GLES20 answers glGetString
 * with null, which GlUtil.queryCapabilities cannot split; this names the host's GL instead. The
 * other GL calls stay Robolectric's.
 */
@Implements(GLES20.class)
public class HostGles20 extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR:
                return "Robolectric";
            case GLES20.GL_RENDERER:
                return "ShadowGLES20";
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0";
            case GLES20.GL_EXTENSIONS:
                return "GL_OES_EGL_image_external";
            default:
                return null;
        }
    }
}
