/*
 * Links a script runtime to the rendering layers of a face-tracking mask effect. Script calls
 * create renderers and keep them by id in the effect state's object map. They attach renderers to
 * named layers and set model transforms from the tracked head matrix or face landmarks at the
 * moment of the call. Animations are kept by id in the state's animation map, and finished ones
 * are reported to the script through onEvent. startEffect registers this instance as the current
 * mask and runs the script's init and initScene; stopEffect runs destroyScene, stops the runtime
 * and frees the sound player.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.Matrix;

import java.util.List;
import java.util.Map;

import me.zenrator.sdk.android.effect.base.EffectScript;
import me.zenrator.sdk.android.javascript.rhino.JSMaskSingleton;

// JSMask
public class FaceMaskEffect implements EffectScript, EffectListener {
	/**
	 * Static scratch buffer that jsTransformPoint inverts the head matrix into on each call; it is
	 * shared by every instance.
	 */
	private static float[] invMatrix = new float[16];
	
	private final EffectState state;
	private final LayerSet layerManager;
	private final EffectConfig config;
	private final SceneProvider sceneProvider;
	/**
	 * Handed to each ImageFileTexture that createTexture builds, so texture paths resolve against
	 * the config.
	 */
	private final ImageFileTexture.TextureLocation textureLocation;
	/**
	 * Created on first use by jsPlaySound; released and set to null by stopEffect.
	 */
	private MediaPlayer mediaPlayer;
	
	public FaceMaskEffect(LayerSet layers, EffectState state, EffectConfig config, SceneProvider scenes) {
		this.state = state;
		layerManager = layers;
		this.config = config;
		sceneProvider = scenes;
		// Each getter reads the config at call time, so later loads see its current model path,
		// source and context.
		textureLocation = new ImageFileTexture.TextureLocation() {
			@Override
			public String getPath() {
				return config.getModelPath();
			}
			
			@Override
			public boolean isFromAssets() {
				return config.isLocal();
			}
			
			@Override
			public Context getContext() {
				return config.getContext();
			}
		};
	}
	
	@Override
	public void startEffect() {
		// Registers this instance as the singleton's current mask before any script function runs.
		JSMaskSingleton.getInstance().setCurrentMask(this);
		ScriptRuntime scene = getScript();
		if (scene != null) {
			// If the runtime reports it was reinitialized, the layers are cleared and init runs
			// again before initScene; otherwise only initScene runs. With no runtime set, nothing
			// happens.
			if (scene.reinitializeIfNeeded()) {
				getLayerManager().clearLayers();
				scene.callFunction("init");
			}
			
			scene.callFunction("initScene");
		}
	}
	
	@Override
	public void stopEffect() {
		ScriptRuntime scene = getScript();
		if (scene != null) {
			// destroyScene is called before the runtime is stopped. The sound player is freed even
			// when no runtime is set.
			scene.callFunction("destroyScene");
			scene.stop();
		}
		
		releaseMediaPlayer();
	}
	
	private ScriptRuntime getScript() {
		return sceneProvider.getScene();
	}
	
	
	// --------------------------------------
	// JS Methods
	// --------------------------------------
	
	@Override
	public void jsSetObjectVisible(String id, boolean visible) {
		BaseRenderer item = jsGetObjectById(id);
		// Only ColorMaskRenderer objects are toggled; unknown ids and other renderer types are
		// ignored.
		if (item != null && item instanceof ColorMaskRenderer) {
			item.setDrawEnabled(visible);
		}
	}
	
	@Override
	public void jsCreateTextureSquareObject(String id, String location, float width, float height) {
		// The object is registered under its id but not added to any layer; jsAddObjectsToLayer
		// does that. An existing map entry for the id is replaced.
		TransformedQuadRenderer square = new TransformedQuadRenderer(getDeviceConfig());
		square.setProgram(loadResource(location));
		square.setScale(width, height);
		
		getObjects().put(id, square);
	}
	
	@Override
	public void jsCreatePlane(String id, String shaderPath, float width, float height) {
		QuadRenderer normalSquare = new QuadRenderer(getDeviceConfig(), width, height);
		normalSquare.setProgram(loadResource(shaderPath));
		// Planes are built with the depth mask flag turned off.
		normalSquare.depthMaskOn = false;
		getObjects().put(id, normalSquare);
	}
	
	@Override
	public void jsAddObjectsToLayer(String layerName, List<String> ids) {
		// An unknown layer name makes the call do nothing; ids missing from the object map are
		// skipped.
		RenderGroup layer = getLayerManager().getLayer(layerName);
		if (layer != null) {
			for (String id : ids) {
				BaseRenderer item = getObjects().get(id);
				if (item != null) {
					layer.addChild(item);
				}
			}
		}
	}
	
	@Override
	public void jsRemoveObjectsFromLayer(String layerName, List<String> ids) {
		RenderGroup layer = getLayerManager().getLayer(layerName);
		if (layer != null) {
			// Each id is dropped from the object and animation maps even when no renderer was
			// found for it, but only when the layer exists. The animation's listener is cleared
			// before the animation is removed.
			for (String id : ids) {
				BaseRenderer item = getObjects().get(id);
				if (item != null) {
					layer.removeChild(item);
				}
				
				getObjects().remove(id);
				
				RendererEffect anim = getAnimations().get(id);
				if (anim != null) {
					anim.setListener(null);
				}
				getAnimations().remove(id);
			}
		}
	}
	
	@Override
	public float[] jsGetEyePosition(String eye) {
		// Returns null without face data, and a zero vector for an eye name other than left or
		// right.
		float eyePosition[] = null;
		FaceResult faceData = getFaceData();
		if (faceData != null) {
			float landmarks[] = faceData.landmarks3d;
			eyePosition = new float[3];
			if ("left".equals(eye)) {
				// landmarks3d stores x, y, z for each point, so each coordinate is the mean of
				// that coordinate over four points. For x, indices 111, 114, 120 and 123 are all
				// multiples of three, so each is an x slot.
				eyePosition[0] = (landmarks[111] + landmarks[114] + landmarks[120] + landmarks[123]) / 4;
				eyePosition[1] = (landmarks[112] + landmarks[115] + landmarks[121] + landmarks[124]) / 4;
				eyePosition[2] = (landmarks[113] + landmarks[116] + landmarks[122] + landmarks[125]) / 4;
			} else if ("right".equals(eye)) {
				eyePosition[0] = (landmarks[129] + landmarks[132] + landmarks[138] + landmarks[141]) / 4;
				eyePosition[1] = (landmarks[130] + landmarks[133] + landmarks[139] + landmarks[142]) / 4;
				eyePosition[2] = (landmarks[131] + landmarks[134] + landmarks[140] + landmarks[143]) / 4;
			}
		}
		return eyePosition;
	}
	
	@Override
	public float jsGetMouthOpenState() {
		FaceResult result = getFaceData();
		if (result != null) {
			// The 3D distance between landmarks 62 and 66 is divided by the distance between 60
			// and 64, so uniform scaling of the face leaves the value unchanged. For example, 1.2
			// and 4.0 give 0.3. Without face data the result is 0.
			return landmarkDistance(result, 62, 66) / landmarkDistance(result, 60, 64);
		} else {
			return 0;
		}
	}
	
	@Override
	public float[] jsGetHeadPosition() {
		// The head matrix is read as a column-major 4x4, so elements 12 to 14 hold its
		// translation.
		float[] result = getHeadMatrix();
		if (result != null) {
			return new float[] {result[12], result[13], result[14]};
		} else {
			return null;
		}
	}
	
	@Override
	public float[] jsGetHeadEulerAngles() {
		float[] m = getHeadMatrix();
		if (m != null) {
			float[] angles = new float[3];
			
			// m[2] is the z part of the first column. When it lies strictly inside (-1, 1), the
			// angles come from the usual atan2/asin decomposition. Otherwise the x angle is fixed
			// at 0 and y is ±π/2: m[2] = -1 gives +π/2 and m[2] = 1 gives -π/2. All angles are in
			// radians.
			float sy = m[2];
			boolean singular = (-1 < sy && sy < 1);
			
			if (singular) {
				angles[0] = (float) Math.atan2(m[6], m[10]);
				angles[1] = (float) -Math.asin(sy);
				angles[2] = (float) Math.atan2(m[1], m[0]);
			} else {
				angles[0] = 0;
				angles[1] = (float) (0.5 * ((sy <= -1) ? Math.PI : -Math.PI));
				angles[2] = (float) Math.atan2(-m[4], m[5]);
			}
			return angles;
		} else {
			return null;
		}
	}
	
	@Override
	public float[] jsGetHeadScale() {
		float[] m = getHeadMatrix();
		if (m != null) {
			// Each scale factor is the length of one of the first three matrix columns, so a pure
			// rotation gives 1, 1, 1.
			return new float[] {
					vectorLength(m[0], m[1], m[2]),
					vectorLength(m[4], m[5], m[6]),
					vectorLength(m[8], m[9], m[10])};
		} else {
			return null;
		}
	}
	
	@Override
	public void jsSetVideoShaderParameter(String key, float param) {
        // Sets the uniform on the program of the layer set's output target.
        SceneNode program = getLayerManager().getOutputTarget().getProgram();
        program.setUniform(key, param);
    }
	
	private static float landmarkDistance(FaceResult face, int point0, int point1) {
		// Point i's coordinates sit at i*3, i*3+1 and i*3+2 in landmarks3d; for example, point 62
		// reads indices 186 to 188.
		return vectorLength(face.landmarks3d[point0 * 3] - face.landmarks3d[point1 * 3],
			face.landmarks3d[point0 * 3 + 1] - face.landmarks3d[point1 * 3 + 1],
			face.landmarks3d[point0 * 3 + 2] - face.landmarks3d[point1 * 3 + 2]);
	}
	
	private static float vectorLength(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
	
	@Override
	public void jsTransformObject(String id, float scale, float dx, float dy, float dz) {
		// Unknown ids are ignored. The transform is reset, then scaled uniformly and then
		// translated, so any earlier transform on the object is discarded.
		BaseRenderer m = getObjects().get(id);
		if (m != null) {
			Transform buffer = m.getModelTransform();
			
			buffer.reset();
			buffer.scale(scale, scale, scale);
			buffer.translate(dx, dy, dz);
		}
	}
	
	@Override
	public void jsStickObjectToFace(String id) {
		BaseRenderer m = getObjects().get(id);
		if (m != null) {
			// Face data must be present; the object's transform is then reset and multiplied by
			// the head matrix.
			FaceResult result = getFaceData();
			if (result != null) {
				Transform buffer = m.getModelTransform();
				buffer.reset();
				buffer.multiply(getHeadMatrix());
			}
		}
	}
	
	@Override
	public float[] jsTransformPoint(String from, String to, float x, float y, float z) {
		// Returns (0, 0, 0) when the head matrix is missing or when the from/to pair is neither
		// head0 to layerGlobal nor the reverse.
		float[] point = new float[3];
		float[] matrix = getHeadMatrix();
		if ("head0".equals(from)) {
			if (matrix != null && "layerGlobal".equals(to)) {
				// Applies the column-major head matrix to (x, y, z, 1). For example, an identity
				// rotation with translation (1, 2, 3) maps (0, 0, 0) to (1, 2, 3).
				point[0] = matrix[0] * x + matrix[4] * y + matrix[8] * z + matrix[12];
				point[1] = matrix[1] * x + matrix[5] * y + matrix[9] * z + matrix[13];
				point[2] = matrix[2] * x + matrix[6] * y + matrix[10] * z + matrix[14];
			}
		} else if ("layerGlobal".equals(from)) {
			if ("head0".equals(to) && matrix != null) {
				// The inverse maps layer coordinates back into head space; it is recomputed into
				// the shared static buffer on every call.
				Matrix.invertM(invMatrix, 0, matrix, 0);
				point[0] = invMatrix[0] * x + invMatrix[4] * y + invMatrix[8] * z + invMatrix[12];
				point[1] = invMatrix[1] * x + invMatrix[5] * y + invMatrix[9] * z + invMatrix[13];
				point[2] = invMatrix[2] * x + invMatrix[6] * y + invMatrix[10] * z + invMatrix[14];
			}
		}
		return point;
	}
	
	@Override
	public void jsStickObjectToFaceAndTransform3(String id, float[] move, float[] rotate, float[] scale) {
		BaseRenderer m = jsGetObjectById(id);
		if (m != null) {
			float[] matrix = getHeadMatrix();
			if (matrix != null) {
				Transform buffer = m.getModelTransform();
				
				buffer.reset();
				// Rotation inputs are radians, and the values passed to rotate are degrees; for
				// example, π/2 becomes 90.
				final float RAD_TO_DEGREES = (float) (180 / Math.PI);
				// Any of move, rotate and scale may be null and is then skipped; a non-null array
				// must hold at least three values. The order is translate, rotate about x, then y,
				// then z, then scale, then the head matrix.
				if (move != null) {
					buffer.translate(move[0], move[1], move[2]);
				}
				if (rotate != null) {
					buffer.rotate(rotate[0] * RAD_TO_DEGREES, 1, 0, 0);
					buffer.rotate(rotate[1] * RAD_TO_DEGREES, 0, 1, 0);
					buffer.rotate(rotate[2] * RAD_TO_DEGREES, 0, 0, 1);
				}
				if (scale != null) {
					buffer.scale(scale[0], scale[1], scale[2]);
				}
				
				buffer.multiply(getHeadMatrix());
			}
		}
	}
	
	@Override
	public void jsStickObjectToFaceAndTransform(String id, float scale, float dx, float dy, float dz) {
		BaseRenderer m = jsGetObjectById(id);
		if (m != null) {
			float[] matrix = getHeadMatrix();
			if (matrix != null) {
				Transform buffer = m.getModelTransform();
				buffer.reset();
				
				// Here translation comes before scaling, the reverse of jsTransformObject.
				buffer.translate(dx, dy, dz);
				buffer.scale(scale, scale, scale);
				buffer.multiply(getHeadMatrix());
			}
		}
	}
	
	@Override
	public void jsCreateFace(String id) {
	}
	
	@Override
	public void jsStickObjectToPointOnFace3D(String id, int pointIndex, float scale, float dx, float dy, float dz) {
		BaseRenderer m = jsGetObjectById(id);
		if (m != null) {
			float[] matrix = getHeadMatrix();
			FaceResult faceInfo = getFaceData();
			if (matrix != null && faceInfo != null) {
				Transform buffer = m.getModelTransform();
				buffer.reset();
				
				// The object is placed at landmark pointIndex plus the offset, so pointIndex must
				// be a valid landmark index. For example, pointIndex 5 reads landmarks3d indices
				// 15, 16 and 17.
				buffer.translate(faceInfo.landmarks3d[pointIndex * 3] + dx, faceInfo.landmarks3d[pointIndex * 3 + 1] + dy, faceInfo.landmarks3d[pointIndex * 3 + 2] + dz);
				buffer.scale(scale, scale, scale);
				buffer.multiply(getHeadMatrix());
			}
		}
	}
	
	@Override
	public void jsStickObjectToPointOnFace2D(String id, int pointIndex) {
		// Delegates with zero offsets.
		jsStickObjectToPointOnFace2D(id, pointIndex, 0, 0);
	}
	
	@Override
	public void jsStickObjectToPointOnFace2D(String id, int pointIndex, float dx, float dy) {
		BaseRenderer m = jsGetObjectById(id);
		if (m != null && m instanceof TransformedQuadRenderer) {
			// Only TransformedQuadRenderer objects can follow a 2D point. The new animation
			// replaces any animation already stored under this id.
			PointFollowEffect anim = new PointFollowEffect((TransformedQuadRenderer) m, id, pointIndex, dx, dy);
			anim.reset();
			getAnimations().put(id, anim);
		}
	}
	
	@Override
	public void jsStartMotion2D(String id, long delay, float x0, float y0, float x1, float y1) {
		BaseRenderer m = jsGetObjectById(id);
		if (m != null && m instanceof TransformedQuadRenderer) {
			// This effect is passed into the move animation. The animation is started before it is
			// stored under the id, replacing any earlier one.
			MoveEffect anim = new MoveEffect((TransformedQuadRenderer) m, id, delay, x0, y0, x1, y1, this);
			anim.start();
			getAnimations().put(id, anim);
		}
	}
	
	@Override
	public void jsStartMotion2DFromFacePoint(String id, long delay, int facePointIndex, float dx, float dy, float x1, float y1) {
		FaceResult faceInfo = getFaceData();
		// landmarks2d holds x, y pairs, so the valid indices are 0 to length/2 - 1 and any other
		// index is ignored. The start point is x/480 and (y - 80)/480 after adding the offsets;
		// for example, a landmark at (240, 320) with zero offsets starts at (0.5, 0.5).
		if (faceInfo != null && facePointIndex >= 0 && facePointIndex < faceInfo.landmarks2d.length / 2) {
			jsStartMotion2D(id, delay, (faceInfo.landmarks2d[facePointIndex * 2] + dx) / 480, (faceInfo.landmarks2d[facePointIndex * 2 + 1] + dy - 80) / 480, x1, y1);
		}
	}
	
	@Override
	public void jsStartRotation(String objectId, long duration, float[] axis, float angle0, float angle1, float basePosition, float[] pivot, boolean rotateInPlace) {
		BaseRenderer m = jsGetObjectById(objectId);
		if (m != null && m instanceof ColorMaskRenderer) {
			// Rotation applies only to ColorMaskRenderer objects. This effect is set as the
			// listener, so onFinished can report the end of the rotation to the script.
			RotateEffect anim = new RotateEffect(m, objectId);
			
			anim.setRotation(axis, angle0, angle1, duration);
			anim.setOffset(basePosition);
			anim.setPivot(pivot);
			anim.setUseFrameMatrix(rotateInPlace);
			anim.start();
			anim.setListener(this);
			
			getAnimations().put(objectId, anim);
		}
	}
	
	@Override
	public void jsStartFadeAnimation(String id, long duration, float alpha0, float alpha1) {
		BaseRenderer m = jsGetObjectById(id);
		if (m != null) {
			// Fades work on any renderer type; a new fade replaces whatever animation the id
			// already had.
			FadeEffect anim = new FadeEffect(m, id);
			anim.setAnimation(duration, alpha0, alpha1);
			anim.start();
			getAnimations().put(id, anim);
		}
	}
	
	@Override
	public void jsPlaySound() {
		try {
			// The player is made from the app's sound asset on first use and kept until
			// stopEffect releases it. Pausing and seeking to 0 restarts the sound from the
			// beginning. Any exception is caught and only printed.
			if (mediaPlayer == null) {
				AssetFileDescriptor afd = getConfig().getContext().getAssets().openFd("test/beep.mp3");
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
			}
			jsStopAllSounds();
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void jsStopAllSounds() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	
	@Override
	public void loadScripts(String[] args) {
		if (args != null && args.length > 0) {
			// Null or empty args leave the current runtime unchanged. Otherwise the new runtime is
			// stored in the provider before start, so getScript already returns it while start and
			// init run.
			ScriptRuntime scene = new ScriptRuntime();
			sceneProvider.setScene(scene);
			scene.start(this, args);
			scene.callFunction("init");
		}
	}
	
	@Override
	public void jsShowNotification(String notification) {
		// Unrecognized names select NONE, but the state is still marked active.
		InfoMessage dialog = InfoMessage.NONE;
		if ("open_mouth".equals(notification)) {
			dialog = InfoMessage.OPEN_MOUTH;
		} else if ("two_faces".equals(notification)) {
			dialog = InfoMessage.SECOND_FACE;
		} else if ("give_kiss".equals(notification)) {
			dialog = InfoMessage.GIVE_A_KISS;
		} else if ("shake_head".equals(notification)) {
			dialog = InfoMessage.SHAKE_HEAD;
		}
		getConfig().setEffectType(dialog);
		getState().setActive(true);
	}
	
	@Override
	public void jsDisableNotifications() {
		// Sets the message to NONE and marks the state inactive, undoing jsShowNotification.
		getConfig().setEffectType(InfoMessage.NONE);
		getState().setActive(false);
	}
	
	@Override
	public void jsMoveLightTexture(String id, float xOffset, float yOffset) {
		BaseRenderer m = jsGetObjectById(id);
		// Only OffsetOverlayRenderer objects are moved, and the offsets add up across calls
		// instead of being replaced.
		if (m != null && m instanceof OffsetOverlayRenderer) {
			((OffsetOverlayRenderer) m).offsetX += xOffset;
			((OffsetOverlayRenderer) m).offsetY += yOffset;
		}
	}
	
	@Override
	public void jsSetTransparency(String objectId, float alpha) {
		BaseRenderer m = jsGetObjectById(objectId);
		if (m != null) {
			// The alpha is set on the renderer's program.
			m.getProgram().setAlpha(alpha);
		}
	}
	
	@Override
	public void jsRemoveAllObjects() {
		// Each object is passed to removeFromLayers before the object map is cleared. Animation
		// listeners are likewise detached before the animation map is cleared.
		for (BaseRenderer model : getObjects().values()) {
			getLayerManager().removeFromLayers(model);
		}
		getObjects().clear();
		
		for (RendererEffect anim : getAnimations().values()) {
			anim.setListener(null);
		}
		getAnimations().clear();
	}
	
	@Override
	public BaseRenderer jsGetObjectById(String objectId) {
		return getObjects().get(objectId);
	}
	
	// --------------------------------------
	// Animation Listener
	// --------------------------------------
	
	@Override
	public void onFinished(BaseRenderer renderer, RendererEffect source) {
		// A null source or a missing runtime drops the event. Otherwise the script's onEvent
		// receives "animationEnd" and the animation's name.
		if (source != null && getScript() != null) {
			getScript().callFunction("onEvent", new Object[] {"animationEnd", source.getName()});
		}
	}
	
	// --------------------------------------
	// Resources
	// --------------------------------------
	
	private SceneNode loadResource(String path) {
		// Each call builds a new ImageFileTexture resolved through textureLocation and wraps it in
		// a scene node used as a renderer's program.
		return SceneFactory.createScene(createTexture(path));
	}
	
	private ImageFileTexture createTexture(String path) {
		return new ImageFileTexture(textureLocation, path);
	}
	
	
	// --------------------------------------
	// Misc
	// --------------------------------------
	
	private void releaseMediaPlayer() {
		try {
			// A playing player is stopped before release. The field is then set to null, so
			// jsPlaySound builds a new player the next time it runs.
			if (mediaPlayer != null) {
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
	
	private EffectState getState() {
		return state;
	}
	
	private LayerSet getLayerManager() {
		return layerManager;
	}
	
	private EffectConfig getConfig() {
		return config;
	}
	
	/**
	 * The head matrix is the state's points array; every caller here treats null as no tracked
	 * head.
	 */
	private float[] getHeadMatrix() {
		return getState().getPoints();
	}
	
	private FaceResult getFaceData() {
		return getState().getFace();
	}
	
	/**
	 * Objects and animations are stored on the effect state, not on this instance.
	 */
	protected Map<String, BaseRenderer> getObjects() {
		return getState().getObjects();
	}
	
	protected Map<String, RendererEffect> getAnimations() {
		return getState().getAnimations();
	}
	
	protected DeviceConfig getDeviceConfig() {
		return getConfig().getDeviceConfig();
	}
}
