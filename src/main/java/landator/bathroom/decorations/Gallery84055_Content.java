/*
 * Binds GalleryContent to Gallery84055's photo array, asset folder and title, with Gallery84055 as
 * Up parent.
 */
package landator.bathroom.decorations;

public class Gallery84055_Content extends GalleryContent {
	public Gallery84055_Content() {
		super(R.array.Gallery84055_photo_files, "Gallery84055/gallery_581208_182190_84055",
				R.string.Gallery84055_activity_title, Gallery84055.class);
	}
}
