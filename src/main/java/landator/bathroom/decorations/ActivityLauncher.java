package landator.bathroom.decorations;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens that a screen opens. */
public final class ActivityLauncher {
	private ActivityLauncher() {
	}

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
