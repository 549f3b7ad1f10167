/*
 * Runs a scripted face effect: a ScriptEngine script builds and animates scene objects by calling
 * the public js* methods, which keep named objects in objectsById and their animators in
 * animators. The lifecycle is init, which clears both maps, then activate, which runs the script's
 * init when needed and initScene, then per-frame updateFace or updateFaces and updateFrame, then
 * deactivate, which runs destroyScene and releases the engine and the sound. Face-point queries
 * need currentFace, which is set only during the script's updateFace call, while headMatrix keeps
 * the last head pose afterwards. Animators report their end back to the script through onEvent.
 */
package me.zenrator.sdk.android.masques;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zenrator.sdk.android.javascript.JSMaskSingleton;

import unnamed.AnimationListener;
import unnamed.Animator;
import unnamed.AssetTexture;
import unnamed.Effect;
import unnamed.FaceData;
import unnamed.FacePointAnimator;
import unnamed.Layer;
import unnamed.LightTextureObject;
import unnamed.Motion2DAnimator;
import unnamed.Plane;
import unnamed.Scene;
import unnamed.SceneObject;
import unnamed.ScriptEngine;
import unnamed.TextureSquare;
import unnamed.Transform;
import unnamed.VisibleObject;

public abstract class BaseScriptEffect extends Effect implements AnimationListener {

    /**
     * Scene objects created by the script, keyed by the name the script gives them; the other js*
     * methods look objects up here.
     */
    public Map<String, SceneObject> objectsById;
    /**
     * At most one animator per object name; a new animator for the same name replaces the map
     * entry.
     */
    public Map<String, Animator> animators;

    protected Context context;
    protected Scene scene;
    protected ScriptEngine jsEngine;

    public Notification notificationType;

    public String url;
    public String assetDir;
    public boolean masquesSchema;
    /**
     * Scratch matrix for the inverse in jsTransformPoint, shared by all instances because it is
     * static.
     */
    private static float[] tmpMatrix = new float[16];

    public BaseScriptEffect() {
        objectsById = new HashMap<>();
        animators = new HashMap<>();
    }

    @Override
    public void init(Context context, Scene scene) {
        super.init(context, scene);
        // Objects and animators from an earlier run are dropped so names start fresh for the new
        // scene.
        objectsById.clear();
        animators.clear();
        this.scene = scene;
        this.context = context;
    }

    @Override
    public void activate() {
        super.activate();
        // Registers this effect as the current mask with JSMaskSingleton before any script
        // function runs.
        JSMaskSingleton.getInstance().setCurrentMask(this);

        if (jsEngine != null) {
            // When the engine needs init, the three layers are emptied and the script's init runs
            // again, so a reactivated effect does not keep objects from its last run; initScene
            // runs on every activation.
            if (jsEngine.needsInit()) {
                preLayer2d.clear();
                layer2d.clear();
                globalLayer.clear();

                Object[] args = {};
                jsEngine.call("init", args);
            }
            Object[] args = {};
            jsEngine.call("initScene", args);
        }

        // The sound asset is reloaded on every activation; loadSound frees any earlier player
        // first.
        loadSound("test/beep.mp3");
    }

    public abstract void prepareScene();

