/*
 * A mask effect whose scene is driven by JavaScript: loadScript builds a ScriptEngine, load
 * registers this mask with JSMaskSingleton and calls the script's init and initScene functions,
 * and the frame and face callbacks forward to the script's onEnterFrame and updateFace functions.
 * The js-prefixed methods are what the script calls back into. They create objects stored by id in
 * objectsById, put them into one of three layers, attach animations kept in animations under the
 * same id, and read the tracked face. currentFace is set only while the script's updateFace runs,
 * whereas headMatrix keeps the last tracked head pose. A single MediaPlayer is prepared in load
 * and released in destroy.
 */
package me.zenrator.sdk.android.masques;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.Matrix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zenrator.sdk.android.javascript.JSMaskSingleton;

import unnamed.Texture;
import unnamed.MasqueRenderer;
import unnamed.ScriptEngine;
import unnamed.BaseMasqueEffect;
import unnamed.SceneObject;
import unnamed.DrawableObject;
import unnamed.PlaneObject;
import unnamed.Layer;
import unnamed.TextureSquareObject;
import unnamed.AnimationListener;
import unnamed.Animation;
import unnamed.FacePointAnimation;
import unnamed.Motion2DAnimation;
import unnamed.Face;

public abstract class BaseScriptMasqueEffect extends BaseMasqueEffect implements AnimationListener {
	/**
	 * Static scratch buffer shared by all instances; jsTransformPoint writes the inverted head
	 * matrix into it.
	 */
	private static float[] tmpMatrix = new float[16];

	protected ScriptEngine script;

	/**
	 * Scene objects created by the js create methods, keyed by the script's id. Putting an
	 * existing id replaces the map entry but does not take the old object out of any layer.
	 */
	public Map<String, SceneObject> objectsById = new HashMap<String, SceneObject>();

	/**
	 * Column-major 4x4 matrix in the android.opengl.Matrix layout, with translation in slots 12 to
	 * 14. It is copied from the face only when a script is loaded and stays set after updateFace
	 * returns.
	 */
	protected float[] headMatrix;
	/**
	 * Non-null only during the script's updateFace call, so face queries made at other times see
	 * no face.
	 */
	protected Face currentFace;

	protected MediaPlayer mediaPlayer;
	private Context context;

	/**
	 * At most one animation per object id; starting a new animation for an id replaces the earlier
	 * map entry.
	 */
	public Map<String, Animation> animations = new HashMap<String, Animation>();
	/**
	 * Set by the script through jsShowNotification and jsDisableNotifications, and read back by
	 * getNotification.
	 */
	protected BaseMasqueEffect.Notification notificationState = BaseMasqueEffect.Notification.NONE;
	protected MasqueRenderer renderer;

	@Override
	public void init(Context context, MasqueRenderer renderer) {
		super.init(context, renderer);
		this.renderer = renderer;
		this.context = context;
	}

	@Override
	public void load() {
		super.load();
		// Registered before any script function runs here, so the singleton already points at this
		// mask while init and initScene execute.
		JSMaskSingleton.getInstance().setCurrentMask(this);
		if (script != null) {
			// loadScript already calls init, so needsInit decides whether load calls it a second
			// time.
			if (script.needsInit()) {
				script.call("init");
			}
			script.call("initScene");
		}
		// The same asset path is prepared on every load; prepareSound releases any earlier player
		// first.
		prepareSound("test/beep.mp3");
	}

	@Override
	public void destroy() {
		super.destroy();
		if (script != null) {
			script.call("destroyScene");
		}
		releaseSound();
	}

	@Override
	public void updateFaces(List<Face> faces) {
		super.updateFaces(faces);
		// With more than one face, animations advance here from the whole list; with one face or
		// none, updateFace advances them instead, using the same faceCount test.
		if (faceCount > 1) {
			long nanoTime = System.nanoTime();
			for (Animation animation : animations.values()) {
				animation.update(nanoTime, faces);
			}
		}
	}

	@Override
	public void updateFace(Face face, float yaw, float pitch, float roll) {
		super.updateFace(face, yaw, pitch, roll);
		if (faceCount <= 1) {
			long nanoTime = System.nanoTime();
			for (Animation animation : animations.values()) {
				animation.update(nanoTime, face);
			}
		}
		if (script != null) {
			// The face is exposed only for the duration of this call, so jsGetEyePosition and
			// jsGetMouthOpenState return real data only when the script calls them from inside
			// updateFace.
			this.currentFace = face;
			this.headMatrix = face.headMatrix;
			script.call("updateFace");
			this.currentFace = null;
		}
	}

