/*
 * Loads one image URL into an ImageView through Volley's ImageLoader, using the application's
 * shared request queue. The constructor only stores the target, the URL and the two resource ids;
 * loadImageByVolley does the work and can be called again.
 */
package cn.com.lanvezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.com.lanvezo.app.ApplicationController;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class ImageDownload {

	private Context context;
	private String  imageUrl;
	private ImageView view;
	private int defaultImageResId;
	private int errorImageResId;
	
	public ImageDownload(Context context, String imageUrl,ImageView view,int defaultImageResId,int errorImageResId){
		this.context = context;
		this.defaultImageResId = defaultImageResId;
		this.errorImageResId = errorImageResId;
		this.view = view;
		this.imageUrl = imageUrl;
	}

	public void loadImageByVolley(){
		// Every call uses the application's request queue but builds a new cache, so cached bitmaps
		// are not shared between calls.
		RequestQueue requestQueue = ApplicationController.getInstance().getRequsetQueue();
		// The default size of an LruCache counts entries, so this cache holds at most 200 bitmaps.
		final LruCache<String,Bitmap> lruCache = new LruCache<String,Bitmap>(200);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache(){
			
			@Override
			public void putBitmap(String key, Bitmap value) {
				lruCache.put(key, value);
			}
			
			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}
		};
		
		ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
		
		// Volley's standard listener shows the loaded bitmap, falls back to the default resource
		// while none is available, and shows the error resource on failure.
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(this.view, this.defaultImageResId, this.errorImageResId);
		imageLoader.get(this.imageUrl, imageListener);
	}

}
