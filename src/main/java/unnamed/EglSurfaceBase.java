/*
 * Holds one EGL window surface made through an EglCore and passes make-current, buffer swap,
 * presentation time and size queries to that core. The handle starts as EGL_NO_SURFACE.
 * createSurface works only while it is unset, and releaseSurface frees and resets it, so
 * createSurface can run again. A width or height below zero is queried from EGL on each call.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

public class EglSurfaceBase {
	private EGLSurface surface = EGL14.EGL_NO_SURFACE;
	private int width = -1;
	private int height = -1;
	protected EglCore eglCore;
	
	protected EglSurfaceBase(EglCore eglCore) {
		this.eglCore = eglCore;
	}
	
	public void createSurface(Object surface) {
		if (this.surface != EGL14.EGL_NO_SURFACE) {
			throw new IllegalStateException("surface already created");
		}
		this.surface = eglCore.createWindowSurface(surface);
	}
	
	public int getWidth() {
		return width < 0 ? eglCore.querySurface(surface, EGL14.EGL_WIDTH) : width;
	}
	
	public int getHeight() {
		return height < 0 ? eglCore.querySurface(surface, EGL14.EGL_HEIGHT) : height;
	}
	
	public void releaseSurface() {
		eglCore.releaseSurface(surface);
		surface = EGL14.EGL_NO_SURFACE;
		width = height = -1;
	}
	
	public void makeCurrent() {
		eglCore.makeCurrent(surface);
	}
	
	public boolean swapBuffers() {
		boolean result = eglCore.swapBuffers(surface);
		if (!result) {
			Log.i("GLUtil", "WARNING: swapBuffers() failed");
		}
		return result;
	}
	
	public void setPresentationTime(long nsecs) {
		eglCore.setPresentationTime(surface, nsecs);
	}
}
