package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite stage that forwards setup, bindContext, release and bindState to its children in
 * insertion order. updateLandmarks walks nested groups and routes each face to the renderer whose
 * faceIndex selects it. Only ready children are drawn.
 */
public class RenderGroup implements RenderStage {

	/**
	 * Holds the context from the last setup, so children added before any setup receive null.
	 */
	private Context context = null;

	private List<RenderStage> children;

	private boolean enabled = true;

	@Override
	public boolean isReady() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean value) {
		enabled = value;
	}

	public RenderGroup() {
		children = new ArrayList<>();
	}

	@Override
	public void setup(Context context) {
		this.context = context;
		for(RenderStage stage : children) {
			stage.setup(context);
		}
	}

	public void addChild(RenderStage child) {
		// Duplicates are ignored, and a new child is set up with the group's current context
		// before it is added.
		if(!children.contains(child)) {
			child.setup(context);
			children.add(child);
		}
	}

	/**
	 * Detaches every child as removeChild does, then empties the list.
	 */
	public void clearChildren() {
		for(RenderStage child : children) {
			child.setup(null);
		}
		children.clear();
	}

	public void removeChild(RenderStage child) {
		if(children.contains(child)) {
			children.remove(child);
			child.setup(null);
		}
	}

	/**
	 * With two faces, a renderer at faceIndex 1 is enabled and gets the second face, while one at
	 * faceIndex 2 is disabled. Nested groups recurse but are not enabled or disabled themselves.
	 * Other stage types are left untouched.
	 */
	public void updateLandmarks(List<FaceResult> landmarks) {
		int faceCount = landmarks.size();
		for(RenderStage child : children) {
			if(child instanceof RenderGroup) {
				((RenderGroup) child).updateLandmarks(landmarks);
			} else if(child instanceof LandmarkRenderer) {
				LandmarkRenderer renderer = (LandmarkRenderer) child;
				if(renderer.faceIndex < faceCount) {
					child.setEnabled(true);
					renderer.updateFrame(landmarks.get(renderer.faceIndex));
				} else {
					child.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void bindState(RenderState state) {
		for(RenderStage child : children) {
			if(child.isReady()) {
				child.bindState(state);
			}
		}
	}

	@Override
	public void bindContext(RenderContext context) {
		for(RenderStage child : children) {
			child.bindContext(context);
		}
	}

	@Override
	public void release() {
		// Children stay in the list after release.
		for(RenderStage child : children) {
			child.release();
		}
	}
}
