/*
 * Wraps an Android Surface in an EGL window surface when constructed; release frees the EGL
 * surface and, if requested, the Surface itself.
 */
package unnamed;

import android.view.Surface;

public class EglSurface extends EglSurfaceBase {
	private Surface surface;
	private boolean releaseOnClose;
	
	public EglSurface(EglCore eglCore, Surface surface, boolean releaseOnClose) {
		super(eglCore);
		createSurface(surface);
		this.surface = surface;
		this.releaseOnClose = releaseOnClose;
	}
	
	public void release() {
		releaseSurface();
		if (surface != null) {
			if (releaseOnClose) {
				surface.release();
			}
			surface = null;
		}
	}
}
