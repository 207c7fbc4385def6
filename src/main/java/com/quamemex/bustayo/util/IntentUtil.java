package com.quamemex.bustayo.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens from one Activity. Extra values travel as strings made by HelperFunctions.
 */
public class IntentUtil {
	private Activity activity;
	private HelperFunctions hFunction = new HelperFunctions();

	public IntentUtil(Activity activity) {
		this.activity = activity;
	}

	public void startIntent(Class<?> cls) {
		startIntent(cls, false);
	}

	/**
	 * clearStack closes the screens behind, this one included, so Back cannot reach them.
	 */
	public void startIntent(Class<?> cls, boolean clearStack) {
		Intent intent = new Intent(activity, cls);
		if (clearStack) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		activity.startActivity(intent);
		if (clearStack) {
			activity.finish();
		}
	}

	public void startIntent(Class<?> cls, String key, Object value) {
		startIntent(cls, new String[]{key}, new Object[]{value});
	}

	public void startIntent(Class<?> cls, String[] keys, Object[] values) {
		Intent intent = new Intent(activity, cls);
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], hFunction.objectToString(values[i]));
		}
		activity.startActivity(intent);
	}
}
