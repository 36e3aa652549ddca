/*
 * Shows a scrollable grid of thumbnails drawn from a bundled asset folder, and lets the user open
 * a photo, share it or set it as wallpaper. onCreate sizes square thumbnails from the display,
 * builds the grid and its adapter, and registers a receiver that reports a wallpaper change only
 * while a request from this screen is pending. The long-press menu stores the tapped position as
 * the menu item id. The wallpaper action first checks storage write permission, and a grant that
 * arrives later resumes through onRequestPermissionsResult with the saved position. Setting
 * wallpaper either streams the asset straight into WallpaperManager, or copies it to the public
 * Pictures folder, registers it with the media store and offers an attach-data chooser.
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

public class Gallery84055 extends AndromoActivity {
	
	/**
	 * Static, so one helper serves every instance; isParentReachable passes it this activity and
	 * the fixed "material" key.
	 */
	private static AndromoActivity.ActivityChecker activityHelper = new AndromoActivity.ActivityChecker();
	@Override
	protected boolean isParentReachable(){
		return activityHelper.isParentReachable(this, "material");
	}


    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

    /**
     * -1 means the theme id has not been looked up yet, and onCreate resolves it from
     * ThemeResolver only in that case.
     */
    int styleId = -1;
	@Override
	protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }


    private int selectedIndex = -1;
	/**
	 * Read once when the activity object is built. When it is false the wallpaper menu entry is
	 * never added and setAsWallpaper does nothing.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set just before a stream is handed to WallpaperManager, and cleared on an IOException or
	 * once the change broadcast arrives, so wallpaper changes made by other apps show no toast.
	 */
	private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every ACTION_WALLPAPER_CHANGED broadcast reaches this receiver, but the toast shows
			// only for the first one after a request from this screen.
			if(wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; the two calls must stay paired, because unregistering a receiver that was
		// never registered throws.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
			
		if(styleId == -1){
	     	styleId = ThemeResolver.getThemeId(this);
	     }
		setToolbarTitle(R.string.Gallery84055_activity_title);
		
	    recyclerView = findViewById(R.id.recycler);
	    if(recyclerView != null){
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); 
			Display d = wm.getDefaultDisplay();
			
			// Cells may be at most a third of the shorter screen side, and the column count is
			// rounded up so that whole cells fill the width. For a 1000x1800 display: min(333,
			// 600) = 333, 1000 / 333 = 3, 3 < 3.003 so there are 4 columns, and each thumbnail is
			// 1000 / 4 = 250 px.
			thumbnailSize = Math.min(d.getWidth() / 3, d.getHeight() / 3);
			columnCount = d.getWidth() / thumbnailSize;
			if(columnCount < ((double) d.getWidth() / thumbnailSize)){
				columnCount++;
			}
			thumbnailSize = d.getWidth() / columnCount;
			
	    	recyclerView.setHasFixedSize(true);
	    	
	    	// layoutMode is fixed at 1 by its initializer, so a grid is built; 0 or any other
	    	// value gives a single-column list.
	    	switch(layoutMode){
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
	        adapter = new PhotoAdapter(this);

	    	// Spacing between cells is added only in grid mode, matching the layout manager chosen
	    	// above.
	    	if(layoutMode == 1){
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	    	}
	        
	        recyclerView.setAdapter(adapter);
	    }
		
		// Runs even when the recycler view is missing from the layout.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
    protected boolean isToolbarEnabled(){
        return true;
    }
	@Override
    protected boolean getHandleCustomWindowColor(){
        return false;
    }

    @Override
	protected void onPause() {
		super.onPause();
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
	
	/**
	 * This copies the asset into the public Pictures/Bathroom Decorations folder under a name that
	 * does not clash, then asks the media scanner to index it. A wallpaper copy is named
	 * "wallpaper" and keeps the asset's extension, dot included, so "a.png" gives "wallpaper.png".
	 * The file Uri is returned even when the copy throws, and the partial copy is then deleted. It
	 * returns null only when the asset path is empty.
	 */
	private Uri saveImageToGallery(int position, boolean wallpaper) {
		String assetPath = getAssetPath(position);
		if(assetPath != ""){
			Uri uri = Uri.parse(assetPath);
			if(uri != null){
				String baseName = "";
				String extension = "";
			    baseName = uri.getLastPathSegment();
			    extension = baseName.substring(baseName.lastIndexOf("."));
				// A wallpaper copy always uses the base "wallpaper", so uniqueFileUri turns
				// repeated saves into wallpaper1.png, wallpaper2.png and so on.
				if(wallpaper){					
					if(baseName == null || "".equals(baseName)){
					    baseName = "wallpaper";
					    extension = ".jpg";
					} else {
					    extension = baseName.substring(baseName.lastIndexOf("."));
					    baseName = "wallpaper";
					}
				} else {
					if(baseName == null || "".equals(baseName)){
					    baseName = "image";
					    extension = ".jpg";
					}
				}
				
				File appDirectory = null;
				String uriString = null;
				Uri imageUri = null;
				
			    // From API level 8 the platform's public Pictures directory is used; older
			    // releases build the same Pictures path by hand under the storage root.
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			    	appDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decorations");
			    } else {
			    	appDirectory = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decorations");
			    }

			    if(appDirectory != null){
				    if(!appDirectory.exists()){
				    	appDirectory.mkdirs();
				    }
				    
				    String appDirectoryPath = appDirectory.getAbsolutePath();
				    if(appDirectoryPath != null){
				    	// The file name is chosen only after the folder exists, so the existence
				    	// checks in uniqueFileUri look in the right place.
				    	uriString = uniqueFileUri(appDirectoryPath, baseName, extension);
				    }
			    }
			    
			    if(uriString != null){
				    imageUri = Uri.parse(uriString);
			    }
			    
			    File targetFile = null;
			    if(imageUri != null){
				    targetFile = new File(imageUri.getPath());
			    }
			    
			    if(targetFile != null){
			        try {
			            copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
						// The scan broadcast makes the new file appear in gallery apps; it is sent
						// only when the copy finished without an exception.
						Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
						sendBroadcast(i);
			        } catch (IOException e) {
			            e.printStackTrace();
			            targetFile.delete();
			        }
				}
				return imageUri;
			}
		}
		return null;
	}
	
    /**
     * Maps an adapter position to a path inside the asset folder, using the photo_files array. An
     * empty entry yields "", which every caller checks before opening anything. The thumbnails
     * come from a separate array, so positions in both arrays must refer to the same photo.
     */
    private String getAssetPath(int position){
	    String[] photoFiles = getResources().getStringArray(R.array.Gallery84055_photo_files);
	    if(!"".equals(photoFiles[position])){
	    	return "Gallery84055/gallery_581208_182190_84055/" + photoFiles[position];
	    }
		return "";
    }
    
    /**
     * Set to 2 when wallpaper is chosen; the rationale dialog sends it as the request code, and
     * onRequestPermissionsResult handles only code 2.
     */
    int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one used by both permission request paths. On a grant, the wallpaper
        // action resumes for the position saved in pendingItemId; on a denial or a cancel nothing
        // happens.
        switch (requestCode) {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setAsWallpaper(pendingItemId);
                }
                return;
            }
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            	break;
        }
    }
    /**
     * The position chosen from the context menu, kept so it survives the asynchronous permission
     * request.
     */
    private int pendingItemId;

    private void setAsWallpaper(int position) {
	    if(wallpaperSupported){    	
			// Direct path: below API level 9, and only when WallpaperSupport.useChooser() returns
			// false, the asset bytes go straight to WallpaperManager and no file is written.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()){    		    
				String assetPath = getAssetPath(position);
				if(assetPath != ""){
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			    
			} else if(wallpaperSupported) {
                final String assetPath = getAssetPath(position);
                if(assetPath != ""){
                    // wallpaperSupported is true on this branch, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri savedImageUri = saveImageToGallery(position, wallpaperSupported);

                    final File wallpaperFile = new File(savedImageUri.getPath());
                    String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                    Uri imageContentUri = null;

                    // Look the saved file up in the media store, inserting it if it is not there yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id"}, "_data=? ", new String[]{wallpaperFilePath}, null);
                    // If the media store already has a row for this path, its content URI is built
                    // from the _id, so an id of 42 gives EXTERNAL_CONTENT_URI/42.
                    if(cursor != null && cursor.moveToFirst()){
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if(wallpaperFile.exists()){
                        ContentValues values = new ContentValues();
                        values.put("_data", wallpaperFilePath);
                        imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both the lookup and the insert paths.
                    if(cursor != null){
                        cursor.close();
                    }

                    if(imageContentUri != null){
                        // ACTION_ATTACH_DATA lets the user pick an app that takes the image, such
                        // as a wallpaper setter. The NEW_TASK flag starts the chooser in its own
                        // task.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try{
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the chooser, WallpaperSupport's fallback screen
                            // is shown if it has one; otherwise the asset is streamed into
                            // WallpaperManager as on the direct path.
                            if(WallpaperSupport.hasFallback()){
                                WallpaperSupport.showFallback(this);
                            } else {
                                try{
                                    if(assetPath != ""){
                                        try {
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                        } catch (IOException ee) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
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
     * Set in onCreate before the adapter exists, and read by every ThumbnailHolder to size its
     * image square.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = 1;
@Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean handled = true;
    	// The item id carries the adapter position and the group id picks the action: 1 sets
    	// wallpaper, 3 shares, and 2 does nothing.
    	int position = item.getItemId();
    	if(position == RecyclerView.NO_POSITION){
    		handled = super.onContextItemSelected(item);
    	} else {
	        switch (item.getGroupId()) {
			case 1:
				if(wallpaperSupported){
                    permissionRequestCode = 2;
                    pendingItemId = position;
                    // A granted permission runs the wallpaper action at once. Any other result
                    // asks for the permission, first showing a rationale dialog when the platform
                    // says one is due.
                    switch(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
                        default:
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Only the positive button sends the request; the
                                                // negative button closes the dialog and leaves the
                                                // action unfinished.
                                                ActivityCompat.requestPermissions(Gallery84055.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                String message = getString(R.string.file_save_permission_request);
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                            break;
                        case PackageManager.PERMISSION_GRANTED:
                            setAsWallpaper(position);
                            break;
                    }
				}
				break;
			case 2:
				break;
			case 3:
				if(shareEnabled){
					Intent intent = null;
					
					if(shareEnabled){
				        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				        shareIntent.setType("image/jpeg");
				        String assetPath = getAssetPath(position);
				        if(assetPath != ""){
				            // The image is shared as a content URI made of the provider authority
				            // plus the asset path, so the receiving app reads it through that
				            // provider and no file copy is made. The MIME type is always
				            // image/jpeg.
				            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decorations.provider.FileAssetProvider/" + assetPath));
				            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				        }
					}

					// intent stays null when the asset path is empty, and then no chooser opens.
					if(intent != null){
						startActivity(intent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
	        }
    	}
        return handled;
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static String uniqueFileUri(String directory, String baseName, String extension){
        int index = 0;
        String imageFileName = baseName + extension;
        File imageFile = new File(directory, imageFileName);
        while(imageFile.exists()){
            index++;
            imageFileName = baseName + index + extension;
            imageFile = new File(directory, imageFileName);
        }
        return "file://" + directory + File.separator + imageFileName;
    }
    
    /**
     * Copies the asset in 8 KB chunks and closes both streams in finally. Each IOException is
     * logged and rethrown, so saveImageToGallery can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor fd, File dest) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] readBuffer = new byte[8192];
            int length;
            while ((length = in.read(readBuffer)) != -1) {
                out.write(readBuffer, 0, length);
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
     * Binds one thumbnail per entry of the photo_index_files array. Each entry is loaded through
     * the shared ImageCache, and each cell gets its click and context menu handlers from
     * ThumbnailHolder.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context = null;
        private final LayoutInflater inflater;
        
        private ImageCache imageCache = null;

        public PhotoAdapter(Context listContext){
            this.context = listContext;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }
        
        int photoFilesArrayId = R.array.Gallery84055_photo_index_files;
        Resources resources = getResources();
        /**
         * Read once when the adapter is built; its length is the item count, and new entries need
         * a new adapter.
         */
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder indexEntryHolder = (ThumbnailHolder) holder;
            if(indexEntryHolder != null){
                if (indexEntryHolder.thumbnail != null) {
                    // The tag holds the path while a load is outstanding and is cleared when the
                    // cache returns a drawable at once. When no drawable comes back, the callback
                    // gets both the view and the path.
                    String filePath = "Gallery84055/gallery_581208_182190_84055/" + photoFiles[position];
                    ImageCallback callback = new ImageCallback(indexEntryHolder.thumbnail, filePath);
                    indexEntryHolder.thumbnail.setTag(filePath);
                    BitmapDrawable d = imageCache.getDrawable(filePath, callback);
                    if (d != null) {
                        indexEntryHolder.thumbnail.setImageDrawable(d);
                        indexEntryHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View view){
                super(view);
                
                view.setOnClickListener(this);
                
                // The context menu listener is attached only when at least one of its two actions
                // is enabled.
                if(wallpaperSupported || shareEnabled){
                    view.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = view.findViewById(R.id.thumbnail);

                if(thumbnail != null){
                    // Every cell is thumbnailSize pixels square, the size onCreate worked out so
                    // that columnCount cells fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                try {
                    // Opens the content screen named by class, passing the tapped position as
                    // "index_position" and clearing the activities above it. If that class cannot
                    // be loaded, the click does nothing.
                    ActivityLauncher.start(Gallery84055.this, new Intent(Gallery84055.this, Class.forName("landator.bathroom.decorations.Gallery84055_Content")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", position));
                } catch (ClassNotFoundException e) {}
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperSupported){
                    // The group id picks the action and the item id carries the position;
                    // onContextItemSelected reads both to act on the right photo.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(shareEnabled){
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
            
        }
    }
}
