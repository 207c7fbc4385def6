/*
 * Verifies a reservation by PIN. It rebuilds the Reservation from the "reservation" extra and
 * shows the mobile number through PhoneHelper. The PIN comes in one of two ways: typed and
 * submitted with the OK button, or delivered by an SmsEvent on the EventBus. Both paths end in
 * authenticate(), which sends the PIN with the reservation id and opens SuccessActivity once the
 * server reports the reservation as completed. A second button asks the server for a new PIN, and
 * the shared progress dialog is shown before each request and dismissed in its callback.
 */
package com.quamemex.bustayo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.event.SmsEvent;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.helper.PhoneHelper;
import com.quamemex.bustayo.model.Reservation;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.util.JsonUtil;
import com.quamemex.bustayo.util.KeyboardUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ConfirmationActivity extends BaseActivity {

	private Bundle extras;
	private Reservation reservation;
	private EditText edit_txt_pin;
	private KeyboardUtil keyboardUtil;
	private ProgressDialog mProgress;
	private HelperFunctions hFunction;
	private DateHelper dateHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);
		// Registration lets onEvent receive SmsEvent posts; onDestroy undoes it so the bus stops
		// delivering to a destroyed activity.
		EventBus.getDefault().register(this);
		// init() has to run before the header line, which reads reservation.searchData.
		init();
		setUpHeader("<font color='#EA5A25'>" + reservation.searchData.origin.name + " to " + reservation.searchData.destination.name + "</font>", getResources().getDrawable(R.drawable.img_logo), true, true, false, null);
		keyboardUtil.hide();
		edit_txt_pin = aq.id(R.id.edit_txt_pin).getEditText();
		aq.id(R.id.txt_view_mobile).text(new PhoneHelper().displayMobTel(reservation.mobTel));
	}
	
	private void init() {
		aq = new AQuery(this);
		iUtil = new IntentUtil(this);
		extras = getIntent().getExtras();
		hFunction = new HelperFunctions();
		dateHelper = new DateHelper();
		// The reservation arrives as a string extra and is turned back into a Reservation; its id
		// is used by both requests and its mobTel is shown on screen.
		reservation = (Reservation) hFunction.stringToObject(extras.getString("reservation"), Reservation.class);
		mProgress = new ProgressDialog(this);
        // It is not cancelable, so the user cannot close it while a request runs; each callback
        // path that ends here dismisses it.
        mProgress.setCancelable(false);
        keyboardUtil = new KeyboardUtil(this);
	}
	
	/**
	 * Events without a pin are ignored; otherwise the field is filled so authenticate() reads the
	 * same value, and the PIN is submitted without a button press.
	 */
	public void onEvent(SmsEvent event) {
		if (event.pin != null) {
			edit_txt_pin.setText(event.pin);
			keyboardUtil.hide();
			authenticate();
		}
	}
	
	private void authenticate() {
    	mProgress.setMessage("Please wait..."); 
		mProgress.show();
    	// The pin and id go into the query string as they are; the response's "reservation" field
    	// decides the outcome.
    	aq.ajax(Constants.AUTHENTICATE + "?pin=" + edit_txt_pin.getText().toString() + "&id=" + reservation.id, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	AQUtility.debug(json);
                if (json != null) {
                	AQUtility.debug(JsonUtil.getString("reservation", json));
                	// Only the value completed, in any letter case, counts as success; this branch
                	// starts SuccessActivity without dismissing the dialog.
                	if (JsonUtil.getString("reservation", json).equalsIgnoreCase("completed")) {
                    	iUtil.startIntent(SuccessActivity.class, true);
                	} else {
                		// Any other value is shown to the user word for word as the alert text.
                		alert(JsonUtil.getString("reservation", json));
                		mProgress.dismiss();
                	}
                } else {
                	mProgress.dismiss();
                	// A null body means the request or JSON parsing failed, so the AjaxStatus
                	// message is shown instead.
                	errorMsg(status.getMessage());
                }
            }
        });
	}
	
	private void requestNewPin() {
    	mProgress.setMessage("Requesting new PIN...");
		mProgress.show();
    	aq.ajax(Constants.REQUEST_NEW_PIN + "?id=" + reservation.id, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	// It is dismissed first, so every outcome, including a status other than ok, ends
            	// with the dialog closed.
            	mProgress.dismiss();
            	AQUtility.debug(json);
                if (json != null) {
                	AQUtility.debug(JsonUtil.getString("status", json));
                	// A status other than ok shows nothing to the user.
                	if (JsonUtil.getString("status", json).equalsIgnoreCase("ok")) {
                		confirm("PIN send successful");
                	}
                } else {
                	errorMsg(status.getMessage());
                }
            }
        });
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			// An empty field shows the required-field message built from the pin label and sends
			// no request.
			if (TextUtils.isEmpty(edit_txt_pin.getText().toString())) {
				alert(getString(R.string.required, getString(R.string.pin)));
			} else {
				keyboardUtil.hide();
				authenticate();
			}
		} break;
		case R.id.btn_request: {
			requestNewPin();
		} break;
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
