/*
 * Checks ImageCache and ImageCallback together: a repeat request for a loaded path is answered
 * from the cache at once, and a late load leaves alone a view since bound to another path.
 */
package landator.bathroom.decorations;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	private static final String FIRST = "Gallery84052/gallery_581208_182190_84052/photo_1_thumb.jpg";
	private static final String SECOND = "Gallery84052/gallery_581208_182190_84052/photo_2_thumb.jpg";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric gives each test a new application, so getInstance starts each test with an empty
	 * cache.
	 */
	private final ImageCache cache = ImageCache.getInstance(app);

	/** Binds the view to the path as the galleries do and returns what the cache gives at once. */
	private BitmapDrawable bind(ImageView view, String path) {
		view.setTag(path);
		return cache.getDrawable(path, new ImageCallback(view, path));
	}

	private static void awaitLoad(ImageView view) throws InterruptedException {
		// ImageCallback clears the tag once it sets the image, so a null tag marks the load done;
		// sleeping before idle lets the loader post first.
		for (int wait = 0; wait < 500 && view.getTag() != null; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void secondBindOfAPathIsServedFromTheCacheAtOnce() throws Exception {
		ImageView view = new ImageView(app);
		assertNull(bind(view, FIRST));
		awaitLoad(view);
		assertNotNull(view.getDrawable());
		assertNull(view.getTag());

		assertSame(view.getDrawable(), bind(new ImageView(app), FIRST));
	}

	@Test
	public void loadForAViewSinceReboundLeavesItsNewerImageAlone() throws Exception {
		ImageView other = new ImageView(app);
		bind(other, SECOND);
		awaitLoad(other);

		ImageView view = new ImageView(app);
		assertNull(bind(view, FIRST));
		BitmapDrawable newer = bind(view, SECOND);
		view.setImageDrawable(newer);
		view.setTag(null);

		ImageView witness = new ImageView(app);
		// No idle has run since view asked for FIRST, so it is not cached yet: the witness queues
		// a load behind view's on the single loader thread, and once it arrives, view's earlier
		// callback has run and found the tag cleared.
		bind(witness, FIRST);
		awaitLoad(witness);
		assertSame(newer, view.getDrawable());
		assertNull(view.getTag());
	}
}
