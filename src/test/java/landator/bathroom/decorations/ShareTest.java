/*
 * Shares a gallery photo from its context menu and checks the chain end to end: a chooser titled
 * share_using around an image/jpeg ACTION_SEND whose stream URI points into FileAssetProvider and
 * reads back the asset's exact bytes; an unknown asset must fail with FileNotFoundException.
 */
package landator.bathroom.decorations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest extends GalleryScreens {
	public ShareTest(int index, String number) {
		super(index, number);
	}

	@Test
	public void shareHandsTheReceivingAppThePhotosBytes() throws Exception {
		Activity gallery = open();
		// Group 3 of cell 1's menu is the share item; cell 1 is photo_2.jpg.
		gallery.onContextItemSelected(menuItem(gallery, 1, 3));

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(gallery.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://landator.bathroom.decorations.provider.FileAssetProvider/" + photoPath(1), stream.toString());
		// The resolver reaches FileAssetProvider.openAssetFile, so this compares what a receiving
		// app would read.
		assertArrayEquals(asset(photoPath(1)), read(gallery.getContentResolver().openInputStream(stream)));
		assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingAssetFailsWithFileNotFound() throws Exception {
		// openFd fails for the absent file and the provider rethrows it as FileNotFoundException.
		open().getContentResolver().openInputStream(Uri.parse(
				"content://landator.bathroom.decorations.provider.FileAssetProvider/" + folder() + "missing.jpg"));
	}
}
