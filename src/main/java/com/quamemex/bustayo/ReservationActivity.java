/*
 * Takes the chosen schedule and search from the extras, shows the fare total and the reservation
 * fee for the seat count, and collects the mobile number for the booking. Submitting formats the
 * number and calls validateToken(), which asks the server whether a token exists for that number.
 * If one does, reserve() posts the booking and, on HTTP 201, hands the reservation and its new id
 * to ConfirmationActivity. If not, GlobelabsOauthActivity opens, and its "processReservation"
 * event brings control back to validateToken() through onEvent; mobTel and reservation carry state
 * across these steps.
 */
package com.quamemex.bustayo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.helper.PhoneHelper;
import com.quamemex.bustayo.model.Reservation;
import com.quamemex.bustayo.model.Schedule;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.util.JsonUtil;
import com.quamemex.bustayo.util.KeyboardUtil;
import com.quamemex.bustayo.util.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReservationActivity extends BaseActivity {
	
	private Bundle extras;
	private Schedule schedule;
	private Reservation reservation;
	private SearchData searchData;
	private String mobTel;
	private HelperFunctions hFunction;
	private EditText edit_txt_mobile_number;
	private KeyboardUtil keyboardUtil;
	private DateHelper dateHelper;
	private ProgressDialog mProgress;
	private PermissionUtil permissionUtil;
	/**
	 * Requested in onCreate under MULTIPLE_PERMISSIONS when hasPermissions returns false.
	 */
	String[] permissions = new String[]{
	        Manifest.permission.RECEIVE_SMS};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		EventBus.getDefault().register(this);
		init();
		// init() has to come first because the header reads searchData.
		setUpHeader("<font color='#EA5A25'>" + searchData.origin.name + " to " + searchData.destination.name + "</font>", getResources().getDrawable(R.drawable.img_logo), true, true, false, null);
		keyboardUtil.hide();
		edit_txt_mobile_number = aq.id(R.id.edit_txt_mobile_number).getEditText();
		// The fare is a string parsed as a per-seat price and multiplied by the seat count: a fare
		// of 450 for 2 seats gives 900.0 before formatting.
		aq.id(R.id.txt_view_price).text(hFunction.formatNumber("###,##0.00", (Double.parseDouble(schedule.fare) * searchData.seats)));
		// Reservation fee of 25.00 per seat
		aq.id(R.id.txt_view_reservation_fee).text(hFunction.formatNumber("###,##0.00", searchData.seats * Constants.RESERVATION_FEE));
		
		if (!hasPermissions(this, permissions)) {
		    
			ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS);
		}   
	}
	
	
	/**
	 * Returns true below Android M, when the context is null or when the array is null; otherwise
	 * it checks only the first permission in the array.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
	    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permissions == null
	            || ActivityCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED;
	}
	
    /**
     * Request codes passed to PermissionUtil.
     */
    public static final int PERMISSIONS_REQUEST_SMS_SENDER = 1,
            PERMISSIONS_REQUEST_SMS_RECEIVER = 2,
            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
	
	/**
	 * When RECEIVE_SMS is missing, the request goes through PermissionUtil with an explanation
	 * text formatted with the app name.
	 */
	private void checkSmsReceivePermission() {
        if (permissionUtil.hasPermission(Manifest.permission.RECEIVE_SMS)) {
            Log.d("alert", "checkReadExternalStoragePermission()");
        } else {
            permissionUtil.requestPermission(Manifest.permission.RECEIVE_SMS,
                    PERMISSIONS_REQUEST_SMS_RECEIVER,
                    getString(R.string.sms),
                    String.format(getString(R.string.permission_explanation_sms_receiver),
                            getString(R.string.app_name)));
        }        
    }

	private void validateToken() {
    	mProgress.setMessage("Please wait..."); 
		mProgress.show();
    	// The formatted mobile number is appended straight to the token URL.
    	aq.ajax(Constants.TOKEN + mobTel, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	AQUtility.debug(json);
                if (json != null) {
                	AQUtility.debug(JsonUtil.getString("status", json));
                	// The reservation is built before the status check so that reserve() can read
                	// it.
                	reservation = new Reservation(mobTel, schedule, searchData.seats, searchData);
                	// A true status means a token is already on file, and booking goes ahead with
                	// the dialog still showing; otherwise the user is sent to sign in.
                	if (JsonUtil.getBoolean("status", json)) {
                		reserve();
                	} else {
                		mProgress.dismiss();
                    	// The sign-in page gets a new Reservation with the same data; nothing is
                    	// booked until it posts processReservation and this check runs again.
                    	iUtil.startIntent(GlobelabsOauthActivity.class, "reservation" , new Reservation(mobTel, schedule, searchData.seats, searchData));
                	}
                } else {
                	mProgress.dismiss();
                	errorMsg(status.getMessage());
                }
            }
        });
	}
	
	private void reserve() {
    	mProgress.setMessage("Reserving...");
    	// The fields come from the reservation built in validateToken, except the date, which is
    	// the search date formatted as yyyy-MM-dd.
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("scheduleId", reservation.schedule.id);
    	params.put("routeId", reservation.schedule.route_id);
		params.put("totalSeat", reservation.seats);
		params.put("msisdn", reservation.mobTel);
		params.put("dateReserved", dateHelper.formatDate(searchData.date, "yyyy-MM-dd"));
    	aq.ajax(Constants.RESERVATION, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	AQUtility.debug(json);
            	mProgress.dismiss();
            	// Only status 201 counts as success; any other code, including 200, shows the
            	// server error message.
            	if (status.getCode() == 201) {
            		// The new id is read from the "reservation" field and travels with the
            		// reservation to ConfirmationActivity, which sends it with the PIN.
            		reservation.id = JsonUtil.getString("reservation", json);
            		AQUtility.debug("RESERVATION: " + reservation.id);
                	iUtil.startIntent(ConfirmationActivity.class, "reservation" , reservation);
            	} else {
            		alert(getString(R.string.server_error));
            	}
            }
        });
	}
	
	private void init() {
		aq = new AQuery(this);
		iUtil = new IntentUtil(this);
		extras = getIntent().getExtras();
		hFunction = new HelperFunctions();
 		// The schedule and the search arrive as string extras and are turned back into objects
 		// here.
 		schedule = (Schedule) hFunction.stringToObject(extras.getString("schedule"), Schedule.class);
 		searchData = (SearchData) hFunction.stringToObject(extras.getString("searchData"), SearchData.class);
 		mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
        keyboardUtil = new KeyboardUtil(this);
        dateHelper = new DateHelper();
        permissionUtil = new PermissionUtil(this);
	}
	
	/**
	 * Request code used by the start-up permission request in onCreate.
	 */
	public static final int MULTIPLE_PERMISSIONS = 10;
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: // If request is cancelled, the result arrays are empty.
            	if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            break;

            default:
                break;
        }
    }
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			if (TextUtils.isEmpty(edit_txt_mobile_number.getText().toString())) {
				alert(getString(R.string.required, getString(R.string.mobile)));
			} else {
				// mobTel keeps the formatted number for the token URL and for every Reservation
				// built afterwards.
				mobTel = new PhoneHelper().formatMobtel(edit_txt_mobile_number.getText().toString());
				keyboardUtil.hide();
				validateToken();
			}
		} break;
		}
	}
	
	/**
	 * GlobelabsOauthActivity posts this after it sees its callback URL; any other string event is
	 * ignored.
	 */
	public void onEvent(String event) {
		if (event.equalsIgnoreCase("processReservation")) {
			validateToken();
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
