/*
 * Covers the set-wallpaper item, group 1 of a cell's context menu. With the storage permission the
 * photo is copied to public Pictures under a free name, registered in MediaStore and offered
 * through a set-as chooser; without it the permission is requested, after a rationale dialog when
 * the system asks for one. Where no chooser resolves the wallpaper is set directly, or the picker
 * opens when the platform level is forced below Eclair; a flagged manufacturer gets no item.
 */
package landator.bathroom.decorations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest extends GalleryScreens {
	/**
	 * The permission the save to public Pictures needs; tests grant it through the application's
	 * shadow.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Application app = RuntimeEnvironment.getApplication();

	public WallpaperTest(int index, String number) {
		super(index, number);
	}

	private static void setWallpaper(Activity gallery, int position) {
		gallery.onContextItemSelected(menuItem(gallery, position, 1));
	}

	private static File saved(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Bathroom Decorations/" + name);
	}

	private void assertSetAsOffered(Activity gallery, String name, int position) throws Exception {
		File file = saved(name);
		assertArrayEquals(asset(photoPath(position)), read(new FileInputStream(file)));
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// Only the part before the last slash is compared, so any row id the insert returned
		// passes.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
				setAs.getData().toString().substring(0, setAs.getData().toString().lastIndexOf('/')));
		ShadowContentResolver resolver = shadowOf(gallery.getContentResolver());
		// The last insert is taken because one test saves twice.
		ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
		assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void withPermissionThePhotoIsSavedUnderAFreeNameAndOfferedToSetAs() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		Activity gallery = open();
		setWallpaper(gallery, 1);
		// The first save takes wallpaper.jpg; the same photo saved again finds that name taken and
		// lands in wallpaper1.jpg.
		assertSetAsOffered(gallery, "wallpaper.jpg", 1);
		setWallpaper(gallery, 1);
		assertSetAsOffered(gallery, "wallpaper1.jpg", 1);
	}

	@Test
	public void withoutPermissionItIsRequestedAndOnlyAGrantCarriesThePhotoOn() throws Exception {
		Activity gallery = open();
		setWallpaper(gallery, 2);
		ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		// The code stays 2 for other photos too: the rationale test's position 0 also gets 2.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
		// Clears recorded intents so the null check below sees only what the results start.
		shadowOf(gallery).clearNextStartedActivities();

		// An empty result, as when the request is interrupted, and a denial must both start
		// nothing and save nothing.
		gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[0]);
		gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertFalse(saved("wallpaper.jpg").exists());

		shadowOf(app).grantPermissions(STORAGE);
		// Only after a real grant does the screen carry on with position 2, chosen before the
		// request, so photo_3.jpg is saved.
		gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertSetAsOffered(gallery, "wallpaper.jpg", 2);
	}

	@Test
	public void rationaleDialogRequestsOnlyFromItsPositiveButton() throws Exception {
		// The system now reports that a rationale should be shown, so the screen opens a dialog
		// instead of requesting at once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		Activity gallery = open();
		setWallpaper(gallery, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog delivers button clicks through a main-thread message, so idle runs the
		// listener before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		setWallpaper(gallery, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withoutAChooserOrFallbackTheWallpaperIsSetStraightAndToastedOnce() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// checkActivities makes startActivity fail for intents no activity resolves, so no chooser
		// can start here.
		shadowOf(app).checkActivities(true);
		Activity gallery = open();
		// A wallpaper change the screen did not cause must bring no toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		setWallpaper(gallery, 1);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Two change broadcasts after one set give exactly one toast with
		// wallpaper_set_successfully.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooserThatCannotStartFallsBackToThePickerWhereWallpaperManagerIsMissing() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		shadowOf(app).checkActivities(true);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new android.content.pm.ActivityInfo();
		picker.activityInfo.packageName = "android";
		picker.activityInfo.name = "Picker";
		// Only the system picker resolves, so the set-as chooser cannot start but the fallback
		// can.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		Activity gallery = open();
		int sdk = Build.VERSION.SDK_INT;
		// Below Eclair, WallpaperSupport reports that WallpaperManager is missing and that the
		// picker is the fallback; finally restores the real level for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.DONUT);
		try {
			setWallpaper(gallery, 1);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void deviceWhereWallpaperIsDisabledGetsNoWallpaperItem() throws Exception {
		// DeviceCapabilities compares Build.MANUFACTURER case-insensitively with this value and
		// then reports wallpaper disabled.
		ShadowBuild.setManufacturer("Amazon");
		Activity gallery = open();
		assertNull(menuItem(gallery, 0, 1));
		// Share, group 3, stays while the wallpaper item is gone.
		assertNotNull(menuItem(gallery, 0, 3));
	}
}
