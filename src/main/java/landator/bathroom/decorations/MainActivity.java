/*
 * Builds the launcher's list in code: the six title strings fill a simple ArrayAdapter in a
 * ListView that becomes the whole content view, and a tap on row i starts GALLERIES[i].
 */
package landator.bathroom.decorations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the galleries by title and opens the one chosen. */
public class MainActivity extends AppCompatActivity {
	/**
	 * Parallel to TITLES: row i shows TITLES[i] and opens GALLERIES[i], so both must keep the same
	 * length and order; a row beyond GALLERIES would throw on tap.
	 */
	private static final Class<?>[] GALLERIES = { Gallery84052.class, Gallery84053.class, Gallery84054.class,
			Gallery84055.class, Gallery84056.class, Gallery84057.class };
	private static final int[] TITLES = { R.string.Gallery84052_activity_title, R.string.Gallery84053_activity_title,
			R.string.Gallery84054_activity_title, R.string.Gallery84055_activity_title,
			R.string.Gallery84056_activity_title, R.string.Gallery84057_activity_title };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityLauncher.start(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
			}
		});
		// The ListView becomes the only child of android.R.id.content, which the tests'
		// launcherList reads back as child 0.
		setContentView(list);
	}
}
