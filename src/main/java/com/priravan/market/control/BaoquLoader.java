/*
 * Implements the image-loader callbacks with no behavior: no cached or background image is ever
 * produced, completion is ignored, and onLoadStart returns false.
 */
package com.priravan.market.control;

import android.graphics.drawable.Drawable;

import com.priravan.market.async.AsyncImageLoader;

public class BaoquLoader implements AsyncImageLoader.ImageLoader {

	@Override
	public Drawable getCachedImage(Object userData) {
		return null;
	}

	@Override
	public Drawable loadInBackground(Object instance) {
		return null;
	}

	@Override
	public void onLoadComplete(Object item, Drawable image) {

	}

	@Override
	public boolean onLoadStart(Object instance) {
		return false;
	}
}