    public void resolveAssetDir() {
        if (masquesSchema) {
            // With the masques schema the URL must look like masques/effect_name/scene.js, so
            // masques/cat/scene.js gives masques/cat; otherwise the last character is dropped, so
            // dir/ gives dir.
            String[] splitUrl = url.split("/");
            if (splitUrl.length < 2) {
                throw new IllegalArgumentException("url should contain valid " +
                        "asset path by schema masques/effect_name/schene.js");
            }
            assetDir = "masques/" + splitUrl[1];
        } else {
            assetDir = url.substring(0, url.length() - 1);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (jsEngine != null) {
            Object[] args = {};
            // destroyScene runs before release, while the engine can still execute script code.
            jsEngine.call("destroyScene", args);
            jsEngine.release();
        }

        releaseSound();
    }

    @Override
    public void updateFaces(List<FaceData> faces) {
        super.updateFaces(faces);

        // With several faces the animators get the whole list at once
        if (faceCount > 1) {

            // All animators share one timestamp so they advance consistently within the frame.
            long time = System.nanoTime();
            for (Animator animator : animators.values()) {
                animator.updateFaces(time, faces);
            }
        }
    }

    @Override
    public void updateFace(FaceData face, float projectionWidth, float projectionHeight, float projectionDepth) {
        super.updateFace(face, projectionWidth, projectionHeight, projectionDepth);

        // With one face or none the animators are fed here, per face, instead of through
        // updateFaces, so they are not fed twice.
        if (faceCount <= 1) {
            long time = System.nanoTime();
            for (Animator animator : animators.values()) {
                animator.updateFace(time, face);
            }
        }

        if (jsEngine != null) {
            // The face is exposed to the js* query methods only for the length of this script
            // call; headMatrix is the face's model matrix and keeps its value afterwards.
            currentFace = face;
            headMatrix = face.modelMatrix;

            Object[] args = {};
            long time = System.nanoTime();
            jsEngine.call("updateFace", args);
            // Script time for this face is stored in faceUpdateNanos, and 0 is stored when no
            // script is loaded.
            faceUpdateNanos = System.nanoTime() - time;

            currentFace = null;
        } else {
            faceUpdateNanos = 0;
        }
    }

    @Override
    public void updateFrame(float timeDiff) {
        super.updateFrame(timeDiff);

        if (jsEngine != null) {
            // timeDiff goes to the script's onEnterFrame unchanged, and the script's run time goes
            // to frameUpdateNanos.
            Object[] args = {timeDiff};
            long time = System.nanoTime();
            jsEngine.call("onEnterFrame", args);
            frameUpdateNanos = System.nanoTime() - time;
        } else {
            frameUpdateNanos = 0;
        }
    }

    @Override
    public Notification getNotification() {
        return notificationType;
    }

    public void initEngine(String[] scenes) {
        // A null or empty scene list leaves jsEngine null, and every script call in this class is
        // then skipped.
        if (scenes != null && scenes.length > 0) {
            jsEngine = new ScriptEngine();
            jsEngine.loadScripts(this, scenes);

            Object[] args = {};
            // init runs right after loading, so activate repeats it only when needsInit reports
            // so.
            jsEngine.call("init", args);
        }
    }

    protected FaceData currentFace;
    protected float[] headMatrix;

    public void jsRemoveAllObjects() {
        // Each object is removed from all three layers, since the map does not record which layer
        // it was added to.
        for (SceneObject object : objectsById.values()) {
            preLayer2d.remove(object);
            layer2d.remove(object);
            globalLayer.remove(object);
        }
        objectsById.clear();

        for (Animator animator : animators.values()) {
            // Listeners are cleared so a dropped animator no longer reports onAnimationEnd to this
            // effect.
            animator.setListener(null);
        }
        animators.clear();
    }

    public SceneObject jsGetObjectById(String name) {
        return objectsById.get(name);
    }

    public void jsSetObjectVisible(String name, boolean visible) {
        SceneObject object = jsGetObjectById(name);
        if (object != null && object instanceof VisibleObject) {
            ((VisibleObject)object).setVisible(visible);
        }
    }

    public void jsCreateTextureSquareObject(String name, String filename, float width, float height) {
        TextureSquare squareObject = new TextureSquare(scene);
        // The texture path depends on assetDir, so resolveAssetDir must have run first; the object
        // is only registered by name and joins a layer through jsAddObjectsToLayer. A reused name
        // replaces the map entry but not the older object in any layer.
        String fullPath = assetDir + File.separator + filename;
        squareObject.setTexture(new AssetTexture(context, fullPath, masquesSchema));
        squareObject.width = width;
        squareObject.height = height;

        objectsById.put(name, squareObject);
    }

    public void jsCreatePlane(String name, String filename, float width, float height) {
        Plane object = new Plane(scene, width, height);
        String fullPath = assetDir + File.separator + filename;
        object.setTexture(new AssetTexture(context, fullPath, masquesSchema));
        object.depthTest = false;

        objectsById.put(name, object);
    }

    public void jsAddObjectsToLayer(String layerName, List<String> objectNames) {
        Layer layer = getLayer(layerName);
        // An unknown layer name does nothing, and names without an object are skipped.
        if (layer != null) {
            for (String objectName : objectNames) {
                SceneObject object = objectsById.get(objectName);
                if (object != null) {
                    layer.add(object);
                }
            }
        }
    }

    public void jsRemoveObjectsFromLayer(String layerName, List<String> objectNames) {
        Layer layer = getLayer(layerName);
        if (layer != null) {
            for (String objectName : objectNames) {
                SceneObject object = objectsById.get(objectName);
                if (object != null) {
                    layer.remove(object);
                }
                // Besides leaving the layer, each name is dropped from objectsById and its
                // animator is detached and removed, so the script can no longer reach the object
                // by that name, even if it is also in another layer.
                objectsById.remove(objectName);
                Animator animator = animators.get(objectName);
                if (animator != null) {
                    animator.setListener(null);
                }
                animators.remove(objectName);
            }
        }
    }

    private Layer getLayer(String layerName) {
        Layer layer = null;

        // Names are matched exactly and case-sensitively; anything else gives null.
        if ("prelayer2d".equals(layerName)) {
            layer = preLayer2d;
        } else if ("layer2d".equals(layerName)) {
            layer = layer2d;
        } else if ("layerglobal".equals(layerName)) {
            layer = globalLayer;
        }

        return layer;
    }

    public float[] jsGetEyePosition(String eye) {
        if (currentFace != null) {
            float[] eyePos = new float[3];

            // Each eye is the mean of four landmarks: offsets 0, 3, 9 and 12 in points3d pick
            // points start, start+1, start+3 and start+4, so left uses 37, 38, 40, 41 and right
            // uses 43, 44, 46, 47.
            final int left = 37;
            final int right = 43;
            final int step = 3;

            if ("left".equals(eye)) {
                eyePos[0] = (currentFace.points3d[left*step] + currentFace.points3d[left*step + 3] + currentFace.points3d[left*step + 9] + currentFace.points3d[left*step + 12]) / 4;
                eyePos[1] = (currentFace.points3d[left*step + 1] + currentFace.points3d[left*step + 4] + currentFace.points3d[left*step + 10] + currentFace.points3d[left*step + 13]) / 4;
                eyePos[2] = (currentFace.points3d[left*step + 2] + currentFace.points3d[left*step + 5] + currentFace.points3d[left*step + 11] + currentFace.points3d[left*step + 14]) / 4;
            } else if ("right".equals(eye)) {
                eyePos[0] = (currentFace.points3d[right*step] + currentFace.points3d[right*step + 3] + currentFace.points3d[right*step + 9] + currentFace.points3d[right*step + 12]) / 4;
                eyePos[1] = (currentFace.points3d[right*step + 1] + currentFace.points3d[right*step + 4] + currentFace.points3d[right*step + 10] + currentFace.points3d[right*step + 13]) / 4;
                eyePos[2] = (currentFace.points3d[right*step + 2] + currentFace.points3d[right*step + 5] + currentFace.points3d[right*step + 11] + currentFace.points3d[right*step + 14]) / 4;
            }

            // Any eye name other than left or right returns {0, 0, 0}; null is returned outside a
            // face update.
            return eyePos;
        }
        return null;
    }

    public float jsGetMouthOpenState() {
        // Ratio of the distance between landmarks 62 and 66 to that between 60 and 64; 0.5 over
        // 2.0 gives 0.25, and 0 is returned when no face is current.
        return currentFace != null ? (landmarkDistance(currentFace, 62, 66) / landmarkDistance(currentFace, 60, 64)) : 0;
    }

    public float[] jsGetHeadPosition() {
        // headMatrix is column-major as in android.opengl.Matrix, so elements 12 to 14 are the
        // translation.
        return headMatrix != null ? new float[]{headMatrix[12], headMatrix[13], headMatrix[14]} : null;
    }

    public float[] jsGetHeadEulerAngles() {
        float[] angles = null;
        if (headMatrix != null) {
            angles = new float[3];

            // Splits the rotation into X, Y and Z angles in radians, read from the column-major
            // matrix; the identity gives all 0. When element 2 reaches ±1 the Y angle is ±π/2 and
            // X is fixed at 0, since X and Z can no longer be told apart.
            if (-1.0f < headMatrix[2] && headMatrix[2] < 1.0f) {
                angles[0] = (float) Math.atan2(headMatrix[6], headMatrix[10]);
                angles[1] = (float) -Math.asin(headMatrix[2]);
                angles[2] = (float) Math.atan2(headMatrix[1], headMatrix[0]);
            } else {
                angles[0] = 0;
                angles[1] = (float) ((headMatrix[2] <= -1.0f ? Math.PI : -Math.PI) * 0.5);
                angles[2] = (float) Math.atan2(-headMatrix[4], headMatrix[5]);
            }
        }
        return angles;
    }

    public float[] jsGetHeadScale() {
        float[] scales = null;
        if (this.headMatrix != null) {
            scales = new float[3];

            // Each scale is the length of one basis column; a uniform scale of 2 with no shear
            // gives {2, 2, 2}.
            scales[0] = vectorLength(headMatrix[0], headMatrix[1], headMatrix[2]);
            scales[1] = vectorLength(headMatrix[4], headMatrix[5], headMatrix[6]);
            scales[2] = vectorLength(headMatrix[8], headMatrix[9], headMatrix[10]);

        }
        return scales;
    }

    private static float landmarkDistance(FaceData face, int p1, int p2) {
        // points3d stores x, y, z for each landmark, so landmark i starts at 3*i.
        return vectorLength(
                face.points3d[3 * p1] - face.points3d[3 * p2],
                face.points3d[3 * p1 + 1] - face.points3d[3 * p2 + 1],
                face.points3d[3 * p1 + 2] - face.points3d[3 * p2 + 2]
        );
    }

    private static float vectorLength(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y*y + z*z);
    }