	@Override
	public void onEnterFrame(float runningFrames) {
		super.onEnterFrame(runningFrames);
		if (script != null) {
			// The frame count is boxed into an argument array for the script call.
			Object[] args = { runningFrames };
			script.call("onEnterFrame", args);
		}
	}

	@Override
	public BaseMasqueEffect.Notification getNotification() {
		return notificationState;
	}

	public void loadScript(String[] jsFiles) {
		// A null or empty list leaves any existing script in place, and init is called as soon as
		// the files are loaded.
		if (jsFiles != null && jsFiles.length > 0) {
			script = new ScriptEngine();
			script.load(this, jsFiles);
			script.call("init");
		}
	}
	// Methods for JS API support
	public void jsRemoveAllObjects() {
		// Each object is removed from all three layers because the layer it was added to is not
		// recorded. Listeners are cleared so that animations no longer report back to this mask.
		for (SceneObject object : objectsById.values()) {
			preLayer2d.remove(object);
			layer2d.remove(object);
			globalLayer.remove(object);
		}
		objectsById.clear();
		for (Animation animation : animations.values()) {
			animation.setListener(null);
		}
		animations.clear();
	}

	public SceneObject jsGetObjectById(String objectId) {
		return objectsById.get(objectId);
	}

	public void jsSetObjectVisible(String objectId, boolean visible) {
		SceneObject obj = jsGetObjectById(objectId);
		// An unknown id, or an object that is not a DrawableObject, is ignored.
		if (obj != null && (obj instanceof DrawableObject)) {
			((DrawableObject) obj).setVisible(visible);
		}
	}

	public void jsCreateTextureSquareObject(String objectId, String textureName, float width, float height) {
		// The new object is not drawn until jsAddObjectsToLayer puts it into a layer.
		TextureSquareObject to = new TextureSquareObject(renderer);
		to.setTexture(new Texture(textureName));
		to.width = width;
		to.height = height;
		objectsById.put(objectId, to);
	}

	public void jsCreatePlane(String objectId, String textureName, float widthInMMs, float heightInMMs) {
		PlaneObject o = new PlaneObject(renderer, widthInMMs, heightInMMs);
		o.setTexture(new Texture(textureName));
		o.depthTest = false;
		objectsById.put(objectId, o);
	}

	public void jsAddObjectsToLayer(String layerName, List<String> objectIds) {
		// An unknown layer name does nothing, and unknown ids in the list are skipped.
		Layer layer = findLayer(layerName);
		if (layer != null) {
			for (String objectId : objectIds) {
				SceneObject obj = objectsById.get(objectId);
				if (obj != null)
					layer.add(obj);
			}
		}
	}

	public void jsRemoveObjectsFromLayer(String layerName, List<String> objectIds) {
		Layer layer = findLayer(layerName);
		if (layer != null) {
			for (String objectId : objectIds) {
				SceneObject obj = objectsById.get(objectId);
				if (obj != null)
					layer.remove(obj);
				// Even when the id had no object, its map entries and any animation are dropped,
				// so the id must be created again before it can be reused.
				objectsById.remove(objectId);
				Animation animation = animations.get(objectId);
				if (animation != null)
					animation.setListener(null);
				animations.remove(objectId);
			}
		}
	}

	private Layer findLayer(String layerName) {
		// Only the exact lowercase names prelayer2d, layer2d and layerglobal match; any other name
		// gives null.
		Layer layer = null;
		if ("prelayer2d".equals(layerName))
			layer = preLayer2d;
		else if ("layer2d".equals(layerName))
			layer = layer2d;
		else if ("layerglobal".equals(layerName))
			layer = globalLayer;
		return layer;
	}

