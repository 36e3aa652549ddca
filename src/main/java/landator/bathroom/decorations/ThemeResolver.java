package landator.bathroom.decorations;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Looks up the theme a screen runs with. */
public final class ThemeResolver {
	private ThemeResolver() {
	}

	/** The activity's theme resource id (the application's when the activity names none), or 0. */
	public static int getThemeId(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
