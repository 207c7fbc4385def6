/*
 * Application class built on SugarApp that empties the AndroidQuery bitmap cache when memory runs
 * low.
 */
package com.quamemex.bustayo.base;

import com.androidquery.callback.BitmapAjaxCallback;
import com.orm.SugarApp;

public class Bustayo extends SugarApp {

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onLowMemory() {
		BitmapAjaxCallback.clearCache();
	}
}
