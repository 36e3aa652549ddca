/*
 * Shows the bundled gallery photos as thumbnails in a RecyclerView sized to the display, and opens
 * a detail screen on tap. A context menu on each thumbnail can set that photo as wallpaper or
 * share it. For wallpaper, onContextItemSelected stores the position in pendingPosition and then
 * either asks for write-storage permission or calls applyWallpaper at once;
 * onRequestPermissionsResult resumes with the same position. applyWallpaper either streams the
 * asset straight to WallpaperManager or copies it to the public Pictures folder, registers it with
 * MediaStore and opens a "set as" chooser. The wallpaperPending flag is shared with a receiver
 * that lives from onCreate to onDestroy and shows a success toast after a direct set.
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

/**
 * The thumbnail array Gallery84056_photo_index_files and the full-image array
 * Gallery84056_photo_files are both indexed by adapter position, so the same position serves as
 * the context-menu item id and as the index passed to getAssetPath.
 */
public class Gallery84056 extends AndromoActivity {

	/**
	 * Static, so every instance shares one checker; only isParentReachable uses it.
	 */
	private static AndromoActivity.ActivityChecker helper = new AndromoActivity.ActivityChecker();

	// Contains the current theme ID used when this activity has been created
	int theme = -1;

	private int pendingIndex = -1;

	// Enable wallpaper and share if allowed
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	
	// Indicates whether a wallpaper change is pending (and should notify based on the broadcast)
	private boolean wallpaperPending = false;
	
	//the recyclerview
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * A single final instance, so the object registered in onCreate is the same one that onDestroy
	 * unregisters.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	//image thumbnail
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * Only 0 and 1 are recognised; any other value falls back to a linear list in onCreate.
	 */
	private int layoutType = 1; //0-list view, 1 - grid view

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res;
		
