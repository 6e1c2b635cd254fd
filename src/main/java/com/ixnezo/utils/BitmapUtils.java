package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Puts images on views: a drawable resource, or an image file on the SD card (path relative to the
 * SD root, see FileUtils). Decoded files are kept in a memory cache until clearCache.
 */
public class BitmapUtils {

	private static BitmapUtils _instance = null;

	private Context context;
	private LruCache<String, Bitmap> cache;

	public static synchronized BitmapUtils getInstance(Context context) {
		if (_instance == null)
			_instance = new BitmapUtils(context.getApplicationContext());
		return _instance;
	}

	private BitmapUtils(Context context) {
		this.context = context;
		// an eighth of the memory the VM may use, counted in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * An ImageView shows the resource as its image, any other view as its background.
	 */
	public void display(View view, int resId) {
		if (view instanceof ImageView)
			((ImageView) view).setImageResource(resId);
		else
			view.setBackgroundResource(resId);
	}

	/**
	 * Shows the image file at path (relative to the SD root): an ImageView as its image, any other
	 * view as its background. False when the file is missing or is no image.
	 */
	public boolean display(View view, String path) {
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			File file = new File(new FileUtils(context).getSDPATH() + File.separator + path);
			if (!file.isFile())
				return false;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null)
				return false;
			cache.put(path, bitmap);
		}
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		return true;
	}

	/**
	 * Drops the cached image of path, so the next display reads the file again.
	 */
	public void clearCache(String path) {
		cache.remove(path);
	}
}
