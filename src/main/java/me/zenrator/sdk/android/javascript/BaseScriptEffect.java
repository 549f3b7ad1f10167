/*
 * Exposes a face-tracking mask scene to a JavaScript engine: scripts create textured objects by
 * id, place them in one of three layers, stick them to the tracked head or face points, animate
 * them, and query face geometry through the public js-prefixed methods. The lifecycle runs in
 * order: startScripts loads the scripts and calls their init, onSceneStart re-runs init if needed
 * and then initScene, updateFace and updateFrame call the script's updateFace and onEnterFrame,
 * and release calls destroyScene. The objects and animations maps are shared between the bridge
 * methods and the per-frame updates. Face-dependent queries work only while updateFace is calling
 * the script, because faceData is set just for that call.
 */
package me.zenrator.sdk.android.javascript;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AssetFile;
import unnamed.RenderContext;
import unnamed.ModelMatrix;
import unnamed.TextureLoader;
import unnamed.JsScriptEngine;
import unnamed.MaskEffect;
import unnamed.Layer;
import unnamed.AnimationListener;
import unnamed.Animation;
import unnamed.FadeAnimation;
import unnamed.FacePointAnimation;
import unnamed.MotionAnimation;
import unnamed.RotationAnimation;
import unnamed.LightTextureObject;
import unnamed.SceneObject;
import unnamed.RenderableObject;
import unnamed.PlaneObject;
import unnamed.TextureSquareObject;
import unnamed.FaceData;

public abstract class BaseScriptEffect extends MaskEffect implements AnimationListener {
    protected MediaPlayer player;
    protected Context context;
    /**
     * Column-major 4x4 head transform from the most recent updateFace, with translation in
     * elements 12 to 14; unlike faceData it is kept after the script call returns.
     */
    protected float[] headMatrix;
    /**
     * Non-null only during the script's updateFace call, so face queries made at other times see
     * null.
     */
    protected FaceData faceData;
    protected RenderContext renderer;
    protected JsScriptEngine scriptEngine;
    public MaskEffect.Notification notification;

    /**
     * Script-assigned id to object; an object here is drawn only after jsAddObjectsToLayer puts it
     * into a layer.
     */
    public Map<String, SceneObject> objects = new HashMap<String, SceneObject>();
    /**
     * Keyed by object name, so each object has at most one running animation; a new one replaces
     * the map entry, and the old one then stops receiving face updates.
     */
    public Map<String, Animation> animations = new HashMap<String, Animation>();
    /**
     * Chooses how resolveSceneDir derives sceneDir and is passed to AssetFile when textures load.
     */
    public boolean usesMasqueSchema;
    public String sceneUrl;
    public String sceneDir;

    /**
     * Shared by all instances and overwritten by each layerGlobal-to-head0 transform.
     */
    private static float[] scratchMatrix = new float[16];

    public abstract void jsCreateFace(String modelNamePrefix);
    public abstract void onSceneReady();

    @Override
    public void init(Context context, RenderContext renderer) {
        super.init(context, renderer);

        // Clearing both maps lets a reused effect start without objects or animations from an
        // earlier scene.
        objects.clear();
        animations.clear();

        this.renderer = renderer;
        this.context = context;
    }

    @Override
    public void onSceneStart(MaskEffect.ScenePart scenePart) {
        super.onSceneStart(scenePart);

        // Registers this instance as the current mask in the singleton before any script function
        // runs on scene start.
        JSMaskSingleton.getInstance().setCurrentMask(this);

        if (scriptEngine != null) {
            // init runs again only when the engine reports it needs it, and the three layers are
            // emptied first; initScene runs on every scene start.
            if (scriptEngine.needsInit()) {
                // Reset the layers before the script's init runs
                preLayer2d.clear();
                layer2d.clear();
                layerGlobal.clear();
                scriptEngine.call("init");
            }
            
            scriptEngine.call("initScene");
        }

        // Reloads the sound on each start; loadSound releases any earlier player first.
        loadSound("test/beep.mp3");
    }

