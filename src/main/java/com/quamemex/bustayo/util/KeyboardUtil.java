/*
 * Hides the soft keyboard for one Activity by asking the input method service to stop input for
 * that Activity's window.
 */
package com.quamemex.bustayo.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
	private Activity activity;

	public KeyboardUtil(Activity activity) {
		this.activity = activity;
	}

	public void hide() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token stands for the whole window, so this works whichever view has
		// focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
