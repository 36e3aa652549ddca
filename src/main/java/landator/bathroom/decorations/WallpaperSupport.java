package landator.bathroom.decorations;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How a wallpaper is set where WallpaperManager is missing (before Eclair): there the "set as"
 * chooser is the way, and the system's wallpaper picker the fallback when that chooser cannot
 * start. Elsewhere the wallpaper is set straight from the asset.
 */
public final class WallpaperSupport {
	private WallpaperSupport() {
	}

	private static boolean lacksWallpaperManager() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}

	/** Whether the "set as" chooser is used on platforms before Gingerbread. */
	public static boolean useChooser() {
		return lacksWallpaperManager();
	}

	/** Whether the picker stands in when the "set as" chooser cannot start. */
	public static boolean hasFallback() {
		return lacksWallpaperManager();
	}

	/** Opens the system's wallpaper picker. */
	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
