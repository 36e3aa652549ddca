/*
 * For each gallery, checks that the launcher opens the gallery class named by its number with Up
 * shown, and that Up starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which returns to the
 * existing launcher instead of stacking a new one.
 */
package landator.bathroom.decorations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class LauncherTest extends GalleryScreens {
	public LauncherTest(int index, String number) {
		super(index, number);
	}

	@Test
	public void choosingAGalleryOpensItAndUpReturnsToTheLauncher() throws Exception {
		Activity gallery = open();
		assertEquals("landator.bathroom.decorations.Gallery" + number, gallery.getClass().getName());
		ActionBar bar = ((AppCompatActivity) gallery).getSupportActionBar();
		assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		// Clicking home runs onOptionsItemSelected; Robolectric records the Up intent instead of
		// starting it.
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertNotEquals(0, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