    /**
     * Derives the asset folder for texture paths. With the masque schema, "masques/foo/scene.js"
     * splits into three parts and gives "masques/foo"; a URL with no slash throws. Otherwise the
     * last character is dropped, so "scenes/foo/" becomes "scenes/foo", and an empty URL throws
     * StringIndexOutOfBoundsException.
     */
    public void resolveSceneDir() {
        if (usesMasqueSchema) {
            String[] substr = sceneUrl.split("/");
            // usual url for masques: masques/masque_name/scene.js
            if (substr.length < 2) {
                throw new IllegalArgumentException("url should contain valid asset path by schema masques/effect_name/schene.js");
            }
            sceneDir = "masques/" + substr[1];
        } else {
            sceneDir = sceneUrl.substring(0, sceneUrl.length() - 1);
        }
    }

    @Override
    public void release() {
        super.release();

        if (scriptEngine != null) {
            // The script's destroyScene runs before the engine is destroyed so it can still reach
            // the bridge methods.
            scriptEngine.call("destroyScene");
            scriptEngine.destroy();
        }
        
        releaseSound();
    }

    @Override
    public void updateFaces(List<FaceData> faceList) {
        super.updateFaces(faceList);

        // With more than one face, animations get the whole list here and updateFace skips them;
        // with one face or none, only updateFace feeds them.
        if (faceCount > 1) {
            long timestamp = System.nanoTime();
            for(Animation animation : animations.values()) {
                animation.onFacesUpdate(timestamp, faceList);
            }
        }
    }

    @Override
    public void updateFace(FaceData face, float projectionWidth, float projectionHeight, float projectionDepth) {
        super.updateFace(face, projectionWidth, projectionHeight, projectionDepth);

        if (faceCount <= 1) {
            long timestamp = System.nanoTime();
            for(Animation animation : animations.values()) {
                animation.onFaceUpdate(timestamp, face);
            }
        }

        if (scriptEngine != null) {
            // faceData and headMatrix are set before the call so the script's bridge calls can
            // read them, and faceData is cleared afterwards; faceUpdateTime is the script time in
            // nanoseconds, or 0 without an engine.
            faceData = face;
            headMatrix = face.headMatrix;
            long startTime = System.nanoTime();
            scriptEngine.call("updateFace");
            faceUpdateTime = System.nanoTime() - startTime;
            faceData = null;
        } else {
            faceUpdateTime = 0;
        }
    }

    @Override
    public void updateFrame(float timeDeltaSec) {
        super.updateFrame(timeDeltaSec);

        if (scriptEngine != null) {
            // Passes the frame delta in seconds to onEnterFrame; frameUpdateTime holds the call's
            // duration in nanoseconds.
            Object args[] = { timeDeltaSec };
            long startTime = System.nanoTime();
            scriptEngine.callWithArgs("onEnterFrame", args);
            frameUpdateTime = System.nanoTime() - startTime;
        } else {
            frameUpdateTime = 0;
        }
    }

    @Override
    public MaskEffect.Notification getNotification() {
        return notification;
    }

    /**
     * A null or empty array leaves scriptEngine unchanged, so if it is null every script call
     * elsewhere is skipped; the scripts get this object as their bridge host.
     */
    public void startScripts(String[] scripts) {
        if (scripts != null && scripts.length > 0) {
            // init script
            scriptEngine = new JsScriptEngine();
            scriptEngine.loadScripts(this, scripts);
            scriptEngine.call("init");
        }
    }

    // Bridge functions
    public void jsRemoveAllObjects() {
        // Each object is removed from all three layers, since the map does not record which layer
        // holds it.
        for(SceneObject object : objects.values()) {
            preLayer2d.remove(object);
            layer2d.remove(object);
            layerGlobal.remove(object);
        }
        objects.clear();

        // Clearing listeners stops ended animations from reporting animationEnd events to the
        // script.
        for(Animation animation : animations.values()) {
            animation.setListener(null);
        }
        animations.clear();
    }

    public SceneObject jsGetObjectById(String id) {
        return objects.get(id);
    }

    public void jsSetObjectVisible(String id, boolean visible) {
        SceneObject object = jsGetObjectById(id);
        // Only RenderableObject has a visibility flag; unknown ids and other types are ignored.
        if (object != null && object instanceof RenderableObject) {
            ((RenderableObject)object).setVisible(visible);
        }
    }

    /**
     * Texture path is relative to sceneDir, so resolveSceneDir must have run. Reusing an id
     * replaces the map entry but leaves the old object in any layer holding it.
     */
    public void jsCreateTextureSquareObject(String id, String texturePath, float x, float y) {
        TextureSquareObject object = new TextureSquareObject(renderer);
        object.setTexture(TextureLoader.load(
                new AssetFile(context,
                        sceneDir + File.separator + texturePath,
                        usesMasqueSchema)));
        object.x = x;
        object.y = y;
        objects.put(id, object);
    }

