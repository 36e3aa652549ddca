/*
 * Binds GalleryContent to Gallery84053's photo array, asset folder and title, with Gallery84053 as
 * Up parent.
 */
package landator.bathroom.decorations;

public class Gallery84053_Content extends GalleryContent {
	public Gallery84053_Content() {
		super(R.array.Gallery84053_photo_files, "Gallery84053/gallery_581208_182190_84053",
				R.string.Gallery84053_activity_title, Gallery84053.class);
	}
}
