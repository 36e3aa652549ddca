package landator.bathroom.decorations;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a thumbnail that ImageCache loaded in the background. A recycled view may wait for
 * another photo by then, so the image is set only while the view's tag still names this path.
 */
public class ImageCallback {
	private final ImageView view;
	private final String path;

	public ImageCallback(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	/** Runs on the main thread. */
	public void onImageLoaded(BitmapDrawable drawable) {
		if (path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}
