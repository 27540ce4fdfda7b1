/*
 * Lazily creates one shared ImageCacheManager whose init builds a Volley ImageLoader backed by an
 * in-memory LruCache. The loader asks the cache first and stores each decoded bitmap after a
 * fetch. Each init call makes a new request queue and loader in place of the previous ones.
 */
package cn.com.lanvezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One shared Volley ImageLoader whose bitmaps are kept in a memory cache of the given size in
 * bytes.
 */
public class ImageCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static ImageCacheManager mInstance;
	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat,
			int quality, CacheType type) {
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts a bitmap by its bytes, so cacheSize is a byte budget: a 100x50 ARGB_8888
				// bitmap has 400 bytes per row and counts 20000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}
}
