/*
 * Displays one gallery photo for the subclasses, which pass only their photo array id, asset
 * folder, title id and gallery class. The base onCreate sets the photo_content layout before this
 * onCreate titles the screen and decodes the chosen asset into R.id.photo.
 */
package landator.bathroom.decorations;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of a gallery full size: the entry at "index_position" of the gallery's photo
 * array. Up returns to the gallery.
 */
public abstract class GalleryContent extends AndromoActivity {
	/**
	 * ActivityChecker keeps no state, so one shared instance serves every screen.
	 */
	private static AndromoActivity.ActivityChecker helper = new AndromoActivity.ActivityChecker();
	private final int photoArrayId;
	private final String folder;
	private final int titleId;
	private final Class<?> gallery;

	GalleryContent(int photoArrayId, String folder, int titleId, Class<?> gallery) {
		this.photoArrayId = photoArrayId;
		this.folder = folder;
		this.titleId = titleId;
		this.gallery = gallery;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(titleId);
		// A missing extra gives 0, the first photo; a position past the array's end throws
		// ArrayIndexOutOfBoundsException.
		int position = getIntent().getIntExtra("index_position", 0);
		// With an entry photo_2.jpg, Gallery84052_Content would open
		// Gallery84052/gallery_581208_182190_84052/photo_2.jpg; an IOException leaves the view
		// without an image.
		String path = folder + "/" + getResources().getStringArray(photoArrayId)[position];
		try (InputStream in = getAssets().open(path)) {
			((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[] { gallery.getName() };
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
