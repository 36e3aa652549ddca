/*
 * Binds GalleryContent to Gallery84056's photo array, asset folder and title, with Gallery84056 as
 * Up parent.
 */
package landator.bathroom.decorations;

public class Gallery84056_Content extends GalleryContent {
	public Gallery84056_Content() {
		super(R.array.Gallery84056_photo_files, "Gallery84056/gallery_581208_182190_84056",
				R.string.Gallery84056_activity_title, Gallery84056.class);
	}
}