    public void jsCreatePlane(String id, String texturePath, float width, float height) {
        PlaneObject plane = new PlaneObject(renderer, width, height);
        plane.setTexture(TextureLoader.load(new AssetFile(context, sceneDir + File.separator + texturePath, usesMasqueSchema)));
        // The plane is created with enabledFlag cleared; like every new object it is in no layer
        // yet.
        plane.enabledFlag = false;
        objects.put(id, plane);
    }

    public void jsAddObjectsToLayer(String layerName, List<String> objectNames) {
        // Accepts only the exact names "prelayer2d", "layer2d" and "layerglobal"; anything else
        // does nothing, and unknown object names are skipped.
        Layer layer = findLayer(layerName);
        if (layer != null) {
            for (String name : objectNames) {
                SceneObject object = objects.get(name);
                if (object != null) {
                    layer.add(object);
                }
            }
        }
    }

    /**
     * Besides taking each object off the named layer, this drops its id and animation from the
     * maps even if the object was absent, so it cannot be re-added by name later. Nothing happens
     * when the layer name is unknown.
     */
    public void jsRemoveObjectsFromLayer(String layerName, List<String> objectNames) {
        Layer layer = findLayer(layerName);
        if (layer != null) {
            for (String name : objectNames) {
                SceneObject object = objects.get(name);
                if (object != null) {
                    layer.remove(object);
                }
                objects.remove(name);
                //remove animations
                Animation animation = animations.get(name);
                if (animation != null) {
                    animation.setListener(null);
                }
                animations.remove(name);
            }
        }
    }

    private Layer findLayer(String layerName) {
        Layer layer = null;
        if ("prelayer2d".equals(layerName)) {
            layer = preLayer2d;
        } else if ("layer2d".equals(layerName)) {
            layer = layer2d;
        } else if ("layerglobal".equals(layerName)) {
            layer = layerGlobal;
        }
        return layer;
    }

    /**
     * Averages x, y and z over four fixed vertices of the flat xyz vertex array, where vertex i
     * starts at i*3. Returns null outside the updateFace call and [0,0,0] for a side other than
     * "left" or "right".
     */
    public float[] jsGetEyePosition(String side) {
        float[] result = null;
        if (faceData != null) {
            result = new float[3];
            float[] vertexes = faceData.vertices;
            if ("left".equals(side)) {
                int[] leftEyeIndexes = new int[4];
                leftEyeIndexes[0] = 37;
                leftEyeIndexes[1] = 38;
                leftEyeIndexes[2] = 40;
                leftEyeIndexes[3] = 41;
                result[0] = (vertexes[leftEyeIndexes[0]*3] + vertexes[leftEyeIndexes[1]*3] + vertexes[leftEyeIndexes[2]*3] + vertexes[leftEyeIndexes[3]*3]) / 4;
                result[1] = (vertexes[leftEyeIndexes[0]*3+1] + vertexes[leftEyeIndexes[1]*3+1] + vertexes[leftEyeIndexes[2]*3+1] + vertexes[leftEyeIndexes[3]*3+1]) / 4;
                result[2] = (vertexes[leftEyeIndexes[0]*3+2] + vertexes[leftEyeIndexes[1]*3+2] + vertexes[leftEyeIndexes[2]*3+2] + vertexes[leftEyeIndexes[3]*3+2]) / 4;
            } else if ("right".equals(side)) {
                int rightEyeIndexes[] = new int[4];
                rightEyeIndexes[0] = 43;
                rightEyeIndexes[1] = 44;
                rightEyeIndexes[2] = 46;
                rightEyeIndexes[3] = 47;
                result[0] = (vertexes[rightEyeIndexes[0]*3] + vertexes[rightEyeIndexes[1]*3] + vertexes[rightEyeIndexes[2]*3] + vertexes[rightEyeIndexes[3]*3]) / 4;
                result[1] = (vertexes[rightEyeIndexes[0]*3+1] + vertexes[rightEyeIndexes[1]*3+1] + vertexes[rightEyeIndexes[2]*3+1] + vertexes[rightEyeIndexes[3]*3+1]) / 4;
                result[2] = (vertexes[rightEyeIndexes[0]*3+2] + vertexes[rightEyeIndexes[1]*3+2] + vertexes[rightEyeIndexes[2]*3+2] + vertexes[rightEyeIndexes[3]*3+2]) / 4;
            }
        }

        return result;
    }

