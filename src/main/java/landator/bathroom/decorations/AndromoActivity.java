package landator.bathroom.decorations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the subclass's content view, the action bar's title and the Up arrow
 * that returns to the first parent class that loads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Answers whether a screen has a parent that Up can return to. */
	public static class ActivityChecker {
		public boolean isParentReachable(AndromoActivity activity, String style) {
			return parentClass(activity) != null;
		}
	}

	static Class<?> parentClass(AndromoActivity activity) {
		for (String name : activity.getParentClassNamesArray()) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	protected abstract void setContentView();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			if (!isToolbarEnabled()) {
				bar.hide();
			} else if (isParentReachable()) {
				bar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Class<?> parent = parentClass(this);
			if (parent != null) {
				ActivityLauncher.start(this, new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
