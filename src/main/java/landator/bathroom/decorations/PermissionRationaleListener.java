/*
 * Handles the storage-permission rationale dialog: pressing OK requests WRITE_EXTERNAL_STORAGE
 * with the activity's permissionRequest code, so the result returns to onRequestPermissionsResult;
 * any other button does nothing.
 */
package landator.bathroom.decorations;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {
	final Gallery84052 activity;

	PermissionRationaleListener(Gallery84052 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						activity.permissionRequest);
				break;
			}
		}
	}
}
