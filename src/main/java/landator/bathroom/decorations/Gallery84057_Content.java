/*
 * Binds GalleryContent to Gallery84057's photo array, asset folder and title, with Gallery84057 as
 * Up parent.
 */
package landator.bathroom.decorations;

public class Gallery84057_Content extends GalleryContent {
	public Gallery84057_Content() {
		super(R.array.Gallery84057_photo_files, "Gallery84057/gallery_581208_182190_84057",
				R.string.Gallery84057_activity_title, Gallery84057.class);
	}
}
