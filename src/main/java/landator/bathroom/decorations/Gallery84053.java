/*
 * Shows a scrollable grid, or a list, of images bundled as app assets, and opens a detail screen
 * at the tapped position. A long press offers a context menu to set the image as wallpaper or
 * share it. For wallpaper, the code asks for external-storage write permission under request code
 * 2, keeping the position in pendingItemId until the answer arrives. It then either streams the
 * asset straight to WallpaperManager, or copies it into the public Pictures folder, finds or adds
 * its MediaStore row and opens a "set as" chooser. The wallpaperPending flag is set before a
 * direct set, and the registered receiver clears it and shows a success toast when the system
 * reports a wallpaper change.
 */
package landator.bathroom.decorations;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery84053 extends AndromoActivity {
	
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ActivityChecker themeHelper = new AndromoActivity.ActivityChecker();
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Holds the code passed to requestPermissions from the rationale dialog. The context-menu
	 * handler sets it to 2 so that the result is routed to the case-2 branch of
	 * onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	/**
	 * Resolved once in onCreate; later calls keep the first value.
	 */
	int themeId = -1;

	private int selectedIndex = -1;

	//For wallpaper
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	/**
	 * Always true here, so the share entry is offered whenever the context menu is shown.
	 */
	private boolean shareEnabled = true;
	/**
	 * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
	 * broadcast, so the success toast shows only for wallpapers set from this screen.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Square thumbnail edge in pixels and grid column count, both computed in onCreate from the
	 * display size before the adapter creates any holders.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1; //Default is 1 which is grid, 0 is linear
	/**
	 * The permission callback does not carry the chosen position, so it is kept here until
	 * onRequestPermissionsResult can pass it to setWallpaper.
	 */
	private int pendingItemId;

	
	
	@Override
	public String[] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Listen for wallpaper change notifications.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole activity lifetime and unregistered in onDestroy; the two calls
		// must stay paired or the receiver leaks.
		registerReceiver(wallpaperReceiver, filter);

		// -1 means the theme id has not been resolved yet.
		if (themeId == -1)
			themeId = ThemeResolver.getThemeId(this);

		//Set the app bar title
		setToolbarTitle(R.string.Gallery84053_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Starts from a third of the shorter side, then fits whole columns across the width.
			// For 1000x1800 px: min(333, 600) = 333, 1000/333 = 3, and since 3 < 3.003 the count
			// rises to 4, giving 1000/4 = 250 px cells. For 1080x1920 the division is exact, so 3
			// columns of 360 px.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Rounds the column count up so that the columns cover the full width; the size is
			// then shrunk to match.
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (((double)display.getWidth())/thumbnailSize))
				columnCount++;
			thumbnailSize = display.getWidth() / columnCount;

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0: layoutManager = new LinearLayoutManager(this); break;
			case 1: layoutManager = new GridLayoutManager(this, columnCount); break;
			default: layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			// specify an adapter
			adapter = new PhotoAdapter(this);
			// Spacing decoration is added only for the grid layout.
			if (layoutType == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			recyclerView.setAdapter(adapter);
		}

		//Load an ad if it needs loading
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}


	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//TODO: Handle other buttons
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds one cell per entry of the thumbnail file array, loading each image through a shared
	 * image cache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		private ImageCache imageLoader = null;

		private Context context;
		private final LayoutInflater inflater;

		/**
		 * The array is read once when the adapter is built; getItemCount and onBindViewHolder
		 * index into this same array.
		 */
		int photoArrayId = R.array.Gallery84053_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(photoArrayId);


		/**
		 * The cache is fetched with getInstance, so every adapter built with this context uses the
		 * same loader.
		 */
		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
		}


		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view);
		}

		/**
		 * Each cell handles a tap by opening the detail activity. It supplies the wallpaper/share
		 * context menu only if at least one of those actions is enabled.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public PhotoViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled)
					view.setOnCreateContextMenuListener(this);
				// The thumbnail is forced to a square of the computed size, so every cell matches
				// the grid column width.
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}

			@Override
			public final void onClick(View view) {
				// Uses the adapter position at click time, which is the index the detail activity
				// receives as "index_position".
				int position = getAdapterPosition();
				Class<?> detailActivity;
				try {
					// The detail activity is looked up by name at run time; if that class cannot
					// be loaded, the click has no effect.
					detailActivity = Class.forName("landator.bathroom.decorations.Gallery84053_Content");
					Intent detailsIntent = new Intent(Gallery84053.this, detailActivity);
					detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					detailsIntent.putExtra("index_position", position);
					ActivityLauncher.start(Gallery84053.this, detailsIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position is used as the menu item id, so onContextItemSelected gets
				// the image index from getItemId. Group 1 means wallpaper and group 3 means share.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}


		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder photoHolder = (PhotoViewHolder)holder;

			if (photoHolder != null) {
				if (photoHolder.thumbnail != null) {
					// The same folder prefix is used by getAssetPath for the full-size files, but
					// thumbnails come from a separate array.
					final String imageUri = "Gallery84053/gallery_581208_182190_84053/" + photoFiles[position];
					ImageCallback callback = new ImageCallback(photoHolder.thumbnail, imageUri);
					// The tag records which URI this view is waiting for. It is cleared when the
					// cache returns a drawable at once, and left set for the callback otherwise.
					photoHolder.thumbnail.setTag(imageUri);
					BitmapDrawable result = imageLoader.getDrawable(imageUri, callback);
					if (result != null) {
						photoHolder.thumbnail.setImageDrawable(result);
						photoHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
	}

	/**
	 * Copies the asset at the given index into a "Bathroom Decorations" folder under public
	 * Pictures and asks the media scanner to index it. Returns the file URI, or null when the
	 * asset entry is empty. With wallpaper set, the copy is named "wallpaper" and keeps the
	 * asset's extension; otherwise it keeps the asset's own name.
	 */
	private Uri saveImage(int position, boolean wallpaper) {
		String url = getAssetPath(position);

		if (url != "") {
			Uri uri = Uri.parse(url);
			Uri result = null;

			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension includes the dot, e.g. "bath.png" gives ".png".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				//We need to use one of the standard public folders to save files to.
				//We'll use Pictures to save the photos
				File picDir;
				// From FROYO on, the platform public Pictures directory is used; older builds
				// build the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decorations");
				else
					picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decorations");
				if(!picDir.exists()){
					picDir.mkdirs();
				}
				String picDirPath = picDir.getAbsolutePath();
				if (picDirPath != null) {
					//Make sure we don't overwrite anything
					picDirPath = uniqueFileUri(picDirPath, fileName, extension);
				}
				if (picDirPath != null) {
					uri = Uri.parse(picDirPath);
					File imageFile = null;
					if (uri != null)
						imageFile = new File(uri.getPath());
					result = uri;
					if (imageFile != null) {
						try {
							// The media scan is only requested after the copy finishes. An
							// IOException from copyAsset skips the broadcast and deletes the partial
							// copy, but the file URI is still returned.
							AssetFileDescriptor assetFd = getResources().getAssets().openFd(url);
							copyAsset(assetFd, imageFile);
							//Set up the media scanner to scan this file
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
							sendBroadcast(mediaScanIntent);

						} catch (IOException e) {
							e.printStackTrace();
							imageFile.delete();
						}
					}
				}
			}

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Maps an index to the full-size asset path under the gallery folder, using a different array
	 * from the thumbnails. An empty entry yields "".
	 */
	private String getAssetPath(int position) {
		String[] assetPaths = getResources().getStringArray(R.array.Gallery84053_photo_files);

		return !"".equals(assetPaths[position]) ? ("Gallery84053/gallery_581208_182190_84053/" + assetPaths[position]) : "";
	}

	private static String uniqueFileUri(String dir, String fileName, String fileExtension) {
		String origFileName = fileName + fileExtension;
		File destFile = new File(dir, origFileName);
		int counter = 0;
		while(destFile.exists()){
			counter++;
			origFileName = fileName + counter + fileExtension;
			destFile = new File(dir, origFileName);
		}

		return "file://" + dir + File.separator + origFileName;
	}

	/**
	 * Streams the asset through an 8 KB buffer into the destination file. Both streams are closed
	 * in finally, and any IOException is printed and rethrown so saveImage can delete the partial
	 * file.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}  finally {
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
	 * Sets the image at itemId as wallpaper. Old builds without a chooser stream the asset
	 * directly. Otherwise the asset is saved, given a MediaStore content URI, and offered through
	 * an ATTACH_DATA "set as" chooser.
	 */
	private void setWallpaper(int itemId) {
		Uri uri = null;
		if (wallpaperEnabled) {
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.useChooser()) {
				String url = getAssetPath(itemId);
				if (url != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast, which may
						// arrive during the call, triggers the success toast; reset on failure so
						// a later unrelated change shows nothing.
						wallpaperPending = true;
						InputStream ins = getResources().getAssets().open(url);
						try {
							WallpaperManager.getInstance(this).setStream(ins);
						} finally {
							ins.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery84053.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					String url = getAssetPath(itemId);
					if (url != "") {
						// wallpaperEnabled is true here, so the copy is saved under the
						// "wallpaper" name.
						Uri savedUri = saveImage(itemId, wallpaperEnabled);
						File imageFile = new File(savedUri.getPath()); // the saved copy, named with a numeric counter so nothing gets overwritten
						String imageFilePath = imageFile.getAbsolutePath();
						ContentResolver cr = getContentResolver();
						// Looks up an existing MediaStore row by absolute file path, so an already
						// indexed file is reused rather than inserted again.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { imageFilePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()){
							// Add the image to the system gallery
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imageFilePath);
							// Inserts a row when the media scan has not yet indexed the new file
							// but the copy exists on disk.
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
							cursor.close();

						if (uri != null) {
							final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							// The chooser receives a content URI rather than the file path, and
							// NEW_TASK lets the picked app start in its own task.
							attachIntent.setDataAndType(uri, "image/*");
							attachIntent.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e) {
								// When no app handles ATTACH_DATA, a fallback from
								// WallpaperSupport is preferred; if none exists, the asset is
								// streamed straight to WallpaperManager as on old builds.
								if (WallpaperSupport.hasFallback())
									WallpaperSupport.showFallback(Gallery84053.this);
								else {
									try {
										if (url != "") {
											try {
												wallpaperPending = true;
												InputStream ins = getResources().getAssets().open(url);
												try {
													WallpaperManager.getInstance(Gallery84053.this).setStream(ins);
												} finally {
													ins.close();
												}
											} catch (IOException ex) {
												wallpaperPending = false;
												Toast.makeText(Gallery84053.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e2) {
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 2 is the one used by both the rationale dialog and the direct request in
		// onContextItemSelected. An empty or denied result does nothing.
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission was granted!
				setWallpaper(pendingItemId);

			}
			return;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = true;

		final int selectedItemId = item.getItemId();

		// NO_POSITION means the item id is not a valid index, so the event goes to the superclass
		// instead.
		if (selectedItemId != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {

			case 1:
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
					// The chosen index is kept before any permission prompt, since the grant
					// arrives later in onRequestPermissionsResult.
					pendingItemId = selectedItemId;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// Show an expanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
							String message = getString(R.string.file_save_permission_request);
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										// Only the positive button requests permission; cancel
										// closes the dialog without asking.
										ActivityCompat.requestPermissions(Gallery84053.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
										break;
									default: break;
									}
								}
							};
							builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();

						} else {

							// No explanation needed, we can request the permission.

							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2 /* My request code */);
						}
					} else {
						// Permission is already held, so the wallpaper is set at once.
						setWallpaper(pendingItemId);
					}
				}
				break;
			case 2:
				//TODO: Handle this
				break;
			case 3: {
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String url = getAssetPath(selectedItemId);
						if (url != "") {
							// The stream points at a content URI under the app's asset provider
							// authority plus the asset path, so no file copy is needed for
							// sharing. The MIME type is declared as JPEG whatever the asset's
							// extension.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decorations.provider.FileAssetProvider/" + url));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
			}
		} else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * Listens for system wallpaper changes; it reacts only while a wallpaper set from this screen
	 * is pending, then clears the flag so the toast shows once.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