    public void jsTransformObject(String name, float scale, float x, float y, float z) {
        SceneObject object = objectsById.get(name);
        if (object != null) {
            Transform objectTransform = object.getTransform();
            // The transform is reset first, so repeated calls replace it instead of adding to it.
            objectTransform.setIdentity();
            objectTransform.scale(scale, scale, scale);
            objectTransform.translate(x, y, z);
        }
    }

    public void jsStickObjectToFace(String name) {
        SceneObject object = objectsById.get(name);
        // Needs currentFace, so it acts only during a script updateFace call, and the object takes
        // the head matrix as its whole transform.
        if (object != null && currentFace != null) {
            Transform objectTransform = object.getTransform();
            objectTransform.setIdentity();
            objectTransform.multiply(headMatrix);
        }
    }

    public float[] jsTransformPoint(String sourceLayer, String destinationLayer, float x, float y, float z) {
        float[] m = new float[3];

        // Only head0 to layerGlobal, using headMatrix, and layerGlobal to head0, using its
        // inverse, are handled, with the point taken at w = 1; any other pair, or no head matrix
        // yet, returns {0, 0, 0}.
        if ("head0".equals(sourceLayer)) {
            if (headMatrix != null) {
                if ("layerGlobal".equals(destinationLayer)) {
                    m[0] = headMatrix[0] * x + headMatrix[4] * y + headMatrix[8] * z + headMatrix[12];
                    m[1] = headMatrix[1] * x + headMatrix[5] * y + headMatrix[9] * z + headMatrix[13];
                    m[2] = headMatrix[2] * x + headMatrix[6] * y + headMatrix[10] * z + headMatrix[14];
                }
            }
        } else if ("layerGlobal".equals(sourceLayer)) {
            if ("head0".equals(destinationLayer)) {
                if (headMatrix != null) {
                    Matrix.invertM(tmpMatrix, 0, headMatrix, 0);
                    m[0] = tmpMatrix[0] * x + tmpMatrix[4] * y + tmpMatrix[8] * z + tmpMatrix[12];
                    m[1] = tmpMatrix[1] * x + tmpMatrix[5] * y + tmpMatrix[9] * z + tmpMatrix[13];
                    m[2] = tmpMatrix[2] * x + tmpMatrix[6] * y + tmpMatrix[10] * z + tmpMatrix[14];
                }
            }
        }

        return m;
    }

