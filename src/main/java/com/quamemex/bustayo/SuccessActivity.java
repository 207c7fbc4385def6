/*
 * Shows a confirmation screen under the app header. Its onClick handler returns to MainActivity
 * for whichever view calls it.
 */
package com.quamemex.bustayo;

import android.os.Bundle;
import android.view.View;

import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.util.IntentUtil;

public class SuccessActivity extends BaseActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		setUpHeader("<font color='#EA5A25'>BUSTAYO</font>", 
				getResources().getDrawable(R.drawable.img_logo), true, true, false, null);		
		iUtil = new IntentUtil(this);	
	}
	
	public void onClick(View v)
	{
		iUtil.startIntent(MainActivity.class, true);
	}
}
