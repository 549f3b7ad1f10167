/*
 * Keeps one process-wide EffectScript and CameraSquare behind an eagerly created instance returned
 * by getInstance. Each accessor locks that instance, so a single read or write is atomic. Reading
 * both values takes two locks, though, and can pair values from different updates. Both start as
 * null.
 */
package me.zenrator.sdk.android.javascript.rhino;

import me.zenrator.sdk.android.effect.base.EffectScript;

import unnamed.CameraSquare;

public class JSMaskSingleton {

    private static final JSMaskSingleton instance = new JSMaskSingleton();

    private EffectScript currentMask = null;
    private CameraSquare cameraSquare = null;

    static public JSMaskSingleton getInstance() {
        return instance;
    }

    public synchronized void setCurrentMask(EffectScript mask) {
        currentMask = mask;
    }

    public synchronized void setCameraSquare(CameraSquare square) {
        cameraSquare = square;
    }

    public synchronized EffectScript getCurrentMask() {
        return currentMask;
    }

    public synchronized CameraSquare getCameraSquare() {
        return cameraSquare;
    }
}