    public void jsStickObjectToFaceAndTransform3(String name, float[] translation, float[] rotation, float[] scale) {
        SceneObject object = objectsById.get(name);
        if (object != null && headMatrix != null) {
            Transform objectTransform = object.getTransform();
            objectTransform.setIdentity();
            if (translation != null) {
                objectTransform.translate(translation[0], translation[1], translation[2]);
            }
            if (rotation != null) {
                // Angles are converted from radians to degrees for rotate and applied about X,
                // then Y, then Z; a null array skips its step, and the head matrix is multiplied
                // in last.
                objectTransform.rotate(rotation[0] * (float)(180.0 / Math.PI), 1, 0, 0);
                objectTransform.rotate(rotation[1] * (float)(180.0 / Math.PI), 0, 1, 0);
                objectTransform.rotate(rotation[2] * (float)(180.0 / Math.PI), 0, 0, 1);
            }
            if (scale != null) {
                objectTransform.scale(scale[0], scale[1], scale[2]);
            }
            objectTransform.multiply(headMatrix);
        }
    }

    public void jsStickObjectToFaceAndTransform(String name, float scale, float x, float y, float z) {
        SceneObject object = objectsById.get(name);
        if (object != null && headMatrix != null) {
            Transform objectTransform = object.getTransform();
            objectTransform.setIdentity();
            // Same order as the array variant: local offset and scale first, then the head matrix.
            objectTransform.translate(x, y, z);
            objectTransform.scale(scale, scale, scale);
            objectTransform.multiply(headMatrix);
        }
    }

