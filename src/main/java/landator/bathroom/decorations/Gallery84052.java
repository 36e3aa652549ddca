/*
 * Shows the bundled gallery images as square thumbnails in a grid, opens a detail screen on tap,
 * and offers a long-press menu to set an image as wallpaper or to share it. The wallpaper action
 * first checks storage permission, possibly through a rationale dialog handled by
 * PermissionRationaleListener, and resumes in onRequestPermissionsResult with the position kept in
 * selectedItemId. setAsWallpaper either streams the asset straight into WallpaperManager or saves
 * a copy under Pictures, finds or inserts its MediaStore row and opens a "set as" chooser.
 * wallpaperPending, set before a direct wallpaper write, lets the receiver registered in onCreate
 * show a success toast; onDestroy unregisters it.
 */
package landator.bathroom.decorations;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery84052 extends AndromoActivity {
	/**
	 * Shared by all instances and read only by isParentReachable.
	 */
	private static AndromoActivity.ActivityChecker helper = new AndromoActivity.ActivityChecker();
	protected RecyclerView recycler;
	ThumbnailAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code that PermissionRationaleListener passes on; it is set to 2 so the result
	 * reaches case 2 of onRequestPermissionsResult.
	 */
	int permissionRequest;
	/**
	 * Holds the chosen position across the asynchronous permission request, since the callback
	 * receives no position.
	 */
	private int selectedItemId;
	int themeId = -1;
	private int lastPosition = -1;
	/**
	 * Evaluated once per instance; gates the menu entry, the menu handler and setAsWallpaper.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareAllowed = true;
	/**
	 * True only between a direct setStream call and the next wallpaper-changed broadcast, so
	 * wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * thumbSize and spanCount are derived from the display in onCreate; ThumbnailHolder sizes
	 * every thumbnail with thumbSize.
	 */
	private int thumbSize = 0;
	private int spanCount = 0;
	private int layoutMode = 1;

	/**
	 * Reacts to the system wallpaper-changed broadcast, showing one success toast per pending
	 * direct write and then clearing the flag.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must be balanced by the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if (themeId == -1) {
			themeId = ThemeResolver.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery84052_activity_title);

		recycler = findViewById(R.id.recycler);
		if (recycler != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter side; e.g. 1000x1500 gives min(333, 500) = 333.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbSize;
			// Rounds the column count up when the width is not an exact multiple: 1000 / 333 = 3
			// but 1000 / 333.0 is about 3.003, so spanCount becomes 4.
			if (spanCount < (double) display.getWidth() / thumbSize)
				spanCount++;

			// Shrinks thumbnails so the columns fill the width: 1000 / 4 = 250; on 1080x1920 it
			// stays 360 with 3 columns.
			thumbSize = display.getWidth() / spanCount;

			recycler.setHasFixedSize(true);

			// 0 = list, 1 = grid
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recycler.setLayoutManager(layoutManager);

			adapter = new ThumbnailAdapter(this);

			// Spacing decoration is only meaningful for the grid layout.
			if (layoutMode == 1) {
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this);
				recycler.addItemDecoration(itemDecoration);
			}

			recycler.setAdapter(adapter);
		}

		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// Runs whether or not the recycler view was found.
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The menu item's id carries the adapter position and its group id the action, as set in
	 * onCreateContextMenu: 1 sets wallpaper, 3 shares, 2 does nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		int id = item.getItemId();
		// Guards against NO_POSITION (-1), which getAdapterPosition returns for a holder no longer
		// bound.
		if (id != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperAllowed) {
						// Set before any permission branch because the rationale dialog's listener
						// reads it later as the request code.
						permissionRequest = 2;
						selectedItemId = id;

						int permissionCheck = ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

						// Without permission this branch never sets the wallpaper itself; it
						// either shows the rationale dialog or requests directly, and
						// setAsWallpaper runs later only if granted.
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							boolean permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (permissionRationale) {
								String rationale = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener click = new PermissionRationaleListener(
										this);
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click).create().show();
								break;
							}

							ActivityCompat.requestPermissions(this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							break;
						}

						setAsWallpaper(selectedItemId);
					}
				}
					break;
				case 2:
					break;
				case 3: {
					if (shareAllowed) {
						Intent intent = null;
						if (shareAllowed) {
							Intent toShare = new Intent(Intent.ACTION_SEND);
							toShare.setType("image/jpeg");

							String assetURL = getAssetPath(id);
							// A blank entry in the asset array yields no share intent, so nothing
							// is started.
							if (assetURL != "") {
								// The asset path is appended to the app's provider authority, e.g.
								// item "a.jpg" becomes
								// .../FileAssetProvider/Gallery84052/gallery_581208_182190_84052/a.jpg.
								toShare.putExtra(Intent.EXTRA_STREAM,
										Uri.parse("content://landator.bathroom.decorations.provider.FileAssetProvider/" + assetURL));

								intent = Intent.createChooser(toShare,
										getString(R.string.share_using));
							}
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
				}
					break;
				default: {
					result = super.onContextItemSelected(item);
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Copies the asset at position into Pictures/Bathroom Decorations under a name not yet taken.
	 * It asks the media scanner to index the copy and returns its file URI. An IOException during
	 * the copy is logged and the partial copy deleted, so the returned URI names a missing file.
	 */
	private Uri saveImage(int position, boolean fileForWallpaper) {
		Uri uri;
		File destFile = null;
		final String assetPath = getAssetPath(position);
		if (assetPath != "") {
			uri = Uri.parse(assetPath);

			if (uri != null) {
				String fileName, oldName;
				String extension;

				oldName = uri.getLastPathSegment();
				// Extension taken from the last dot, e.g. "rose.jpg" gives ".jpg".
				extension = oldName.substring(oldName.lastIndexOf("."));

				// Wallpaper copies are named "wallpaper" plus the asset's extension, so repeated
				// saves become wallpaper.jpg, wallpaper1.jpg and so on.
				if (fileForWallpaper) {
					if (oldName == null || "".equals(oldName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						fileName = "wallpaper";
						extension = oldName.substring(oldName.lastIndexOf("."));
					}
				} else {
					if (oldName == null || "".equals(oldName)) {
						fileName = "image";
						extension = ".jpg";
					} else {
						fileName = oldName;
					}
				}

				File saveDir;
				// From Froyo on the public Pictures directory is asked for; older builds build the
				// same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					saveDir = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decorations");
				} else {
					saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Bathroom Decorations");
				}
				// The folder is created on the first save.
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}

				String folder = saveDir.getAbsolutePath();
				if (folder != null) {
					Uri newUri = null;
					String uriString = uniqueFileName(folder, fileName, extension);
					if (uriString != null) {
						newUri = Uri.parse(uriString);
						if (newUri != null) {
							destFile = new File(newUri.getPath());
						}
					}
					// From here uri names the destination file rather than the asset; this is what
					// gets scanned and returned.
					uri = newUri;
				} else {
					uri = null;
				}

				if (destFile != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyStream(afd, destFile);

						// Asks the media scanner to index the new file so setAsWallpaper's
						// MediaStore query can find it.
						sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										uri));
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
					}
				}
			} else {
				uri = null;
			}
		} else {
			uri = null;
		}

		return uri;
	}

	/**
	 * Maps a position to an entry of Gallery84052_photo_files, while the adapter reads
	 * Gallery84052_photo_index_files with the same positions, so both arrays must line up; a blank
	 * entry yields "", which callers test.
	 */
	private String getAssetPath(int position) {
		String imageUrl = null;
		String assets[] = getResources().getStringArray(R.array.Gallery84052_photo_files);
		String item = assets[position];
		if (!"".equals(item)) {

			imageUrl = "Gallery84052/gallery_581208_182190_84052/" + item;
		} else {
			imageUrl = "";
		}

		return imageUrl;
	}

	// Builds a file URI in the folder whose name does not exist yet, appending a counter if needed.
	private static String uniqueFileName(String folder, String name,
	                                     String extension) {
		String fileName = null;

		int count = 0;
		fileName = name + extension;
		File file = new File(folder, fileName);
		// Counter starts after the bare name: if "wallpaper.jpg" and "wallpaper1.jpg" exist, the
		// loop ends at "wallpaper2.jpg".
		while (file.exists()) {
			count++;
			fileName = name + count + extension;

			file = new File(folder, fileName);
		}
		return "file://" + folder + File.separator + fileName;
	}

	/**
	 * Copies the asset through an 8 KB buffer; errors are printed and rethrown so saveImage can
	 * delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor afd, File destFile)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			int n;
			byte[] buf = new byte[8 * 1024];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			// read returns -1 at end of stream, and only the n bytes actually read are written.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Streams are closed in finally so they are released on both success and failure.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Sets the wallpaper either directly or through a "set as" chooser on a saved copy; does
	 * nothing for a blank asset entry.
	 */
	private void setAsWallpaper(int position) {
		WallpaperManager wallpaperManager;
		String assetPath;
		InputStream is;
		if (wallpaperAllowed) {
			// The direct WallpaperManager path is used only below Gingerbread when no chooser is
			// wanted; every other case goes through the saved copy.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.useChooser()) {
				assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						// Raised before setStream so the broadcast it triggers finds the flag;
						// lowered again on failure so a later unrelated change shows no toast.
						wallpaperPending = true;
						is = getResources().getAssets().open(assetPath);
						try {
							wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperAllowed) {
					assetPath = getAssetPath(position);
					if (assetPath != "") {
						// wallpaperAllowed is true on this path, so the copy is saved under the
						// "wallpaper" name.
						Uri uri = this.saveImage(position, wallpaperAllowed);
						File imageFile = new File(uri.getPath());
						String absolutePath = imageFile.getAbsolutePath();
						// Looks up an existing MediaStore row for the saved file by its path,
						// since the scan requested in saveImage may not have finished.
						Cursor c = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { BaseColumns._ID },
										MediaStore.Images.ImageColumns.DATA + "=? ",
										new String[] { absolutePath },
										null
								);
						Uri imageUri = null;
						if (c != null && c.moveToFirst()) {
							// Builds the row's content URI from its id, e.g. id 42 becomes
							// .../images/media/42.
							int imageId = c.getInt(c.getColumnIndex(BaseColumns._ID));
							imageUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(imageId));
						} else {
							// A row is inserted only if the copy exists; a failed copy leaves no
							// file, so no URI and no chooser.
							if (imageFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.ImageColumns.DATA,
										absolutePath);
								imageUri = getContentResolver().insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (c != null) {
							c.close();
						}
						if (imageUri != null) {
							Intent intent;
							// ATTACH_DATA with an image type lists apps that can use the image,
							// such as wallpaper or contact-photo pickers.
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri,
									"image/*");
							intent.putExtra("mimeType",
									"image/*");
							Intent chooser = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												wallpaperPending = true;
												is = getResources().getAssets().open(assetPath);
												try {
													wallpaperManager = WallpaperManager.getInstance(this);
													wallpaperManager.setStream(is);
												} finally {
													is.close();
												}
											} catch (IOException ioexception) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ne) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only code 2, the wallpaper storage request, is handled here; an interrupted request delivers
	 * empty arrays, which the length check covers.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// storage permission requested before setting the wallpaper
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Resumes with the position saved before the request was made.
					setAsWallpaper(selectedItemId);
				}
			}
				break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Supplies the superclass with parent activity class names from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared helper with the "material" style.
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Supplies one thumbnail per entry of Gallery84052_photo_index_files, loading images through
	 * the shared ImageCache.
	 */
	public final class ThumbnailAdapter extends RecyclerView.Adapter {
		private Context context;
		private final LayoutInflater inflater;
		int fileArrayId;
		Resources resources;

		String[] fileNames;
		private ImageCache imageCache = null;

		{
			// Instance initializer runs before the constructor body and reads resources from the
			// enclosing activity.
			fileArrayId = R.array.Gallery84052_photo_index_files;
			resources = getResources();
			fileNames = resources.getStringArray(fileArrayId);
		}

		public ThumbnailAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder,
		                                   int position) {
			ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
			if (thumbHolder != null && thumbHolder.thumbnail != null) {
				// Same asset folder prefix that getAssetPath uses, but built from the index file
				// array.
				String resource = "Gallery84052/gallery_581208_182190_84052/" + fileNames[position];

				ImageCallback cb = new ImageCallback(thumbHolder.thumbnail, resource);
				// The tag records which resource this recycled view is waiting for; it is cleared
				// when a cached drawable can be set right away.
				thumbHolder.thumbnail.setTag(resource);
				// A null result leaves the view untouched here; the callback built above, holding
				// the view and resource, was handed to the cache.
				BitmapDrawable d = imageCache.getDrawable(resource, cb);
				if (d != null) {
					thumbHolder.thumbnail.setImageDrawable(d);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
		                                                        int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);

				// The context menu is attached only if at least one of its actions is allowed.
				if (wallpaperAllowed || shareAllowed) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Every thumbnail is a square of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(View v) {
				final int position = getAdapterPosition();
				Intent intent = null;
				try {
					// The detail activity is loaded by name; if the class cannot be found the tap
					// does nothing.
					intent = new Intent(Gallery84052.this,
							Class.forName("landator.bathroom.decorations.Gallery84052_Content"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen receives the tapped position under "index_position";
					// CLEAR_TOP reuses an existing instance on the back stack.
					intent.putExtra("index_position", position);
					ActivityLauncher.start(Gallery84052.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
			                                      ContextMenu.ContextMenuInfo menuInfo) {
				// The position is stored as the item id and the group id picks the action,
				// matching the switch in onContextItemSelected.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperAllowed) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareAllowed) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
