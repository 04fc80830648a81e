/*
 * A map from url to bitmap with a fallback, locked on each call, plus a helper that draws a
 * drawable into a new bitmap.
 */
package com.belvedor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Keeps the images loaded so far by their url; an unknown url gives the default photo.
 */
public class ImageManager implements ImageCache {
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Sizes are raised to at least 1 because a drawable without an intrinsic size reports -1,
		// and createBitmap rejects sizes below 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public synchronized Bitmap get(String url) {
		// A url stored with a null bitmap also gives the default.
		Bitmap bmp = cache.get(url);
		return bmp != null ? bmp : mDefaultBitmap;
	}

	@Override
	public synchronized void put(String url, Bitmap bmp) {
		cache.put(url, bmp);
	}
}