	public float[] jsGetEyePosition(String eye) {
		if (currentFace == null) {
			return null;
		}
		// Each eye centre is the mean of four landmarks, with landmark i at indices 3*i to 3*i+2
		// of landmarks3d. For example, x values 1, 2, 3 and 4 give 2.5. An eye name other than
		// left or right returns (0, 0, 0).
		float[] xyz = new float[3];
		float[] lm = currentFace.landmarks3d;
		if ("left".equals(eye)) {
			xyz[0] = (lm[3 * 37] + lm[3 * 38] + lm[3 * 40] + lm[3 * 41]) / 4.0f;
			xyz[1] = (lm[3 * 37 + 1] + lm[3 * 38 + 1] + lm[3 * 40 + 1] + lm[3 * 41 + 1]) / 4.0f;
			xyz[2] = (lm[3 * 37 + 2] + lm[3 * 38 + 2] + lm[3 * 40 + 2] + lm[3 * 41 + 2]) / 4.0f;
		} else if ("right".equals(eye)) {
			xyz[0] = (lm[3 * 43] + lm[3 * 44] + lm[3 * 46] + lm[3 * 47]) / 4.0f;
			xyz[1] = (lm[3 * 43 + 1] + lm[3 * 44 + 1] + lm[3 * 46 + 1] + lm[3 * 47 + 1]) / 4.0f;
			xyz[2] = (lm[3 * 43 + 2] + lm[3 * 44 + 2] + lm[3 * 46 + 2] + lm[3 * 47 + 2]) / 4.0f;
		}
		return xyz;
	}

	public float jsGetMouthOpenState() {
		// Ratio of two landmark distances, for example 6 / 30 = 0.2. It returns 0 outside
		// updateFace; if the second distance is zero, float division gives infinity or NaN.
		return currentFace != null
				? (landmarkDistance(currentFace, 62, 66) / landmarkDistance(currentFace, 60, 64)) : 0;
	}

	public float[] jsGetHeadPosition() {
		// Returns the translation column of the head matrix, or null before any face has been
		// tracked.
		return headMatrix != null ? new float[] { headMatrix[12], headMatrix[13], headMatrix[14] } : null;
	}

	public float[] jsGetHeadEulerAngles() {
		if (headMatrix != null) {
			float m[] = headMatrix;
			float euler[] = new float[3];
			// The angles are in radians. Identity gives m[2]=0 and returns (0, 0, 0). When m[2]
			// reaches ±1, the X and Z rotations cannot be separated, so X is fixed at 0, Y at
			// ∓π/2, and Z is taken from m[4] and m[5].
			if (-1 < m[2] && m[2] < 1) {
				euler[0] = (float) Math.atan2(m[6], m[10]);
				euler[1] = (float) -Math.asin(m[2]);
				euler[2] = (float) Math.atan2(m[1], m[0]);
			} else {
				euler[0] = 0;
				euler[1] = (float) (0.5 * (m[2] <= -1 ? Math.PI : -Math.PI));
				euler[2] = (float) Math.atan2(-m[4], m[5]);
			}
			return euler;
		} else {
			return null;
		}
	}

	public float[] jsGetHeadScale() {
		if (headMatrix != null) {
			float m[] = headMatrix;
			float scales[] = new float[3];

			// Each axis scale is the length of a basis column, so a column (2, 0, 0) gives 2.
			scales[0] = vectorLength(m[0], m[1], m[2]);
			scales[1] = vectorLength(m[4], m[5], m[6]);
			scales[2] = vectorLength(m[8], m[9], m[10]);
			return scales;
		} else {
			return null;
		}
	}

	private static float landmarkDistance(Face face, int lmI, int lmJ) {
		// Euclidean distance between two 3D landmarks.
		return vectorLength(	face.landmarks3d[3 * lmI + 0] - face.landmarks3d[3 * lmJ + 0], 
				face.landmarks3d[3 * lmI + 1] - face.landmarks3d[3 * lmJ + 1], 
				face.landmarks3d[3 * lmI + 2] - face.landmarks3d[3 * lmJ + 2]);
	}

