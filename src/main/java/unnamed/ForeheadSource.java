/*
 * Adds synthetic points after the copied landmarks. Forehead points sit at a fixed height above
 * the nose landmark, and chin points are pushed outward from landmarks 16 down to 0 by a fixed
 * distance. The region sets how many of each. The base copy runs first, and the fills then
 * overwrite the extra slots.
 */
package unnamed;

public class ForeheadSource extends BaseVertexSource {
	private int noseIndex = 0;
	private int mirrorBase = 0;
	private int extraStart = 0;
	private int foreheadCount = 0;
	private int chinCount = 0;
	private float offset;

	public ForeheadSource(FaceRegion region, float offset) {
		this.offset = offset;
		extraStart = 68;
		noseIndex = 27;
		mirrorBase = 16;
		if(region == FaceRegion.ForeheadOld) {
			foreheadCount = 6;
		} else if(region == FaceRegion.Forehead) {
			foreheadCount = 7;
		} else if(region == FaceRegion.Forehead_Chin) {
			foreheadCount = 7;
			chinCount = 17;
		}
		// Forehead_Chin allocates 68 + 7 + 17 = 92 vertices, and OnlyFace leaves both counts at
		// zero, giving 68.
		allocateVertices(extraStart + foreheadCount + chinCount);
	}

	@Override
	public void updateFrame(FaceResult data) {
		// The base copy fills every slot, including 68 onward, so landmarks3d must be at least
		// that long. The fills then overwrite those slots on every call.
		super.updateFrame(data);
		if(foreheadCount > 0) fillForehead(data);
		if(chinCount > 0) fillChin(data);
	}

	/**
	 * Point i takes x and z from landmark foreheadMapping[i] and y from the nose landmark minus
	 * foreheadAdjust1[i]. With nose y 100 and i = 1 that gives 100 - (-50) = 150. ForeheadOld uses
	 * only the first six mappings.
	 */
	protected void fillForehead(FaceResult data) {
		final short[] foreheadMapping = new short[] {17, 18, 19, 24, 25, 26, 27};
		final float[] foreheadAdjust0 = new float[] { 0.0f,  0.0f,  0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
		final float[] foreheadAdjust1 = new float[] {-40.0f, -50.0f, -60.0f, -60.0f, -50.0f, -40.0f, -60.0f};
		for(int i = 0; i < foreheadCount; i++) {
			vertices[(extraStart + i) * 3 + 0] = data.landmarks3d[foreheadMapping[i] * 3] + foreheadAdjust0[i];
			vertices[(extraStart + i) * 3 + 1] = data.landmarks3d[noseIndex * 3 + 1] - foreheadAdjust1[i];
			vertices[(extraStart + i) * 3 + 2] = data.landmarks3d[foreheadMapping[i] * 3 + 2];
		}
	}

	protected void fillChin(FaceResult data) {
		short[] chinMapping = new short[] {  36,  29,  30,  31,  31,  48,  58,  57,  57,  57,  55,  54,  35,  35,  30,  29,  45 };
		for(int i = 0; i < 17; i++) {
			// Chin point i starts at landmark 16 - i, so the points run from landmark 16 down to
			// 0.
			float mirrorX = data.landmarks3d[(mirrorBase - i) * 3];
			float mirrorY = data.landmarks3d[(mirrorBase - i) * 3 + 1];
			float mirrorZ = data.landmarks3d[(mirrorBase - i) * 3 + 2];
			float diffX = mirrorX - data.landmarks3d[chinMapping[i] * 3];
			float diffY = mirrorY - data.landmarks3d[chinMapping[i] * 3 + 1];
			float diffZ = mirrorZ - data.landmarks3d[chinMapping[i] * 3 + 2];
			// Moves the point exactly offset units away from its mapped landmark. A difference of
			// (3, 4, 0) has length 5, so with offset 20 the scale is 4 and the shift is (12, 16,
			// 0).
			float diffScale = (float)(offset / Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ));
			mirrorX += diffX * diffScale;
			mirrorY += diffY * diffScale;
			mirrorZ += diffZ * diffScale;
			vertices[(extraStart + foreheadCount + i) * 3 + 0] = mirrorX;
			vertices[(extraStart + foreheadCount + i) * 3 + 1] = mirrorY;
			vertices[(extraStart + foreheadCount + i) * 3 + 2] = mirrorZ;
		}
	}
}