    public float jsGetMouthOpenState() {
        float mouthState = 0;
        if (faceData != null ) {
            // Ratio of the 62–66 distance to the 60–64 distance, so it does not depend on face
            // size: distances 5 and 50 give 0.1. A zero denominator yields Infinity or NaN by
            // float rules.
            mouthState = pointDistance(faceData, 62, 66) / pointDistance(faceData, 60, 64);
        }
        return mouthState;
    }

    public float[] jsGetHeadPosition() {
        if (headMatrix != null) {
            // Translation column of the column-major head matrix; null before the first face
            // update.
            return new float[] {headMatrix[12], headMatrix[13], headMatrix[14]};
        } else return null;
    }

    /**
     * Radians decomposed from the rotation part. The identity matrix gives atan2(0,1), -asin(0),
     * atan2(0,1), that is [0,0,0]. When element 2 reaches ±1 the first angle is fixed at 0, the
     * second at ±π/2, and the third is taken from elements 4 and 5.
     */
    public float[] jsGetHeadEulerAngles() {
        float[] result = null;
        if (headMatrix != null) {
            result = new float[3];
            if (-1 < headMatrix[2] && headMatrix[2] < 1) {
                result[0] = (float) Math.atan2(headMatrix[6], headMatrix[10]);
                result[1] = (float) -Math.asin(headMatrix[2]);
                result[2] = (float) Math.atan2(headMatrix[1], headMatrix[0]);
            } else {
                result[0] = 0;
                result[1] = (float) ((headMatrix[2] <= -1 ? Math.PI : -Math.PI) *0.5);
                result[2] = (float) Math.atan2(-headMatrix[4], headMatrix[5]);
            }
        }

        return result;
    }

    public float[] jsGetHeadScale() {
        float[] result = null;
        if (headMatrix != null) {
            result = new float[3];
            // Each scale is the length of one basis column; a uniform scale of 2 with any rotation
            // gives [2,2,2].
            result[0] = vectorLength(headMatrix[0], headMatrix[1], headMatrix[2]);
            result[1] = vectorLength(headMatrix[4], headMatrix[5], headMatrix[6]);
            result[2] = vectorLength(headMatrix[8], headMatrix[9], headMatrix[10]);
        }

        return result;
    }

    public void jsSetVideoShaderParameter(String parameterName, float parameterValue) {
        // Forwards the name and value to the shader of the video renderer's filter.
        videoRenderer.filter.getShader().setParameter(parameterName, parameterValue);
    }

    private static float pointDistance(FaceData faceData, int i, int j) {
        return vectorLength(faceData.vertices[i * 3] - faceData.vertices[j * 3], faceData.vertices[i * 3 + 1] - faceData.vertices[j * 3 + 1], faceData.vertices[i * 3 + 2] - faceData.vertices[j * 3 + 2]);
    }

    private static float vectorLength(float x, float y, float z) {
        return (float)Math.sqrt(x*x + y*y + z*z);
    }

    public void jsTransformObject(String objectName, float scale, float x, float y, float z) {
        SceneObject object = objects.get(objectName);
        if (object != null) {
            ModelMatrix modelMatrix = object.getModelMatrix();
            // Resets before applying scale then translate, so repeated calls do not accumulate.
            modelMatrix.setIdentity();
            modelMatrix.scale(scale, scale, scale);
            modelMatrix.translate(x, y, z);
        }
    }

    public void jsStickObjectToFace(String objectName) {
        SceneObject object = objects.get(objectName);
        // The guard tests faceData, so this works only inside the script's updateFace, yet the
        // matrix applied is headMatrix.
        if (object != null && faceData != null) {
            ModelMatrix modelMatrix = object.getModelMatrix();
            modelMatrix.setIdentity();
            modelMatrix.multiply(headMatrix);
        }
    }