    public void jsStickObjectToPointOnFace3D(String objectName, int index, float scale, float offsetX, float offsetY, float offsetZ) {
        SceneObject object = objectsById.get(objectName);
        if (object != null && headMatrix != null && currentFace != null) {
            Transform objectTransform = object.getTransform();
            objectTransform.setIdentity();
            // Moves the object to the 3D position of landmark index plus the offset before scaling
            // and attaching it to the head.
            objectTransform.translate(currentFace.points3d[index*3] + offsetX, currentFace.points3d[index*3 + 1] + offsetY, currentFace.points3d[index*3 + 2] + offsetZ);
            objectTransform.scale(scale, scale, scale);
            objectTransform.multiply(headMatrix);
        }
    }

    public void jsStickObjectToPointOnFace2D(String objectName, int index) {
        jsStickObjectToPointOnFace2D(objectName, index, 0, 0);
    }

    public void jsStickObjectToPointOnFace2D(String objectName, int index, float offsetX, float offsetY) {
        SceneObject object = objectsById.get(objectName);
        // Only TextureSquare objects can follow a 2D face point; the animator is stored under the
        // object name, replacing any earlier one for that name.
        if (object != null && object instanceof TextureSquare) {
            FacePointAnimator animator = new FacePointAnimator((TextureSquare) object, objectName, index, offsetX, offsetY);
            animator.start();
            animators.put(objectName, animator);
        }
    }

