/*
 * Binds GalleryContent to Gallery84054's photo array, asset folder and title, with Gallery84054 as
 * Up parent.
 */
package landator.bathroom.decorations;

public class Gallery84054_Content extends GalleryContent {
	public Gallery84054_Content() {
		super(R.array.Gallery84054_photo_files, "Gallery84054/gallery_581208_182190_84054",
				R.string.Gallery84054_activity_title, Gallery84054.class);
	}
}
