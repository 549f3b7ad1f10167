/*
 * Contract between an effect and its script engine. It has three lifecycle calls, then js-prefixed
 * calls that create objects, group them in named layers, attach them to the tracked face, animate
 * them, play sounds and read face measurements. Objects are addressed by string id throughout.
 */
package me.zenrator.sdk.android.effect.base;

import java.util.List;

import unnamed.BaseRenderer;

/**
 * The effect's script side: the effect starts, stops and loads it, and the scripts reach these js*
 * methods through jsMaskSingleton.getCurrentMask().
 */
public interface EffectScript {
    void startEffect();

    void stopEffect();

    /**
     * Takes the scripts as an array of strings, loaded together in one call.
     */
    void loadScripts(String[] scripts);

    void jsSetObjectVisible(String id, boolean visible);

    void jsCreateTextureSquareObject(String id, String location, float width, float height);

    void jsCreatePlane(String id, String shaderPath, float width, float height);

    /**
     * Layers are named, and these calls move whole lists of object ids in or out at once.
     */
    void jsAddObjectsToLayer(String layerName, List<String> ids);

    void jsRemoveObjectsFromLayer(String layerName, List<String> ids);

    /**
     * Face readings come back as float arrays, except the mouth state, which is a single float.
     */
    float[] jsGetEyePosition(String eye);

    float jsGetMouthOpenState();

    float[] jsGetHeadPosition();

    float[] jsGetHeadEulerAngles();

    float[] jsGetHeadScale();

    void jsSetVideoShaderParameter(String key, float param);

    void jsTransformObject(String id, float scale, float dx, float dy, float dz);

    void jsStickObjectToFace(String id);

    float[] jsTransformPoint(String from, String to, float x, float y, float z);

    void jsStickObjectToFaceAndTransform3(String id, float[] move, float[] rotate, float[] scale);

    void jsStickObjectToFaceAndTransform(String id, float scale, float dx, float dy, float dz);

    void jsCreateFace(String id);

    void jsStickObjectToPointOnFace3D(String id, int pointIndex, float scale, float dx, float dy, float dz);

    /**
     * Two overloads: one without an offset, and one adding dx and dy.
     */
    void jsStickObjectToPointOnFace2D(String id, int pointIndex);

    void jsStickObjectToPointOnFace2D(String id, int pointIndex, float dx, float dy);

    void jsStartMotion2D(String id, long delay, float x0, float y0, float x1, float y1);

    void jsStartMotion2DFromFacePoint(String id, long delay, int facePointIndex, float dx, float dy, float x1, float y1);

    void jsStartRotation(String objectId, long duration, float[] axis, float angle0, float angle1, float basePosition, float[] pivot, boolean rotateInPlace);

    void jsStartFadeAnimation(String id, long duration, float alpha0, float alpha1);

    void jsPlaySound();

    void jsStopAllSounds();

    void jsShowNotification(String notification);

    void jsDisableNotifications();

    void jsMoveLightTexture(String id, float xOffset, float yOffset);

    void jsSetTransparency(String objectId, float alpha);

    void jsRemoveAllObjects();

    /**
     * The only call that returns a renderer, the BaseRenderer found for an id.
     */
    BaseRenderer jsGetObjectById(String objectId);
}
