package landator.bathroom.decorations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's one cache of images decoded from its assets, keyed by asset path. */
public final class ImageCache {
	private static ImageCache instance;

	private final Context app;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, BitmapDrawable drawable) {
			return drawable.getBitmap().getByteCount();
		}
	};

	private ImageCache(Context app) {
		this.app = app;
	}

	/** The cache of the running application; a new application starts with an empty one. */
	public static synchronized ImageCache getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new ImageCache(app);
		}
		return instance;
	}

	/**
	 * Returns the cached image of the asset at once. Otherwise returns null, decodes the asset in
	 * the background, then caches it and hands it to the callback on the main thread.
	 */
	public BitmapDrawable getDrawable(final String path, final ImageCallback callback) {
		BitmapDrawable cached = drawables.get(path);
		if (cached != null) {
			return cached;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap != null) {
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							BitmapDrawable drawable = new BitmapDrawable(app.getResources(), bitmap);
							drawables.put(path, drawable);
							callback.onImageLoaded(drawable);
						}
					});
				}
			}
		});
		return null;
	}

	private Bitmap decode(String path) {
		try (InputStream in = app.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
