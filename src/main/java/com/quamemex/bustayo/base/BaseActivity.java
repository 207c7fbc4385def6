package com.quamemex.bustayo.base;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quamemex.bustayo.helper.ActionBarHelper;
import com.quamemex.bustayo.util.IntentUtil;

/**
 * Every screen extends this: it holds the screen's AQuery and IntentUtil, sets up the header and
 * shows messages.
 */
public class BaseActivity extends AppCompatActivity {
	protected AQuery aq;
	protected IntentUtil iUtil;

	public void setUpHeader(String title, Drawable icon, boolean isVisible, boolean isClickable, boolean isClickEnabled, Class<?> backTo) {
		new ActionBarHelper(this).setHeader(title, icon, isVisible, isClickable, isClickEnabled, backTo);
	}

	public void alert(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the message of a failed request.
	 */
	public void errorMsg(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void confirm(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
