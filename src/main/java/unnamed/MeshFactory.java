/*
 * Builds a MeshBuffers from an Android Context and a DeviceConfig.
 */
package unnamed;

import android.content.Context;

public interface MeshFactory {
	MeshBuffers create(Context context, DeviceConfig deviceConfig);
}
