/*
 * Hosts an OAuth sign-in page in a full-screen WebView for the reservation passed in the
 * "reservation" extra, starting from a URL that ends with the mobile number. Every navigation is
 * watched. When a URL contains the callback marker, the text after the marker is kept as the
 * authorization code. The string "processReservation" is then posted on the EventBus, which
 * ReservationActivity handles by running its token check again.
 */
package com.quamemex.bustayo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.util.AQUtility;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.model.Reservation;
import com.quamemex.bustayo.util.HelperFunctions;

import de.greenrobot.event.EventBus;

public class GlobelabsOauthActivity extends BaseActivity {
	private Bundle extras;
	private WebView webview;
	private ProgressDialog progress;
	private Reservation reservation;
	private DateHelper dateHelper;
	private HelperFunctions hFunction;
	private String code = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() builds the WebView and the reservation, which the header, setContentView and the
		// start URL below depend on.
		init();
		setUpHeader("<font color='#EA5A25'>" + reservation.searchData.origin.name + " to " + reservation.searchData.destination.name + "</font>", getResources().getDrawable(R.drawable.img_logo), true, true, false, null);
		setContentView(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Scale 1 together with overview mode and a wide viewport starts the page zoomed out to
		// fit its full width.
		webview.setInitialScale(1);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setSupportZoom(true);
		
		webview.setWebChromeClient(new WebChromeClient() { 
			// Called on each progress step: the dialog is shown on every update and closed only
			// when progress reaches 100; any exception here is swallowed.
			public void onProgressChanged(WebView view, int progressLoad) {
				try {
					progress.setMessage("Please wait...");
					progress.setCancelable(false);
			        progress.show();
			        if (progressLoad == 100) {
			    		progress.dismiss();
			    	}
				} catch (Exception e) {}
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {                             
                super.onPageFinished(view, url);
                // Passing true also clears the disk cache, so cached files are removed after each
                // page finishes.
                view.clearCache(true);
            }
            
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	AQUtility.debug(description);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	AQUtility.debug(url);
            	// The OAuth callback URL carries the authorization code
            	if (url.contains(Constants.GLOBELABS_OAUTH_CALLBACK_URL)) {
            		// Everything after the marker is the code: for marker X and url ...Xab12,
            		// indexOf finds X, adding its length skips it, and code becomes ab12.
            		code = url.substring(url.indexOf(Constants.GLOBELABS_OAUTH_CALLBACK_URL) + Constants.GLOBELABS_OAUTH_CALLBACK_URL.length());
            		AQUtility.debug("CODE: " + code);
            		EventBus.getDefault().post("processReservation");
            	}
            	// The URL is loaded here and true is returned, so each link, including the
            	// callback URL, is loaded once by this code rather than by the WebView's default
            	// handling.
            	view.loadUrl(url);
            	return true;
            }
		});
		
		webview.loadUrl(Constants.GLOBELABS_OAUTH_URL + reservation.mobTel);
	}
	
	private void init() {
		extras = getIntent().getExtras();
		webview = new WebView(this);
		progress = new ProgressDialog(this);
		hFunction = new HelperFunctions();
 		// The reservation is deserialized from the string extra; its route names fill the header
 		// and its mobTel completes the start URL.
 		reservation = (Reservation) hFunction.stringToObject(extras.getString("reservation"), Reservation.class);
 		dateHelper = new DateHelper();
	}
}
