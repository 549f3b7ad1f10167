/*
 * Keeps rendering statistics for display. Four ten-slot ring buffers hold the latest durations in
 * nanoseconds for drawing, face detection, the script's updateFace and onEnterFrame, and two
 * fields hold frame rates. Each add call overwrites the oldest slot, and toString formats
 * everything with two decimals.
 */
package unnamed;

import java.util.Locale;

public class FrameStats {
	private int fps;
	private int cameraFps;
	private long[] drawTimes = new long[10];
	private int drawIndex = 0;
	private long[] faceDetectTimes = new long[10];
	private int faceDetectIndex = 0;
	private long[] updateFaceTimes = new long[10];
	private int updateFaceIndex = 0;
	private long[] enterFrameTimes = new long[10];
	private int enterFrameIndex = 0;
	
	public void addDrawTime(long durationNanos) {
		drawTimes[drawIndex] = durationNanos;
		// The index wraps from 9 to 0, so the eleventh sample overwrites the first.
		drawIndex = (drawIndex + 1) % drawTimes.length;
	}
	
	public void addFaceDetectTime(long durationNanos) {
		faceDetectTimes[faceDetectIndex] = durationNanos;
		faceDetectIndex = (faceDetectIndex + 1) % faceDetectTimes.length;
	}
	
	public void addUpdateFaceTime(long durationNanos) {
		updateFaceTimes[updateFaceIndex] = durationNanos;
		updateFaceIndex = (updateFaceIndex + 1) % updateFaceTimes.length;
	}
	
	public void addEnterFrameTime(long durationNanos) {
		enterFrameTimes[enterFrameIndex] = durationNanos;
		enterFrameIndex = (enterFrameIndex + 1) % enterFrameTimes.length;
	}
	
	public void setFps(int value) {
		fps = value;
	}
	
	public void setCameraFps(int value) {
		cameraFps = value;
	}
	
	@Override
	public String toString() {
		// Frame rates are divided by 1000, so 30000 prints 30.00; nanosecond averages are divided
		// by 1e6 to give milliseconds.
		return String.format(Locale.ENGLISH, "FPS: %.02f\nCamera FPS: %.02f\nDraw time (ms): %.02f\nFace detect time (ms): %.02f\njs updateFace() time (ms): %.02f\njs onEnterFrame() time (ms): %.02f",
			fps / 1e3f, cameraFps / 1e3f,
			average(drawTimes) / 1e6, average(faceDetectTimes) / 1e6, average(updateFaceTimes) / 1e6, average(enterFrameTimes) / 1e6);
	}
	
	private long average(long[] values) {
		long sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		// All ten slots are averaged, so unfilled zero slots lower the result until ten samples
		// exist; the long division truncates.
		return sum / values.length;
	}
}
