package landator.bathroom.decorations;

import android.os.Build;

/** What the device lets this app do. */
public final class DeviceCapabilities {
	private DeviceCapabilities() {
	}

	/** Amazon's Fire devices keep the wallpaper to themselves: apps cannot set it there. */
	public static boolean isWallpaperDisabled() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
