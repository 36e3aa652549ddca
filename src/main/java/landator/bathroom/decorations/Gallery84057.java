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

public class Gallery84057 extends AndromoActivity
{
		/**
		 * An implementation of RecyclerView.Adapter that interfaces with the ImageCache helper to load thumbnails
		 * into its views.
		 */
		public final class ThumbnailAdapter
				extends RecyclerView.Adapter
		{
				private ImageCache cache = null;
				int photoIndexArrayId = R.array.Gallery84057_photo_index_files;
				private Context context;
				private final LayoutInflater inflater;
				/**
				 * Positions index this array, but getPhotoAssetPath reads
				 * R.array.Gallery84057_photo_files with the same index. Both arrays must list the
				 * photos in the same order and be the same length.
				 */
				String[] photoFiles = getResources().getStringArray(photoIndexArrayId);
				Resources resources = getResources();

				/**
				 * Holder for thumbnail views.
				 */
				public final class ThumbnailHolder
						extends RecyclerView.ViewHolder
						implements View.OnClickListener, View.OnCreateContextMenuListener
				{
						ImageView thumbnail = null;

						/**
						 * Sets up the thumbnail ImageView held by the given item view.
						 *
						 * @param itemView the view holding the thumbnail
						 */
						public ThumbnailHolder(View itemView)
						{
								super(itemView);
								itemView.setOnClickListener(this);
								// The context menu listener is attached only when at least one
								// action exists, so a long press does nothing otherwise.
								if (canSetWallpaper || canShare)
								{
										itemView.setOnCreateContextMenuListener(this);
								}

								thumbnail = itemView.findViewById(R.id.thumbnail);
								if (thumbnail != null)
								{
										// guarantee that each image is shown in square thumbnails
										thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
								}
						}

						/*
						 * On Click.
						 */
						@Override
						public final void onClick(View view)
						{
								int currPos = getAdapterPosition();
								try
								{
										// The detail activity is looked up by name, and if that
										// class is absent the click is ignored.
										Class<?> cls = Class.forName("landator.bathroom.decorations.Gallery84057_Content");
										Intent i = new Intent(Gallery84057.this, cls);

										// CLEAR_TOP reuses an existing instance of the content
										// activity in the task and finishes the activities above
										// it.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// The adapter position doubles as the index into the photo
										// arrays.
										i.putExtra("index_position", currPos);
										ActivityLauncher.start(Gallery84057.this, i);
								}
								catch (ClassNotFoundException e)
								{
										// do nothing
								}
						}

						/*
						 * On Create Context Menu.
						 */
						@Override
						public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
						{
								int currPos = getAdapterPosition();
								// set actions
								menu.setHeaderTitle(R.string.photo_context_menu_title);
								if (canSetWallpaper)
								{
										// The group id encodes the action (1 = wallpaper, 3 =
										// share) and the item id carries the adapter position.
										// onContextItemSelected decodes both, so these numbers
										// must match its switch.
										menu.add(1, currPos, 0, R.string.photo_context_menu_wallpaper);
								}
								if (canShare)
								{
										menu.add(3, currPos, 0, R.string.photo_context_menu_share);
								}
						}
				}

				/**
				 * Creates a new thumbnail adapter. The layout used for the thumbnails is fixed.
				 *
				 * @param context the activity context
				 */
				public ThumbnailAdapter(Context context)
				{
						this.context = context;
						inflater = LayoutInflater.from(context);

						// get cache
						cache = ImageCache.getInstance(context);
				}

				/*
				 * Get item count.
				 */
				@Override
				public final int getItemCount()
				{
						return photoFiles.length;
				}

				/*
				 * On Bind View Holder.
				 */
				@Override
				public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
				{
						ThumbnailHolder th = (ThumbnailHolder) holder;
						if (th != null && th.thumbnail != null)
						{
								//
								// - assign a drawable to holder if it happens to be in the cache
								// - load it afterwards if not
								// - put the URI in the views tag to be able to figure out which thumb it is
								//   when the image is loaded
								//
								// load thumbnail
								String photoPathInAssets = "Gallery84057/gallery_581208_182190_84057/" + photoFiles[position];
								ImageCallback callback = new ImageCallback(th.thumbnail, photoPathInAssets);

								// put URI as tag
								th.thumbnail.setTag(photoPathInAssets);

								BitmapDrawable drawable = cache.getDrawable(photoPathInAssets, callback);
								if (drawable != null)
								{
										// no need to load, use cached drawable...
										th.thumbnail.setImageDrawable(drawable);
										// A cache hit draws immediately, and clearing the tag
										// marks that this view waits for no load. On a miss the
										// tag keeps the path, so a late result can be matched
										// against the view's current photo after recycling.
										th.thumbnail.setTag(null);
								}
						}
				}

				/*
				 * On Create View Holder.
				 */
				@Override
				public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
				{
						View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
						return new ThumbnailHolder(convertView);
				}
		}

