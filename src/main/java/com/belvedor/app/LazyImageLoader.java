package com.belvedor.app;

/**
 * Holds the application's image cache.
 */
public class LazyImageLoader {
	/**
	 * Each loader holds its own cache; images are not shared between instances.
	 */
	private final ImageManager imageManager = new ImageManager();
}