    /**
     * Only "head0" to "layerGlobal" and back are handled, with those exact cases; any other pair,
     * or no head matrix yet, returns [0,0,0]. The w row is ignored, so the matrix is applied as an
     * affine transform.
     */
    public float[] jsTransformPoint(String sourceSystem, String targetSystem, float x, float y, float z) {
        float [] result = new float[3];
        if ("head0".equals(sourceSystem)) {
            if (headMatrix != null) {
                float[] matrix = headMatrix;
                if ("layerGlobal".equals(targetSystem)) {
                    result[0] = matrix[0] * x + matrix[4] * y + matrix[8] * z + matrix[12];
                    result[1] = matrix[1] * x + matrix[5] * y + matrix[9] * z + matrix[13];
                    result[2] = matrix[2] * x + matrix[6] * y + matrix[10] * z + matrix[14];
                }
            }
        } else if ("layerGlobal".equals(sourceSystem) && "head0".equals(targetSystem)) {
            if (headMatrix != null) {
                // The inverse maps global points back into head space and is recomputed on every
                // call.
                Matrix.invertM(scratchMatrix, 0, headMatrix, 0);
                float[] matrix = scratchMatrix;
                result[0] = matrix[0] * x + matrix[4] * y + matrix[8] * z + matrix[12];
                result[1] = matrix[1] * x + matrix[5] * y + matrix[9] * z + matrix[13];
                result[2] = matrix[2] * x + matrix[6] * y + matrix[10] * z + matrix[14];
            }
        }
        return result;
    }

    /**
     * Applies translate, rotate about x, y and z, and scale in that order from identity, then
     * combines the head matrix; reordering these steps changes the result. Each of the three
     * arrays may be null to skip its step.
     */
    public void jsStickObjectToFaceAndTransform3(String objectName, float[] point, float[] angles, float[] scale) {
        SceneObject object = objects.get(objectName);
        if (object != null && headMatrix != null) {
            ModelMatrix modelMatrix = object.getModelMatrix();
            modelMatrix.setIdentity();
            if (point != null) {
                modelMatrix.translate(point[0], point[1], point[2]);
            }

            if (angles != null) {
                modelMatrix.rotate(angles[0] * 57.29578f, 1, 0, 0); // *180/Math.PI
                modelMatrix.rotate(angles[1] * 57.29578f, 0, 1, 0);
                modelMatrix.rotate(angles[2] * 57.29578f, 0, 0, 1);
            }

            if (scale != null) {
                modelMatrix.scale(scale[0], scale[1], scale[2]);
            }

            modelMatrix.multiply(headMatrix);
        }
    }

    public void jsStickObjectToFaceAndTransform(String objectName, float scale, float x, float y, float z) {
        SceneObject object = objects.get(objectName);
        if (object != null && headMatrix != null) {
            ModelMatrix modelMatrix = object.getModelMatrix();
            modelMatrix.setIdentity();
            modelMatrix.translate(x, y, z);
            modelMatrix.scale(scale, scale, scale);
            modelMatrix.multiply(headMatrix);
        }
    }

    public void jsStickObjectToPointOnFace3D(String objectName, int index, float scale, float x, float y, float z) {
        SceneObject object = objects.get(objectName);
        if (object != null && headMatrix != null && faceData != null) {
            ModelMatrix modelMatrix = object.getModelMatrix();
            modelMatrix.setIdentity();
            // Vertex index picks a face point offset by x, y and z; it needs faceData, so it works
            // only inside updateFace, and an index past the vertex array throws.
            modelMatrix.translate(faceData.vertices[index*3] + x, faceData.vertices[index*3+1] + y, faceData.vertices[index*3+2] + z);
            modelMatrix.scale(scale, scale, scale);
            modelMatrix.multiply(headMatrix);
        }
    }

    public void jsStickObjectToPointOnFace2D(String objectName, int index) {
        jsStickObjectToPointOnFace2D(objectName, index, 0f, 0f);
    }

    public void jsStickObjectToPointOnFace2D(String objectName, int index, float offsetX, float offsetY) {
        SceneObject object = objects.get(objectName);

        // Only TextureSquareObject can follow a 2D face point; the animation starts at once and
        // replaces any earlier one for this name.
        if (object != null && object instanceof TextureSquareObject) {
            FacePointAnimation animation =
                    new FacePointAnimation(
                            (TextureSquareObject)object,
                            objectName,
                            index,
                            offsetX,
                            offsetY);
            animation.start();
            animations.put(objectName, animation);
        }
    }

    public void jsStartMotion2D(String objectName, long duration, float fromX, float fromY, float toX, float toY) {
        SceneObject object = objects.get(objectName);
        if (object != null && object instanceof TextureSquareObject) {
            // Passing this as listener makes the motion's end reach the script through
            // onAnimationEnd.
            MotionAnimation animation = new MotionAnimation((TextureSquareObject)object, objectName, duration, fromX, fromY, toX, toY, this);
            animation.start();
            animations.put(objectName, animation);
        }
    }