		/**
		 * A special BroadcastReceiver listening to wallpaper changed notifications. It is used to
		 * report successful wallpaper changes using a Toast.
		 */
		private final class WallpaperChangedReceiver
				extends BroadcastReceiver
		{
				/*
				 * On Receive.
				 */
				@Override
				public final void onReceive(Context context, Intent intent)
				{
						// Only changes this activity started through WallpaperManager set
						// wallpaperPending. Wallpaper changes from other apps, or from the chooser
						// path, show no toast.
						if (wallpaperPending)
						{
								Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
								wallpaperPending = false;
						}
				}
		}

		protected RecyclerView.LayoutManager layoutManager;
		protected RecyclerView recyclerView;

		private static AndromoActivity.ActivityChecker themeHelper = new AndromoActivity.ActivityChecker();
		ThumbnailAdapter adapter;
		private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled(), canShare = true, wallpaperPending = false;
		private int columnCount = 0, layoutType = 1;
		private int pendingItemId, selectedIndex = -1;
		int themeId = -1;
		private int thumbnailSize = 0;

		private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
		/**
		 * The request code to send when we export files.
		 */
		int permissionRequestCode;

		/**
		 * Copy the photo at the given index to the user's public Pictures directory.
		 *
		 * @param photoIndex the index of the photo to copy
		 * @param asWallpaper set to <code>true</code> to name the copy "wallpaper"
		 * @return the destination URI or <code>null</code>, if the photo has no path
		 */
		private Uri copyPhotoToPictures(int photoIndex, boolean asWallpaper)
		{
				Uri to = null;

				String photo = getPhotoAssetPath(photoIndex);
				if (photo != "")
				{
						Uri photoUri = Uri.parse(photo);
						if (photoUri != null)
						{
								File destFile = null;
								File photosDir = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
								{
										photosDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decorations");
								}
								else
								{
										photosDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decorations");
								}
								if (!photosDir.exists())
								{
										photosDir.mkdirs();
								}

								// get filename and extension
								String fileName = photoUri.getLastPathSegment();
								// The extension keeps its leading dot, so "tile.png" gives ".png".
								String fileExtension = fileName.substring(fileName.lastIndexOf("."));
								if (asWallpaper)
								{
										if (fileName != null && !("".equals(fileName)))
										{
												fileExtension = fileName.substring(fileName.lastIndexOf("."));
												// Wallpaper exports are named "wallpaper" plus the
												// original extension. uniqueFilenameUri then appends
												// a counter, so earlier exports are kept:
												// "wallpaper.jpg", "wallpaper1.jpg" and so on.
												fileName = "wallpaper";
										}
										else
										{
												fileName = "wallpaper";
												fileExtension = ".jpg";
										}
								}
								else
								{
										if (fileName == null || "".equals(fileName))
										{
												fileName = "image";
												fileExtension = ".jpg";
										}
								}
								String dir = photosDir.getAbsolutePath();
								String fileUri = null;
								if (dir != null)
								{
										// build file URI
										fileUri = uniqueFilenameUri(dir, fileName, fileExtension);
								}
								if (fileUri != null)
								{
										to = Uri.parse(fileUri);
										if (to != null)
										{
												destFile = new File(to.getPath());
										}
								}

								if (destFile != null)
								{
										try
										{
												// export photo
												AssetFileDescriptor afd = getResources().getAssets().openFd(photo);
												copyAssetFileToFile(afd, destFile);

												// notify media scanner
												Intent scanMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, to);
												// The scan makes the exported file visible to
												// MediaStore, which setPhotoAsWallpaper queries by
												// path.
												sendBroadcast(scanMediaIntent);
										}
										catch (IOException e)
										{
												e.printStackTrace();
												destFile.delete();
										}
								}
						}
				}
				// This stays null when the asset entry is empty or no destination URI could be
				// built.
				return to;
		}

		/**
		 * Return the *relative* path to the photo at the given index.
		 * It is returned relative to the assets directory.
		 *
		 * @param photoIndex the photo index
		 * @return the *relative* photo path or an empty string if the entry is empty
		 */
		private String getPhotoAssetPath(int photoIndex)
		{
				int photoIndexArrayId = R.array.Gallery84057_photo_files;
				String[] photoFiles = getResources().getStringArray(photoIndexArrayId);
				String photoPathInAssets = "";
				// An empty array entry yields "". An index outside the array throws
				// ArrayIndexOutOfBoundsException.
				if (!"".equals(photoFiles[photoIndex]))
				{
						photoPathInAssets = "Gallery84057/gallery_581208_182190_84057/" + photoFiles[photoIndex];
				}
				return photoPathInAssets;
		}

		/**
		 * Build a file URI in the given directory whose file name does not exist yet, appending a counter
		 * to the base name if needed.
		 *
		 * @param dir the target directory
		 * @param baseName the file name without extension
		 * @param extension the file extension, including the dot
		 * @return the file URI
		 */
		private static String uniqueFilenameUri(String dir, String baseName, String extension)
		{
				String name = baseName + extension;
				File file = new File(dir, name);
				int counter = 0;
				while (file.exists())
				{
						counter++;
						name = baseName + counter + extension;
						file = new File(dir, name);
				}
				return "file://" + dir + File.separator + name;
		}

		/**
		 * Copy the content of the given asset file descriptor to the given file.
		 *
		 * @param afd the asset to copy
		 * @param to the destination file
		 * @throws IOException if reading, writing or closing fails
		 */
		private static void copyAssetFileToFile(AssetFileDescriptor afd, File to) throws IOException
		{
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				try
				{
						byte[] buffer = new byte[8192];
						in = new BufferedInputStream(afd.createInputStream());
						out = new BufferedOutputStream(new FileOutputStream(to));
						int read;
						while ((read = in.read(buffer)) != -1)
						{
								// Only the bytes actually read are written, since the last chunk
								// is usually shorter than 8192.
								out.write(buffer, 0, read);
						}
				}
				catch (IOException e)
				{
						e.printStackTrace();
						// The exception is rethrown after logging so the caller can tell that the
						// copy failed.
						throw e;
				}
				finally
				{
						try
						{
								if (in != null)
								{
										in.close();
								}
								if (out != null)
								{
										out.close();
								}
						}
						catch (IOException e)
						{
								e.printStackTrace();
								throw e;
						}
				}
		}

		@Override
		protected String getActivityTypeForAnalytics()
		{
				return "Photo Index";
		}

		@Override
		protected boolean getHandleCustomWindowColor()
		{
				return false;
		}

		@Override
		public String[] getParentClassNamesArray()
		{
				// get strings and return them
				return getResources().getStringArray(R.array.activity_000_classes);
		}

		@Override
		protected boolean isDetailActivity()
		{
				return false;
		}

		@Override
		protected boolean isParentReachable()
		{
				return themeHelper.isParentReachable(this, "material");
		}

		@Override
		protected boolean isToolbarEnabled()
		{
				return true;
		}

		/*
		 * On Back Pressed.
		 */
		@Override
		public void onBackPressed()
		{
				super.onBackPressed();
		}

		/*
		 * On Context Item Selected.
		 */
		@Override
		public boolean onContextItemSelected(MenuItem item)
		{
				boolean handled = true;
				int currPos = item.getItemId();
				// An item id of -1 means the holder had no adapter position when the menu was
				// built, so the event goes to the superclass instead.
				if (currPos != RecyclerView.NO_POSITION)
				{
						switch (item.getGroupId())
						{
								case 1: // set as wallpaper
										if (canSetWallpaper)
										{
												// The request code 2 must match the case in
												// onRequestPermissionsResult. The position is kept
												// in pendingItemId because the permission result
												// arrives asynchronously.
												permissionRequestCode = 2;
												pendingItemId = currPos;
												if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
														!= PackageManager.PERMISSION_GRANTED)
												{
														// Should we show an explanation?
														if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
														{
																// Show an expanation to the user *asynchronously* -- don't block
																// this thread waiting for the user's response! After the user
																// sees the explanation, try again to request the permission.
																String msg = getString(R.string.file_save_permission_request);
																// Both dialog buttons share this listener, and only
																// the positive button requests the permission.
																// Declining leaves the wallpaper action undone.
																DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
																{
																		@Override
																		public void onClick(DialogInterface dialogInterface, int which)
																		{
																				switch (which)
																				{
																						case DialogInterface.BUTTON_POSITIVE:
																								ActivityCompat.requestPermissions(Gallery84057.this, new String[]
																								{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
																								break;
																						case DialogInterface.BUTTON_NEGATIVE:
																								break;
																				}
																		}
																};
																new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, dialogClickListener)
																		.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
														}
														else
														{
																// No explanation needed, we can request the permission.
																ActivityCompat.requestPermissions(this, new String[]
																{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
														}
												}
												else
												{
														// permission already granted, go ahead and use the public Pictures folder
														// as our export location for wallpaper files.
														setPhotoAsWallpaper(pendingItemId);
												}
										}
										break;

								// The thumbnail context menu never adds group 2. Such an item is
								// still reported as handled.
								case 2:
										break;

								case 3: // social sharing
										if (canShare)
										{
												Intent shareIntent = null;
												Intent sendIntent = new Intent(Intent.ACTION_SEND);
												sendIntent.setType("image/jpeg");
												String photo = getPhotoAssetPath(currPos);
												if (photo != "")
												{
														// The stream URI is the provider authority followed
														// by the asset-relative path, and the MIME type is
														// always image/jpeg.
														sendIntent.putExtra(Intent.EXTRA_STREAM,
																Uri.parse("content://landator.bathroom.decorations.provider.FileAssetProvider/" + photo));
														shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
												}
												if (shareIntent != null)
												{
														startActivity(shareIntent);
												}
										}
										break;

								default:
										handled = super.onContextItemSelected(item);
										break;
						}
				}
				else
				{
						handled = super.onContextItemSelected(item);
				}
				return handled;
		}

		/*
		 * On Create.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);

				// Register the reveiver listening to wallpaper changes
				IntentFilter changeIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
				// The receiver is registered here and unregistered in onDestroy. This pairing must
				// stay, because unregistering a receiver that was never registered throws
				// IllegalArgumentException.
				registerReceiver(wallpaperReceiver, changeIntentFilter);

				// A value of -1 means the theme id has not been resolved yet.
				if (themeId == -1)
				{
						themeId = ThemeResolver.getThemeId(this);
				}

				// configure layout
				setToolbarTitle(R.string.Gallery84057_activity_title);

				// setup grid
				recyclerView = findViewById(R.id.recycler);

				if (recyclerView != null)
				{
						// get layout provider
						Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

						// compute number of columns and thumbnail size
						thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

						// Columns are rounded up so the grid always fills the full width, and the
						// thumbnail then shrinks to fit. At 1080x1920: size = min(360, 640) = 360,
						// columns = 3 and the size stays 360. At 1920x1080: size = 360, 1920 / 360
						// = 5.33 gives 6 columns, and the size becomes 1920 / 6 = 320.
						columnCount = display.getWidth() / thumbnailSize;
						// round the column count up
						if (columnCount < (double) display.getWidth() / thumbnailSize)
						{
								columnCount++;
						}
						thumbnailSize = display.getWidth() / columnCount;

						recyclerView.setHasFixedSize(true);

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
										break;

						}
						recyclerView.setLayoutManager(layoutManager);
						// adapter
						adapter = new ThumbnailAdapter(this);
						// Spacing decoration applies only to the grid layout.
						if (layoutType == 1)
						{
								recyclerView.addItemDecoration(new GridSpacingDecoration(this));
						}
						recyclerView.setAdapter(adapter);
				}

				// show ads
				LinearLayout adContainer = findViewById(R.id.contentAdLayout);
				AdLoader.loadAd(Gallery84057.this, adContainer);
		}

		/*
		 * On Create Options Menu.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
				return super.onCreateOptionsMenu(menu);
		}

		/*
		 * On Destroy.
		 */
		@Override
		public void onDestroy()
		{
				super.onDestroy();

				unregisterReceiver(wallpaperReceiver);
		}

		/*
		 * On Options Item Selected.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem)
		{
				return super.onOptionsItemSelected(menuItem);
		}

		/*
		 * On Pause.
		 */
		@Override
		protected void onPause()
		{
				super.onPause();
		}

		/*
		 * On Request Permissions Result.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
				switch (requestCode)
				{
						case 2:
								// If request is cancelled, the result arrays are empty.
								if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
								{
										// permission granted, go ahead and use the public Pictures folder
										// as our export location for wallpaper files.
										setPhotoAsWallpaper(pendingItemId);
								}
								// Request code 2 is consumed here and never reaches the
								// superclass.
								return;
						default:
								super.onRequestPermissionsResult(requestCode, permissions, grantResults);
								break;
				}
		}

		/*
		 *  On Resume.
		 */
		@Override
		protected void onResume()
		{
				super.onResume();
		}

		/*
		 * On Start.
		 */
		@Override
		protected void onStart()
		{
				super.onStart();
		}

		/*
		 * On Stop.
		 */
		@Override
		protected void onStop()
		{
				super.onStop();
		}

		@Override
		protected void setContentView()
		{
				setContentView(R.layout.photo_index_main);
		}

		/**
		 * Set the photo at the given index as wallpaper. On older devices the photo is set directly
		 * through the WallpaperManager; otherwise this creates an intent to fire the "set as" dialog
		 * on the photo. Success is reported by a BroadcastReceiver listening to the
		 * android.intent.action.WALLPAPER_CHANGED intent.
		 *
		 * @param photoIndex the index of the photo
		 */
		private void setPhotoAsWallpaper(int photoIndex)
		{
				boolean asWallpaper = true;
				if (canSetWallpaper)
				{
						// Before GINGERBREAD the asset stream goes straight to WallpaperManager
						// unless WallpaperSupport asks for the chooser. Otherwise the photo is
						// exported to Pictures and offered through an ATTACH_DATA chooser.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser())
						{
								String photo = getPhotoAssetPath(photoIndex);
								if (photo != "")
								{
										try
										{
												// signal our receiver that it needs to check for the result of setting the wallpaper...
												wallpaperPending = true;
												InputStream is = getResources().getAssets().open(photo);
												try
												{
														WallpaperManager wpm = WallpaperManager.getInstance(this);
														wpm.setStream(is);
												}
												finally
												{
														is.close();
												}
										}
										catch (IOException e)
										{
												// unset, obviously something happened
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
								}
						}
						else if (canSetWallpaper)
						{
								String photo = getPhotoAssetPath(photoIndex);
								if (photo != "")
								{
										Uri to = copyPhotoToPictures(photoIndex, asWallpaper);
										File destFile = new File(to.getPath());
										String filePath = destFile.getAbsolutePath();
										Uri uri = null;

										// look for the photo in the gallery
										ContentResolver contentResolver = getContentResolver();
										String[] projection =
												{MediaStore.Images.Media._ID};
										// The MediaStore row is found by its absolute file path in
										// the _data column. If there is no row yet, one is
										// inserted, but only when the exported file exists.
										Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]
												{filePath}, null);
										if (cursor != null && cursor.moveToFirst())
										{
												int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
												uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
										}
										else
										{
												if (destFile.exists())
												{
														ContentValues values = new ContentValues();
														values.put(MediaStore.Images.Media.DATA, filePath);
														uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
												}
										}
										if (cursor != null)
										{
												cursor.close();
										}

										// fire intent
										if (uri != null)
										{
												Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

												wallpaperIntent.setDataAndType(uri, "image/*");
												wallpaperIntent.putExtra("mimeType", "image/*");
												String message = getString(R.string.set_as_chooser_title);
												Intent chooser = Intent.createChooser(wallpaperIntent, message);
												// The chooser is started with NEW_TASK, and a
												// missing handler falls back to WallpaperSupport or,
												// failing that, to setting the stream directly.
												chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

												try
												{
														startActivity(chooser);
												}
												catch (ActivityNotFoundException e)
												{
														if (WallpaperSupport.hasFallback())
														{
																WallpaperSupport.showFallback(this);
														}
														else
														{
																try
																{
																		if (photo != "")
																		{
																				try
																				{
																						// signal our receiver that it needs to check for the result of setting the wallpaper...
																						wallpaperPending = true;
																						InputStream is = getResources().getAssets().open(photo);
																						try
																						{
																								WallpaperManager wpm = WallpaperManager.getInstance(this);
																								wpm.setStream(is);
																						}
																						finally
																						{
																								is.close();
																						}
																				}
																				catch (IOException e1)
																				{
																						// unset, obviously something happened
																						wallpaperPending = false;
																						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
																				}
																		}
																}
																catch (NullPointerException e3)
																{
																		// do nothing
																}
														}
												}
										}
								}
						}
				}
		}
}
