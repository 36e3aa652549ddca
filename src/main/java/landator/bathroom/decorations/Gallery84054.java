/*
 * Shows the app's bundled asset photos as a grid of square thumbnails and offers per-photo
 * actions. onCreate sizes the thumbnails from the display, builds the grid and attaches
 * PhotoAdapter, which loads each thumbnail through ImageCache. A tap opens a content activity with
 * the tapped position. A long press builds a context menu whose item id is the adapter position
 * and whose group id picks the action; onContextItemSelected either shares the photo or sets it as
 * wallpaper, asking for storage-write permission first. The wallpaperPending flag ties a wallpaper
 * set started here to the toast shown by WallpaperChangeReceiver.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery84054 extends AndromoActivity {

	/**
	 * Holds -1 until onCreate resolves it once through ThemeResolver.
	 */
	int themeId = -1;
	/**
	 * Shared by every instance of this activity and used only by isParentReachable.
	 */
	private static ActivityChecker parentHelper = new ActivityChecker();

	/** The photo list */
	protected RecyclerView recyclerView;

	/** Layout manager of the photo list */
	protected RecyclerView.LayoutManager layoutManager;

	/** Layout of the photo list: 0 = linear, 1 = grid */
	private int layoutType = 1;

	/** Whether the "set as wallpaper" context menu entry is offered */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

	/** Whether the "share" context menu entry is offered */
	private boolean shareEnabled = true;
	
	private Uri copyAssetToPictures(int assetId, boolean isWallpaperImage) {
		String internalFile = getPhotoPath(assetId);
		if (internalFile != ""){
			
			Uri fileUri = Uri.parse(internalFile);
			if (fileUri != null){
				String originalLastSegment = fileUri.getLastPathSegment();
				// The extension keeps the dot: "tile.png" gives ".png", so the wallpaper copy
				// becomes "wallpaper.png".
				String extension = originalLastSegment.substring(originalLastSegment.lastIndexOf("."));
				
				String lastSegment;
				if (isWallpaperImage) {
					if (originalLastSegment != null && !"".equals(originalLastSegment)){
						lastSegment = "wallpaper";
						extension = originalLastSegment.substring(originalLastSegment.lastIndexOf("."));
					} else {
						lastSegment = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (originalLastSegment != null && !"".equals(originalLastSegment)) {
						lastSegment = originalLastSegment;
					} else {
						lastSegment = "image";
						extension = ".jpg";
					}
				}
				
				File sdCard = null;
				// From Froyo on, the public Pictures directory comes from the platform; older
				// builds build the same "Pictures" path under the external storage root by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            		sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decorations");
	            } else {
	            	sdCard = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decorations");
			    }
	    		// create the folder if it does not exist yet
	    		if (!sdCard.exists()) {
	    			sdCard.mkdirs();
	    		}
	    		
	    		String directory = sdCard.getAbsolutePath();

	    		
	    		if (directory != null) {
	    			directory = uniqueFileUri(directory, lastSegment, extension);
	    		}
	    		
	    		Uri pictureUri = null;
	    		File outFile = null;
	    		if (directory != null) {
	    			pictureUri = Uri.parse(directory);
	    			if (pictureUri != null) {
	    				outFile = new File(pictureUri.getPath());
	    			}
	    		}
				if (outFile != null) {
					try {
						AssetFileDescriptor descriptor = getResources().getAssets().openFd(internalFile);
						copyAssetToFile(descriptor, outFile);
						// The media scanner broadcast lets gallery apps and the media store pick
						// up the new file.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri);
        	            sendBroadcast(mediaScanIntent);
					} catch(IOException ex) {
						ex.printStackTrace();
						// A copy that failed part way is removed so no truncated image is left
						// behind.
						outFile.delete();
					}
				}
				return pictureUri;
			}
		}
		return null;
	}
	
	/**
	 * Maps a photo position to its asset path through the photo_files string array. An empty array
	 * entry yields "", which every caller treats as "no file". The position must be a valid index
	 * into that array.
	 */
	private String getPhotoPath(int photoId) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery84054_photo_files);
		String photoPath = "";
		if (!"".equals(photoFiles[photoId])) {
			photoPath = "Gallery84054/gallery_581208_182190_84054/" + photoFiles[photoId];
		}
		return photoPath;
	}

	private static String uniqueFileUri(String path, String baseName, String extension) {
		String fileName = baseName + extension;
		File fileCandidate = new File(path, fileName);
		int counter = 0;
		while (fileCandidate.exists()) {
			counter++;
			fileName = baseName + counter + extension;
			fileCandidate = new File(path, fileName);
		}
		
		return "file://" + path + File.separator + fileName;
	}
	
	/**
	 * Streams the asset into destFile in 8 KB chunks until read returns -1. Both streams are
	 * closed in the finally block, and any IOException is printed and then rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File destFile) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			byte[] buf = new byte[8192];
			inputStream = new BufferedInputStream(assetFile.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
			int c;
			while ((c = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, c);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (inputStream != null) { 
					inputStream.close();
				}
				if (outputStream != null) { 
					outputStream.close();
				}
			} catch (IOException ioex) {
				ioex.printStackTrace();
				throw ioex;
			}
		}
	}

	
	/**
	 * Both values are computed in onCreate before the adapter exists, because each PhotoViewHolder
	 * reads thumbnailSize when it is created.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	

	// for context menu handling
	private int selectedItemId;
	/**
	 * Set to 2 before a permission request so onRequestPermissionsResult can tell the wallpaper
	 * request apart. selectedItemId keeps the chosen position while the permission dialog is open.
	 */
	int permissionRequestCode;


	// == PHOTO SELECTION ==

	/** Value used for selected image to indicate that nothing is selected */
	private static final int NO_PHOTO_SELECTED = -1;

	/** ID of the selected photo */
	private int selectedPhotoIndex = NO_PHOTO_SELECTED;



	/** Status: The wallpaper set operation has been triggered from here and is pending */
	private boolean wallpaperPending = false;

	/** Reacts to change notifications of wallpapers */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	
	/**
	 * Every wallpaper change reaches this receiver, but it shows the success toast only when this
	 * activity started the change. It then clears the flag so a later change made elsewhere stays
	 * silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// check if a set operation was pending for this activity
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
		
	
	
	/** Adapter that connects image data and thumbnails to the gallery */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		/** Layout inflator used to create views */
		private final LayoutInflater inflater;

		/** Image cache */
		private ImageCache imageLoader = null;

		/** Image index array resource ID */
		int photoIndexArrayId = R.array.Gallery84054_photo_index_files;

		/** Resources object to access package resources */
		Resources resources = getResources();

		/** Thumbnails names to display */
		String[] photoNames = resources.getStringArray(photoIndexArrayId);

		// Context
		private Context context;

		/**
		 * The adapter gets its image cache from ImageCache.getInstance for this context.
		 */
		public PhotoAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			
			imageLoader = ImageCache.getInstance(context);
		}

		// Create new views for each item in the photo names list
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			if (photoViewHolder != null) {
				if (photoViewHolder.thumbnail != null) {
					// Thumbnails come from the photo_index_files array, while getPhotoPath reads
					// the full image from photo_files. Both arrays must line up by position.
					String photo = "Gallery84054/gallery_581208_182190_84054/" + photoNames[position];
					final ImageCallback cb = new ImageCallback(photoViewHolder.thumbnail, photo); 
					// The view is tagged with the requested path. If the cache already holds the
					// drawable, it is shown at once and the tag is cleared. Otherwise the tag and
					// the callback built above remain for the later load.
					photoViewHolder.thumbnail.setTag(photo);
		
					BitmapDrawable drawable = imageLoader.getDrawable(photo, cb);
		
					if (drawable != null){
						photoViewHolder.thumbnail.setImageDrawable(drawable);
						photoViewHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			// The item count comes from the thumbnail array, so positions passed to getPhotoPath
			// range over that array's length.
			return photoNames.length;
		}
		
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			
			public PhotoViewHolder(View itemView) {
				super(itemView);
				
				itemView.setOnClickListener(this);
				// The long-press menu is attached only when at least one action is enabled, so no
				// empty menu can appear.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every cell is a thumbnailSize square, which fills the display width exactly
					// across columnCount columns.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
			
			@Override
			public void onClick(View v) {
				int clickedPosition = getAdapterPosition();
				
				try {
					// The target activity is looked up by name at run time. If that class cannot
					// be found, the exception is swallowed and the tap does nothing.
					Intent intent = new Intent(Gallery84054.this, Class.forName("landator.bathroom.decorations.Gallery84054_Content"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", clickedPosition);
					ActivityLauncher.start(Gallery84054.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id. The group id carries the action:
				// 1 for wallpaper and 3 for share, matching the cases in onContextItemSelected.
				final int menuId = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// group 1: set as wallpaper, group 3: share
				if (wallpaperEnabled) {
					menu.add(1, menuId, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, menuId, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}
	}


	/** primary onCreate() implementation */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, filter);

		// Resolve the theme id once
		if (this.themeId == -1) {
			this.themeId = ThemeResolver.getThemeId(this);
		}

		// Define title of the activity
		setToolbarTitle(R.string.Gallery84054_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// The cell size starts at a third of the smaller display side, and the column count is
			// rounded up. For a 1000x1800 display, min(333, 600) = 333 and 1000/333 = 3. Since 3 <
			// 3.003, the count rises to 4, and the final size is 1000/4 = 250. For 1080x1920 the
			// result is 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount ++;
			}
			thumbnailSize = display.getWidth() / columnCount;
						
			recyclerView.setHasFixedSize(true);
			// layoutType is fixed at 1 here, so the grid branch runs with columnCount columns.
			switch (layoutType)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);
			// The adapter is created after thumbnailSize is final, so holders get the right cell
			// size.
			adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {
		// The layout must contain R.id.recycler; without it onCreate skips the whole grid setup.
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);

	}
	
	/** Alloc dynamic menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Process menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	protected boolean isParentReachable() {
		// The "material" argument is passed as is to the shared ActivityChecker.
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
    /**
	 * Handles the selected context menu option.
	 * 
	 * @param item
	 *            MenuItem carrying the information about which menu item was
	 *            selected to trigger this
	 *            
	 * @return Returns true if the menu item was handled by this activity
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position set in onCreateContextMenu. The -1 check catches
		// getAdapterPosition's "no position" value. Group 2 does nothing, and unknown groups go to
		// the superclass.
		boolean result = true;
		
		// extract information from the item passed in
		final int itemId = item.getItemId();
		
		// check if a valid image was selected
		if (itemId != NO_PHOTO_SELECTED) {
			final int groupId     = item.getGroupId();

			switch(groupId) {
			case 1:

				// check if the wallpaper option is enabled
				if (wallpaperEnabled) {
					// The request code and position are stored before the permission request,
					// because the result may arrive later in onRequestPermissionsResult.
					this.permissionRequestCode = 2;
					this.selectedItemId = itemId;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When the platform asks for a rationale, an explanation dialog appears
						// first. Only its OK button sends the request; Cancel drops the action.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery84054.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
										break;
									default:
										break;
									}
								}
								
							};
							
							new AlertDialog.Builder(this)
						    .setMessage(message)
						    .setPositiveButton(android.R.string.ok, listener)
						    .setNegativeButton(android.R.string.cancel, listener)
						    .create()
						    .show();
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					} else {
						// With permission already granted, the wallpaper is applied at once.
						applyWallpaper(selectedItemId);
					}
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					shareImage(itemId);
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2:
			// If request is cancelled, the result arrays are empty.   
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// Uses the position stored in onContextItemSelected, since the callback does not
				// carry it.
				applyWallpaper(selectedItemId);
            }
		    break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Sets the wallpaper from photo photoId in one of two ways. Before Gingerbread, when
	 * WallpaperSupport.useChooser() is false, the asset stream goes straight to WallpaperManager.
	 * Otherwise the asset is copied to Pictures, a media store URI is found or created, and a "set
	 * as" chooser is launched. If no app handles that chooser, WallpaperSupport's fallback is used
	 * or the stream is set directly.
	 */
	private void applyWallpaper(int photoId) {
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				String selectedFileName = getPhotoPath(photoId);
				if (selectedFileName != "") {
					try {
						// set wallpaper flag so that toast can be shown on notification
						wallpaperPending = true;
						// fetch stream for selected image from the assets and set wallpaper
						InputStream inputStream = getResources().getAssets().open(selectedFileName);
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
					} catch (IOException ex) {
						// set wallpaper has failed due to an IO exception (file read case)
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String internalFile = getPhotoPath(photoId);
				if (internalFile != "") {
					// wallpaperEnabled is true on this path, so the copy is named "wallpaper" plus
					// the asset's extension.
					Uri pictureUri = copyAssetToPictures(photoId, wallpaperEnabled);
					File outFile = new File(pictureUri.getPath());
					String path = outFile.getAbsolutePath();
					Uri contentUri = null;
					// Look for the file in media store
		            Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
		            if (c != null && c.moveToFirst()) {
		                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
		                // The row id is appended to the images collection URI; for example, id 42
		                // gives .../images/media/42.
		                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		            } else {
		                // If the file is not in media store yet, add it
		                if (outFile.exists()) {
		                    ContentValues values = new ContentValues();
		                    values.put(MediaStore.Images.Media.DATA, path);
		                    // A file the scanner has not indexed yet is inserted directly, so the
		                    // chooser still gets a content URI.
		                    contentUri =  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		                }
		            }
		            if (c != null) {
		                // The cursor is closed whether or not a row was found.
		                c.close();
		            }
		            if (contentUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						// The type is set on the intent and also repeated in a "mimeType" extra.
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						String title = getString(R.string.set_as_chooser_title);
						Intent chooser = Intent.createChooser(intent, title);
						// NEW_TASK lets the chosen app run in its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {
							// no activity can handle the "set as" intent
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								// Fall back to setting the wallpaper from the asset stream
								try {
									if (internalFile != "") {
										// This direct path also sets the pending flag, so the
										// receiver can still show the success toast.
										wallpaperPending = true;
										InputStream inputStream = getResources().getAssets().open(internalFile);
										try {
											WallpaperManager.getInstance(this).setStream(inputStream);
										} finally {
											inputStream.close();
										}
									}
								} catch (IOException ioex) {
									// set wallpaper has failed due to an IO exception (file read case)
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								} catch(NullPointerException npe) {
								}
							}
						}
		            }
				}
			}
		}
	}

	/**
	 * Shares photo photoId through a send chooser with type image/jpeg. The stream extra is a
	 * content URI under the app's FileAssetProvider authority, with the asset path appended. A
	 * photo with no configured file produces no intent, and nothing is launched.
	 */
	private void shareImage(int photoId) {
		if (shareEnabled) {
			Intent intent = null;
			if (shareEnabled) {
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/jpeg");

				String selectedFileName = getPhotoPath(photoId);
				if (selectedFileName != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decorations.provider.FileAssetProvider/"	+ selectedFileName));
					// launch the share dialog
					intent = Intent.createChooser(intent, getString(R.string.share_using));	
				} else {
					intent = null;
				}
			}
			
			// fire intent or skip
			if (intent != null) {
				startActivity(intent);
			}
		}
	}
	
	/** Class to handle adapter for recycler view */
	private PhotoAdapter adapter;

}