    public void jsStartMotion2DFromFacePoint(String objectName,
                                             long duration,
                                             int index,
                                             float fromOffsetX,
                                             float fromOffsetY,
                                             float toX,
                                             float toY) {
        // points2d holds x,y pairs, so valid indices run below half its length. The pixel position
        // plus offsets is turned into the motion's start: x 240 gives 240/480 = 0.5, and y 320
        // gives (320 - 80)/480 = 0.5.
        if (faceData == null || index < 0 || index >= faceData.points2d.length/2) return;
        jsStartMotion2D(objectName,
                duration,
                (faceData.points2d[index*2] + fromOffsetX)/480f,
                (faceData.points2d[index*2+1] + fromOffsetY - 80f)/480f,
                toX,
                toY);
    }

    public void jsStartRotation(String objectName, long duration, float[] axis, float from, float to, float step, float[] center, boolean loop) {
        SceneObject object = objects.get(objectName);
        // The listener is set after start, so the script gets an animationEnd event when the
        // rotation finishes.
        if (object != null && object instanceof RenderableObject) {
            RotationAnimation animation=new RotationAnimation(object, objectName);
            animation.setRotation(axis, from, to, duration);
            animation.setStep(step);
            animation.setCenter(center);
            animation.setLooping(loop);
            animation.start();
            animation.setListener(this);
            animations.put(objectName, animation);
        }
    }

    public void jsStartFadeAnimation(String objectName, long duration, float startOpacity, float finishOpacity) {
        SceneObject object = objects.get(objectName);
        if (object != null) {
                // Unlike rotation and motion, no listener is set here, so fades send no end event
                // to the script.
                FadeAnimation animation = new FadeAnimation(object, objectName);
                animation.configure(duration, startOpacity, finishOpacity);
                animation.start();
                animations.put(objectName, animation);
        }
    }

    public void jsPlaySound() {
        // Pauses then rewinds so each call plays from the start; any exception, including one from
        // a player left null, is printed and swallowed.
        try {
            jsStopAllSounds();
            player.seekTo(0);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jsStopAllSounds() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void jsShowNotification(String notification) {
        Log.e("enable", "enable");
        // Unrecognised names leave the previous notification in place but still enable display.
        if ("open_mouth".equals(notification)) {
            this.notification = Notification.OPEN_MOUTH;
        } else if ("two_faces".equals(notification)) {
            this.notification = Notification.SECOND_FACE;
        } else if ("give_kiss".equals(notification)) {
            this.notification = Notification.GIVE_A_KISS;
        } else if ("shake_head".equals(notification)) {
            this.notification = Notification.SHAKE_HEAD;
        }

        setNotificationEnabled(true);
    }

    public void jsDisableNotifications() {
        this.notification = Notification.NONE;
        setNotificationEnabled(false);
    }

    /**
     * Offsets accumulate across calls, so the script passes deltas rather than absolute positions.
     */
    public void jsMoveLightTexture(String objectName, float dh, float dv) {
        SceneObject object = jsGetObjectById(objectName);
        if (object != null && object instanceof LightTextureObject) {
            ((LightTextureObject)object).textureOffsetX += dh;
            ((LightTextureObject)object).textureOffsetY += dv;
        }
    }

    public void jsSetTransparency(String objectName, float transparency) {
        SceneObject object = jsGetObjectById(objectName);
        if (object != null) {
            // Applies to any object type; unknown ids are ignored.
            object.getMaterial().setTransparency(transparency);
        }
    }

    // Animation end callback, forwarded to the script as an event
    @Override
    public void onAnimationEnd(SceneObject object, Animation animation) {
        if (animation != null && scriptEngine != null) {
            // The script receives the event name and the animation's name through its onEvent
            // function.
            Object args[] = {"animationEnd", animation.getName()};
            scriptEngine.callWithArgs("onEvent", args);
        }
    }

    private void loadSound(String path) {
        releaseSound();

        try {
            player = new MediaPlayer();
            // The descriptor can be closed once setDataSource returns; prepare is synchronous. On
            // failure the exception is printed and player stays a new instance that was not
            // prepared.
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseSound() {
        try {
            if (player != null) {
                // Stops playback before release; player is nulled so later calls see no player.
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
