package com.velvavan.HauntedFaceFree;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmaps shared between screens and threads by name. A null bitmap may be stored; absent keys
 * are ignored.
 */
public class ImageCache {
	private static final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	public static synchronized boolean hasImage(String key) {
		return images.get(key) != null;
	}

	public static synchronized Bitmap getImage(String key) {
		return images.get(key);
	}

	public static synchronized void setImage(String key, Bitmap bmp) {
		images.put(key, bmp);
	}

	public static synchronized void deleteImage(String key) {
		images.remove(key);
	}
}
