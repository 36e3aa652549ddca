// Stand-in for the ad service, which is not rebuilt here: it shows no ad and hides the empty
// container, so a screen's content takes the room.
package landator.bathroom.decorations;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout layout) {
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
	}
}