    public void jsStartMotion2D(String objectName, long t1, float sx, float sy, float dx, float dy) {

        SceneObject object = objectsById.get(objectName);
        if (object != null && object instanceof TextureSquare) {
            // This effect is passed as the listener, so the animator's end reaches onAnimationEnd
            // and then the script.
            Motion2DAnimator animator = new Motion2DAnimator((TextureSquare) object, objectName, t1, sx, sy, dx, dy, this);
            animator.start();
            animators.put(objectName, animator);
        }
    }

    public void jsStartMotion2DFromFacePoint(String obj, long t1, int faceIndex, float sx, float sy, float dx, float dy) {
        if (currentFace != null) {
            // The index must fall inside points2d, which holds x, y pairs. The point plus the
            // start offset is divided by 480 after y is shifted by 80: point (240, 320) with no
            // offset starts at (0.5, 0.5).
            if (faceIndex >= 0 && faceIndex < currentFace.points2d.length/2) {
                final float scale = 480.0f;
                final float face_offset = 80;
                float x = (currentFace.points2d[faceIndex*2] + sx) / scale;
                float y = (currentFace.points2d[faceIndex*2+1] + sy - face_offset) / scale;
                jsStartMotion2D(obj, t1, x, y, dx, dy);
            }
        }
    }

    protected MediaPlayer soundPlayer;

    public void jsPlaySound() {
        try {
            // Pauses any current play and rewinds, so each call restarts the sound; if no prepared
            // player exists, the exception is only printed.
            jsStopAllSounds();
            soundPlayer.seekTo(0);
            soundPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jsStopAllSounds() {
        if (soundPlayer != null && soundPlayer.isPlaying()) {
            soundPlayer.pause();
        }
    }

    public void jsShowNotification(String type) {
        Log.e("enable", "enable");
        // An unknown type keeps the previous notificationType but still makes the notification
        // visible.
        if ("open_mouth".equals(type)) {
            notificationType = Notification.OPEN_MOUTH;
        }
        else if ("two_faces".equals(type)) {
            notificationType = Notification.SECOND_FACE;
        } else if ("give_kiss".equals(type)) {
            notificationType = Notification.GIVE_A_KISS;
        }
        setNotificationVisible(true);
    }

    public void jsDisableNotifications() {
        notificationType = Notification.NONE;
        setNotificationVisible(false);
    }

    public void jsMoveLightTexture(String name, float dx, float dy) {
        SceneObject object = jsGetObjectById(name);
        if (object != null) {
            // Offsets accumulate across calls; objects that are not LightTextureObject are
            // ignored.
            if (object instanceof LightTextureObject) {
                ((LightTextureObject) object).offsetX += dx;
                ((LightTextureObject) object).offsetY += dy;
            }
        }
    }

    public void jsSetTransparency(String name, float alpha) {
        SceneObject object = jsGetObjectById(name);
        if (object != null) {
            object.setAlpha(alpha);
        }
    }

    @Override
    public void onAnimationEnd(SceneObject target, Animator animator) {
        if (animator != null && jsEngine != null) {
            // The animator's name is the object name it was created with, so the script learns
            // which object finished.
            Object[] args = {"animationEnd", animator.getName()};
            jsEngine.call("onEvent", args);
        }
    }

    public abstract void jsCreateFace(String name);

    private void loadSound(String fileName) {
        // Frees any earlier player first; if opening or preparing fails, the error is printed and
        // soundPlayer may be left unprepared.
        releaseSound();
        try {
            soundPlayer = new MediaPlayer();
            AssetFileDescriptor file;
            file = context.getAssets().openFd(fileName);
            soundPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            soundPlayer.prepare();
            soundPlayer.setVolume(1.0f, 1.0f);
            soundPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseSound() {
        try {
            if (soundPlayer != null) {
                // stop is called only while playing, before release; the field is then nulled so
                // later calls see no player.
                if (soundPlayer.isPlaying()) {
                    soundPlayer.stop();
                }
                soundPlayer.release();
                soundPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
