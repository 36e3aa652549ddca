/*
 * For each of the six galleries, opens it from the launcher and checks its title, the cell count
 * against the photo_index_files array, and that each cell shows its own thumbnail once the
 * background loads finish.
 */
package landator.bathroom.decorations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give decoded bitmaps real pixels, which the pixel comparisons below need.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBrowseTest extends GalleryScreens {
	public GalleryBrowseTest(int index, String number) {
		super(index, number);
	}

	@Test
	public void showsTitleAndEachThumbnailInItsCell() throws Exception {
		Activity gallery = open();
		assertEquals(gallery.getString(gallery.getResources().getIdentifier(
				"Gallery" + number + "_activity_title", "string", gallery.getPackageName())), gallery.getTitle());
		String[] entries = gallery.getResources().getStringArray(gallery.getResources().getIdentifier(
				"Gallery" + number + "_photo_index_files", "array", gallery.getPackageName()));
		assertEquals(entries.length, grid(gallery).getAdapter().getItemCount());

		awaitThumbnails(gallery);
		int previous = 0;
		for (int i = 0; i < entries.length; i++) {
			Bitmap shown = ((BitmapDrawable) thumbnail(gallery, i).getDrawable()).getBitmap();
			Bitmap placeholder = BitmapFactory.decodeStream(gallery.getAssets().open(folder() + entries[i]));
			// Pixel (1,1) of each cell must match its own asset and differ from the cell before,
			// so swapped or repeated thumbnails fail; previous starts at 0, so the first pixel
			// must not be 0.
			assertEquals(placeholder.getPixel(1, 1), shown.getPixel(1, 1));
			assertNotEquals(previous, shown.getPixel(1, 1));
			previous = shown.getPixel(1, 1);
		}
	}
}
