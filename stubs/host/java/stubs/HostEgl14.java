/*
 * Swaps always report success here and pass frames from remembered window surfaces on to
 * HostMediaCodec, whereas a real eglSwapBuffers can return false.
 */
package stubs;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Host stand-in (registered in robolectric.properties): on a device, swapping an EGL window
 * surface made from an encoder's input surface hands the drawn frame to the encoder. Robolectric's
 * EGL14 keeps no link between the two, so this remembers each window surface's window and passes
 * every swap on to HostMediaCodec.
 */
@Implements(EGL14.class)
public class HostEgl14 extends ShadowEGL14 {
    private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                       int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
        windows.put(surface, window);
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = windows.get(surface);
        if (window != null) {
            HostMediaCodec.onFrameDrawn(window);
        }
        return true;
    }
}