		int id = item.getItemId();
		if (id != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						// Request code 2 and pendingPosition must both be stored before asking,
						// because the answer arrives later in onRequestPermissionsResult, whose
						// case 2 reads pendingPosition.
						this.permissionRequestCode = 2;
						pendingPosition = id;
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
							// When a rationale is due, a dialog explains the request first. OK
							// asks with the stored code, and Cancel leaves pendingPosition set
							// without doing anything.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialogInterface, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery84056.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener).create().show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}

						} else applyWallpaper(pendingPosition);
					}
					res = true;
					break;
				}
				case 2: {
					res = true;
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent chooser;
						if (shareEnabled) {
							// The MIME type is always image/jpeg, whatever the extension of the
							// asset.
							final Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							String assetPath = getAssetPath(id);
							if (assetPath != "") {
								// The stream points at the app's FileAssetProvider authority
								// followed by the asset path, so the receiving app reads the asset
								// through that provider without a copy being made.
								Uri fileURI = Uri.parse("content://landator.bathroom.decorations.provider.FileAssetProvider/" + assetPath);
								shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
								chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else chooser = null;
						}
						else chooser = null;
						
						// chooser is null when the position has no asset path, in which case
						// nothing is started.
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					res = true;
					break;
				}
				default : {
					res = super.onContextItemSelected(item);
				}
			}
		} else {
			res = super.onContextItemSelected(item);
		}
		
		return res;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Watch for completed wallpaper change events
		IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperChanged);
		
		// The theme is resolved only once per instance; a value already set is kept.
		if (theme == -1) theme = ThemeResolver.getThemeId(this);
		setToolbarTitle(R.string.Gallery84056_activity_title);
		
		recyclerView = findViewById(R.id.recycler); //Obtain the recycler view object
		if (recyclerView != null) {
			WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display disp = mgr.getDefaultDisplay();
			// A thumbnail starts as a third of the shorter side, then the column count is rounded
			// up and the thumbnail shrunk to fill the width. At 1080x1920: min(360,640)=360,
			// 1080/360=3 columns, thumbSize 360. At 1920x1080: min(640,360)=360, 1920/360=5 but
			// 5.33 is real, so 6 columns and thumbSize 1920/6=320.
			thumbSize = Math.min(
					disp.getWidth() / 3,
					disp.getHeight() / 3
			);

			//calculate the number of columns required
			columnCount = disp.getWidth() / thumbSize;
			if (columnCount < (double)disp.getWidth() / thumbSize) {
				columnCount++;
			}
			thumbSize = disp.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true); //Set the RecyclerView to have a fixed size
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The adapter reads its file-name array when constructed, so the item count is fixed
			// from here on.
			adapter = new PhotoAdapter(this);
			
			//Apply the grid decoration when the grid layout is used
			if (layoutType == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			recyclerView.setAdapter(adapter); //Associate the adapter to the recycler view object
		}
		
		//Add the ad
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 matches the request made for a wallpaper. A grant resumes with the stored
		// position, and a denial or an empty result does nothing.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission was granted
					applyWallpaper(pendingPosition);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Position waiting on the permission answer; it is read by both the direct path and the
	 * permission callback.
	 */
	private int pendingPosition;
	/**
	 * Read by the rationale dialog's listener when OK is pressed, not when the dialog is built.
	 */
	int permissionRequestCode;


	/**
	 * Maps a position to its asset path. For example, an entry "a.jpg" gives
	 * "Gallery84056/gallery_581208_182190_84056/a.jpg", and an empty entry gives "". The id must
	 * be a valid index into Gallery84056_photo_files, or the array access throws.
	 */
	private String getAssetPath(int id) {
		String assetPath = "";

		String[] images = getResources().getStringArray(R.array.Gallery84056_photo_files);
		String file = images[id];

		if (!"".equals(file)) {
			assetPath = "Gallery84056/gallery_581208_182190_84056/" + file;
		}

		return assetPath;
	}

	private Uri copyToPictures(int id, boolean isWallpaper) {
		File picturesDirectory;
		Uri imageUri = null;
		String assetPath = getAssetPath(id);
		String filename = "";
		String ext = ".jpg";
		if (assetPath != "") {
			imageUri = Uri.parse(assetPath);
			if (imageUri != null) {
				String fileNameWithExt = imageUri.getLastPathSegment();
				// The extension is taken from the last dot, so "a.jpg" gives ".jpg"; for a
				// wallpaper the file becomes "wallpaper.jpg".
				ext = fileNameWithExt.substring(fileNameWithExt.lastIndexOf("."));
				if (isWallpaper) {
					if (fileNameWithExt != null && !"".equals(fileNameWithExt)) {
						filename = "wallpaper";
						ext = fileNameWithExt.substring(fileNameWithExt.lastIndexOf("."));
					} else {
						filename = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if (fileNameWithExt != null && !"".equals(fileNameWithExt)) {
						filename = fileNameWithExt;
						ext = fileNameWithExt.substring(fileNameWithExt.lastIndexOf("."));
					} else {
						filename = "image";
						ext = ".jpg";
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decorations");
				else
					picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + 
							File.separator + "Bathroom Decorations");
				
				// The folder is created on first use.
				if (!picturesDirectory.exists()) picturesDirectory.mkdirs();

				String picturesPath = picturesDirectory.getAbsolutePath();
				if (picturesPath != null) {
					picturesPath = uniqueFileUri(picturesPath, filename, ext);
				}
				
				Uri dest = picturesPath != null ? Uri.parse(picturesPath) : null;

				File outfile = dest != null ? new File(dest.getPath()) : null;
				if (outfile != null) {
					try {
						copyAsset(getResources().getAssets().openFd(assetPath),
								outfile
						);
						
						// The scan lets galleries see the copy, and it can also give the file a
						// MediaStore row before applyWallpaper looks it up.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest));
					} catch (IOException e) {
						// Any partially written copy is removed.
						e.printStackTrace();
						outfile.delete();
					} 
				} 
				return dest;
			}
		}
		
		return null;
	}
	
	private static String uniqueFileUri(String path, String prefix, String extension) {
		int i = 0;
		File dest;

		String fileName = prefix + extension;
	    dest = new File(path, fileName);
	    
	    while (dest.exists()) {
	        fileName = prefix + (++i) + extension;
		    dest = new File(path, fileName);
	    }
	    
	    return "file://" + path + File.separator + fileName;
	}

	/**
	 * Copies the whole asset in 8 KB chunks. Errors are logged and rethrown so that copyToPictures
	 * can delete the partial file. Closing the buffered output flushes it, so a failure at close
	 * also reaches the caller.
	 */
	private static void copyAsset(AssetFileDescriptor assetFile, File pictureFile) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = new BufferedInputStream(assetFile.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(pictureFile));

	        byte[] buffer = new byte[8192];
	        int len;
	        while ((len = in.read(buffer)) != -1) {
	            out.write(buffer, 0, len);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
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
	 * Before API 9, and when WallpaperSupport.useChooser() is false, the asset is set directly.
	 * Otherwise a copy is registered in MediaStore and handed to an ACTION_ATTACH_DATA chooser.
	 */
	private void applyWallpaper(int id) {
		File outfile;
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				String path = getAssetPath(id);
				if (path != "") {
					try {
						// Set before setStream so that the wallpaper-changed broadcast triggers
						// the success toast; it is cleared again on failure so no success toast
						// follows.
						wallpaperPending = true;
						InputStream asset = getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(asset);
						} finally {
							asset.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					} 
				}
			} else {
				if (wallpaperEnabled) {
					String path = getAssetPath(id);
					if (path != "") {
						// With wallpaper naming, repeated sets leave wallpaper.jpg, wallpaper1.jpg
						// and so on in the folder.
						Uri inputUri = copyToPictures(id, wallpaperEnabled);
						Uri contentUri = null;
						
						outfile = new File(inputUri.getPath());

						// Try to insert the item into MediaStore so that it can be picked by wallpaper chooser
						ContentValues values = new ContentValues();
						String absolutePath = outfile.getAbsolutePath();

						// Check if the file already exists in MediaStore
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID },
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[] {absolutePath}, null);
						// If not found, insert the file into MediaStore to make it available for picking
						if (c != null && c.moveToFirst()) {
							// An existing row is reused by building its content URI from the row
							// id, which avoids inserting a duplicate.
							int existingID = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(existingID));
						} else {
							if (outfile != null && outfile.exists()) {
								values.put(MediaStore.MediaColumns.DATA, absolutePath);
								// The row is inserted with only its DATA path; the returned
								// content URI is what the chooser receives.
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (c != null) c.close();

						if (contentUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							// The type is given both on the data and as a "mimeType" extra, for
							// receivers that read either one.
							intent.putExtra("mimeType", "image/*");

							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser's target run in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								} else {
									try {
										if (path != "") {
											try {
												wallpaperPending = true;
												InputStream asset = getResources().getAssets().open(path);
												try {
													WallpaperManager.getInstance(this).setStream(asset);
												} finally {
													asset.close();
												}
											} catch (IOException e0) {
												wallpaperPending = false;
												Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
												toast.show();
											}
										}
									} catch (NullPointerException e1) {
										// Ignored
									}
								}
							}
						}
					}
				}
			}
		} 
	}

	/**
	 * Binds thumbnail names from Gallery84056_photo_index_files, read once when the adapter is
	 * built. Images are fetched through the shared ImageCache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private Context context;
		int photoIndexArrayRes = R.array.Gallery84056_photo_index_files; //Array of the thumbnail file names
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(photoIndexArrayRes);
		
		private ImageCache imageCache = null;
		
		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}
		
		@Override
	    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null) {
				if (holder.thumbnail != null) {
					String url = "Gallery84056/gallery_581208_182190_84056/" + fileNames[position];
					
					ImageCallback imgCallback = new ImageCallback(holder.thumbnail, url);
					holder.thumbnail.setTag(url);
					BitmapDrawable drawable = imageCache.getDrawable(url, imgCallback);
					if (drawable != null) {
						holder.thumbnail.setImageDrawable(drawable);
						holder.thumbnail.setTag(null);
					}
				}
			}
	    }
		
		@Override
		public int getItemCount() {
			return fileNames.length; //Return the amount of items that exist in the fileNames array
		}
		
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext())
	                   .inflate(R.layout.index_grid_entry, parent, false);
	                   
	        return new PhotoViewHolder(view);
	    }

		
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The context menu is only attached when at least one of its two actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Each thumbnail is a thumbSize square, so the computed columns exactly span
					// the width.
					LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(clp);
				}
			}

			@Override
			public void onClick(View view) {
				int position = getAdapterPosition();
				try {
					Class<?> childActivityClass = Class.forName("landator.bathroom.decorations.Gallery84056_Content");
					Intent childActivity = new Intent(Gallery84056.this, childActivityClass);
					childActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					childActivity.putExtra("index_position", position);
					ActivityLauncher.start(Gallery84056.this, childActivity);
				} catch (ClassNotFoundException ignored) { }
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled) menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}
	}
	
	/**
	 * Shows the toast only while wallpaperPending is set, then clears it, so a change gives one
	 * toast per direct set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				
				wallpaperPending = false;
			}
		}
	}
}
