/*
 * Drives the gallery tests as a user would: each run gets an index and a gallery number, opens
 * that gallery by tapping the launcher row and starting the intent it recorded, then reaches the
 * grid's cells, waits for thumbnails, builds a cell's context menu and reads assets as bytes for
 * exact comparison.
 */
package landator.bathroom.decorations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the per-gallery tests share: the six galleries, opened and used as a user does. */
abstract class GalleryScreens {
	final int index;
	final String number;

	GalleryScreens(int index, String number) {
		this.index = index;
		this.number = number;
	}

	@Parameters(name = "Gallery{1}")
	public static List<Object[]> galleries() {
		List<Object[]> galleries = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// Row i pairs index i with number 84052+i, e.g. 2 with 84054, matching MainActivity's
			// order; the run shows as Gallery84054.
			galleries.add(new Object[] { i, String.valueOf(84052 + i) });
		}
		return galleries;
	}

	static ListView launcherList(Activity launcher) {
		return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Chooses the gallery on the launcher and starts the screen that the launcher asks for. */
	Activity open() throws ClassNotFoundException {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = launcherList(launcher);
		// Robolectric records the intent rather than starting the screen, so it is fetched and
		// started by hand; getChildAt(index) needs the row laid out.
		list.performItemClick(list.getChildAt(index), index, index);
		return start(shadowOf(launcher).getNextStartedActivity());
	}

	/** Starts the screen that an intent names, as the system does. */
	static Activity start(Intent intent) throws ClassNotFoundException {
		// Passing the intent keeps its extras visible to the screen's getIntent; setup runs create
		// through resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static RecyclerView grid(Activity gallery) {
		return (RecyclerView) gallery.findViewById(R.id.recycler);
	}

	static ImageView thumbnail(Activity gallery, int position) {
		// findViewByPosition gives null for a cell not laid out, which then throws here.
		return (ImageView) grid(gallery).getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail);
	}

	/** Lets the background loads finish and hands their results to the main thread. */
	static void awaitThumbnails(Activity gallery) throws InterruptedException {
		RecyclerView grid = grid(gallery);
		// Up to 500 rounds of 10 ms, about five seconds: idle runs the images the loader thread
		// posted, and the sleep gives it time to decode more.
		for (int wait = 0; wait < 500; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean loaded = true;
			for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
				loaded &= thumbnail(gallery, i).getDrawable() != null;
			}
			if (loaded) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("thumbnails not loaded");
	}

	/** Long-presses a cell and returns the item of the context menu's group, or null. */
	static MenuItem menuItem(Activity gallery, int position, int group) {
		View cell = grid(gallery).getLayoutManager().findViewByPosition(position);
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		// createContextMenu asks the cell's registered listener to fill the menu; WallpaperTest
		// looks for group 1, ShareTest for group 3, and an absent group yields null.
		cell.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	String folder() {
		// For 84052: Gallery84052/gallery_581208_182190_84052/, ending in a slash so file names
		// append directly.
		return "Gallery" + number + "/gallery_581208_182190_" + number + "/";
	}

	String photoPath(int position) {
		// Positions count from 0 and files from 1: position 1 gives photo_2.jpg.
		return folder() + "photo_" + (position + 1) + ".jpg";
	}

	static byte[] read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	static byte[] asset(String path) throws Exception {
		return read(RuntimeEnvironment.getApplication().getAssets().open(path));
	}
}
