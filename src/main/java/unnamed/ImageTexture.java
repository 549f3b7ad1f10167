/*
 * A texture whose pixels come from an Android resource id: initialize decodes the resource, loads
 * it as bitmap data, then runs the base initialization.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageTexture extends Texture {
	private int resourceId;
	private Context context;
	
	public ImageTexture(Context c, int resId) {
		super(false, true);
		resourceId = resId;
		context = c;
	}
	
	@Override
	public void initialize() {
		loadBitmap(context, resourceId);
		super.initialize();
	}
	
	public void loadBitmap(Context context, int resourceId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so the bitmap keeps the resource's own pixel size.
		options.inScaled = false;
		load(new BitmapTextureData(BitmapFactory.decodeResource(context.getResources(), resourceId, options)));
	}
}