	private static float vectorLength(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public void jsTransformObject(String objectId, float scale, float dx, float dy, float dz) {
		SceneObject obj = objectsById.get(objectId);
		if (obj != null) {
			// The matrix is reset, then scaled, and the offset is then added straight into slots
			// 12 to 14, so it is not scaled. Scale 2 with dx 1 gives a diagonal of 2 and m[12] =
			// 1.
			Matrix.setIdentityM(obj.getMatrix(), 0);
			Matrix.scaleM(obj.getMatrix(), 0, scale, scale, scale);
			translateMatrix(obj.getMatrix(), 0, dx, dy, dz);
		}
	}

	public void jsStickObjectToFace(String objectId) {
		SceneObject obj = objectsById.get(objectId);
		if (obj != null && headMatrix != null) {
			// The object takes the current head pose as its own matrix; nothing happens until a
			// face has set headMatrix.
			Matrix.setIdentityM(obj.getMatrix(), 0);
			Matrix.multiplyMM(obj.getMatrix(), 0, headMatrix, 0, obj.getMatrix(), 0);
		}
	}

	public float[] jsTransformPoint(String sourceSpace, String targetSpace, float x, float y, float z) {
		// Only head0 to layerGlobal and layerGlobal to head0 are handled; any other pair, or a
		// missing head matrix, returns (0, 0, 0).
		float[] result = new float[3];
		// source space - head0
		if ("head0".equals(sourceSpace)) {
			// target space - layerGlobal
			if (headMatrix != null) {
				if ("layerGlobal".equals(targetSpace)) {
					// Treats the point as w=1. With identity rotation and translation (0, 0, -50),
					// the point (1, 2, 3) maps to (1, 2, -47).
					result[0] = headMatrix[0] * x + headMatrix[4] * y + headMatrix[8] * z + headMatrix[12];
					result[1] = headMatrix[1] * x + headMatrix[5] * y + headMatrix[9] * z + headMatrix[13];
					result[2] = headMatrix[2] * x + headMatrix[6] * y + headMatrix[10] * z + headMatrix[14];
				}
			}
		} else if ("layerGlobal".equals(sourceSpace)) {
			if ("head0".equals(targetSpace)) {
				if (headMatrix != null) {
					// The reverse direction applies the inverted head matrix the same way, so (1,
					// 2, -47) maps back to (1, 2, 3).
					Matrix.invertM(tmpMatrix, 0, headMatrix, 0);
					result[0] = tmpMatrix[0] * x + tmpMatrix[4] * y + tmpMatrix[8] * z + tmpMatrix[12];
					result[1] = tmpMatrix[1] * x + tmpMatrix[5] * y + tmpMatrix[9] * z + tmpMatrix[13];
					result[2] = tmpMatrix[2] * x + tmpMatrix[6] * y + tmpMatrix[10] * z + tmpMatrix[14];
				}
			}
		}
		return result;
	}

	public void jsStickObjectToFaceAndTransform(String objectId, float scale, float dx, float dy, float dz) {
		SceneObject obj = objectsById.get(objectId);
		if (obj != null && headMatrix != null) {
			// Scale first, then an unscaled offset, and then the head matrix on the left, so the
			// offset is measured in head space.
			Matrix.setIdentityM(obj.getMatrix(), 0);
			// scale the object
			Matrix.scaleM(obj.getMatrix(), 0, scale, scale, scale);
			translateMatrix(obj.getMatrix(), 0, dx, dy, dz);
			// multiply by object's transformation matrix
			Matrix.multiplyMM(obj.getMatrix(), 0, headMatrix, 0, obj.getMatrix(), 0);
		}
	}

	public void jsStickObjectToFaceAndTransform3(	String objectId, 
			float[] transArray,
			float[] rotArray,
			float[] scaleArray) {
		SceneObject obj = objectsById.get(objectId);
		if (obj != null && headMatrix != null) {
			// Each step is optional. The scale and the three axis rotations post-multiply in X, Y,
			// Z order, and the translation is added afterwards into slots 12 to 14, so it is
			// neither rotated nor scaled before the head matrix is applied.
			Matrix.setIdentityM(obj.getMatrix(), 0);
			if (scaleArray != null) {
				Matrix.scaleM(obj.getMatrix(), 0, scaleArray[0], scaleArray[1], scaleArray[2]);
			}
			if (rotArray != null) {
				// rotateM takes degrees, so radians are multiplied by 180/π; 1.5708 gives about
				// 90.
				Matrix.rotateM(obj.getMatrix(), 0, 57.2957795f * rotArray[0], 1f, 0f, 0f);
				Matrix.rotateM(obj.getMatrix(), 0, 57.2957795f * rotArray[1], 0f, 1f, 0f);
				Matrix.rotateM(obj.getMatrix(), 0, 57.2957795f * rotArray[2], 0f, 0f, 1f);
			}
			if (transArray != null) {
				translateMatrix(obj.getMatrix(), 0, transArray[0], transArray[1], transArray[2]);
			}
			Matrix.multiplyMM(obj.getMatrix(), 0, headMatrix, 0, obj.getMatrix(), 0);
		}
	}

	public void jsStickObjectToPointOnFace2D(String objectId, int facePointIdx) {
		// Same as the four-argument overload with no offset.
		jsStickObjectToPointOnFace2D(objectId, facePointIdx, 0.0f, 0.0f);
	}

	public void jsStickObjectToPointOnFace2D(String objectId, int facePointIdx, float dx, float dy) {
		SceneObject obj = objectsById.get(objectId);
		// Only TextureSquareObject instances can follow a face point, and the animation starts
		// immediately.
		if (obj != null && (obj instanceof TextureSquareObject)) {
			FacePointAnimation animation = new FacePointAnimation((TextureSquareObject) obj, objectId, facePointIdx, dx, dy);
			animation.start();
			animations.put(objectId, animation);
		}
	}

	public void jsStartMotion2D(String objectId, long durationNanos, float dx, float dy, float ddx, float ddy) {
		SceneObject obj = objectsById.get(objectId);
		if (obj != null && (obj instanceof TextureSquareObject)) {
			// This mask is passed as the AnimationListener, so the end of the motion can reach
			// onAnimationEnd.
			Motion2DAnimation animation = new Motion2DAnimation((TextureSquareObject) obj, objectId, durationNanos, dx, dy, ddx, ddy, this);
			animation.start();
			animations.put(objectId, animation);
		}
	}

	public void jsStartMotion2DFromFacePoint(	String objectId, 
			long durationNanos, 
			int facePointIdx, 
			float dx,
			float dy, 
			float ddx, 
			float ddy) {
		if (currentFace != null) {
			// landmarks2d stores x,y pairs, so valid indices run up to length/2 - 1. The start is
			// offset and divided by 480, with y first shifted by 80: x=240 gives 0.5, and y=320
			// gives (320 - 80) / 480 = 0.5. This only has an effect during updateFace.
			if (facePointIdx >= 0 && facePointIdx < currentFace.landmarks2d.length / 2) {
				jsStartMotion2D(objectId, 
						durationNanos, 
						(currentFace.landmarks2d[facePointIdx * 2] + dx) / 480f,
						(currentFace.landmarks2d[facePointIdx * 2 + 1] + dy - 80f) / 480f, 
						ddx, 
						ddy);
			}
		}
	}

	public void jsPlaySound() {
		// Pauses, rewinds and restarts the single sound. If no player exists, the failure stays
		// inside the try and is only printed.
		try {
			jsStopAllSounds();
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jsStopAllSounds() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void jsShowNotification(String name) {
		// Unknown names leave the current notification unchanged.
		if ("open_mouth".equals(name)) {
			notificationState = BaseMasqueEffect.Notification.OPEN_MOUTH;
		} else if ("two_faces".equals(name)) {
			notificationState = BaseMasqueEffect.Notification.SECOND_FACE;
		} else if ("give_kiss".equals(name)) {
			notificationState = BaseMasqueEffect.Notification.GIVE_A_KISS;
		}
	}

	public void jsDisableNotifications() {
		notificationState = BaseMasqueEffect.Notification.NONE;
	}

	// End of JS API support methods

	private static void translateMatrix(float[] matrix, int offset, float dx, float dy, float dz) {
		// Adds the offset directly to the translation slots, without passing it through the scale
		// or rotation already in the matrix.
		matrix[offset + 12] += dx;
		matrix[offset + 13] += dy;
		matrix[offset + 14] += dz;
	}

	@Override
	public void onAnimationEnd(SceneObject obj, Animation animation) {
		// Tells the script which animation ended through onEvent, using the id the animation was
		// created with, which is the object id.
		if (animation != null) {
			if (script != null) {
				Object[] args = { "animationEnd", animation.getId() };
				script.call("onEvent", args);
			}
		}
	}

	private void prepareSound(String path) {
		// The previous player is released first so that repeated loads keep only one player.
		releaseSound();
		try {

			mediaPlayer = new MediaPlayer();
			// The descriptor is only needed to hand the data source over, so it is closed before
			// prepare. Any failure is printed and can leave an unprepared player in the field.
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();

			mediaPlayer.prepare();
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.setLooping(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseSound() {
		try {
			if (mediaPlayer != null) {
				// The field is nulled after release so that jsStopAllSounds and later releases
				// skip it.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void onMaskLoaded();

	public abstract void jsCreateFace(String faceId);
}
