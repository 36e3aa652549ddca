/*
 * Binds GalleryContent to Gallery84052's photo array, asset folder and title, with Gallery84052 as
 * Up parent.
 */
package landator.bathroom.decorations;

public class Gallery84052_Content extends GalleryContent {
	public Gallery84052_Content() {
		super(R.array.Gallery84052_photo_files, "Gallery84052/gallery_581208_182190_84052",
				R.string.Gallery84052_activity_title, Gallery84052.class);
	}
}
