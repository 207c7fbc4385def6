/*
 * Collects a trip search: an origin and a destination picked from dialogs, a travel date that
 * defaults to tomorrow and cannot go earlier, and a seat count from 1 to 10. The location dialogs
 * report back through ItemSelectedEvent on the EventBus, whose msg tells whether the object is the
 * origin or the destination. The date picker reports through onDateSet. Once both places are set,
 * the OK button packs everything into a SearchData and opens SchedulesActivity, while showDate,
 * showSeats and onEvent write each change straight into the text views.
 */
package com.quamemex.bustayo;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;

import com.androidquery.AQuery;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.event.ItemSelectedEvent;
import com.quamemex.bustayo.fragment.LocationsDialog;
import com.quamemex.bustayo.fragment.OriginsDialog;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.model.City;
import com.quamemex.bustayo.model.CityOrigin;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.view.DatePickerFragment;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
	private CityOrigin origin;
	private City destination;
	private Date selectedDate, currDate;
	/**
	 * The minus and plus buttons keep this between 1 and 10.
	 */
	private int seats = 1;
	private String personLabel = "";
	private HelperFunctions hFunction;
	private DateHelper dateHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		EventBus.getDefault().register(this);
		setUpHeader("<font color='#EA5A25'>BUSTAYO</font>", getResources().getDrawable(R.drawable.img_logo), true, true, false, null);
		init();
		showDate();
	}
	
	private void init() {
		hFunction = new HelperFunctions();
		dateHelper = new DateHelper();
		iUtil = new IntentUtil(this);
		aq = new AQuery(this);
		selectedDate = new Date();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Tomorrow is rebuilt from a month/day/year string, so the time of day is dropped;
		// Calendar months start at 0, hence the +1.
		selectedDate = dateHelper.stringToDate((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR), "MM/dd/yyyy");
	}
	
	private void showLocations(String locType) {
		FragmentManager fr = getSupportFragmentManager();
		if (locType.equalsIgnoreCase(Constants.LOCATION_TYPE_ORIGIN)) {
			OriginsDialog locationsDialog = new OriginsDialog();
			// Both dialog types are retained and shown under the same tag "locations", with the
			// requested type passed as the "location" argument.
			locationsDialog.setRetainInstance(true);
			Bundle args = new Bundle();
			args.putString("location", locType);
			locationsDialog.setArguments(args);
			locationsDialog.show(fr, "locations");
		} else {
			LocationsDialog locationsDialog = new LocationsDialog();
			locationsDialog.setRetainInstance(true);
			Bundle args = new Bundle();
			args.putString("location", locType);
			locationsDialog.setArguments(args);
			locationsDialog.show(fr, "locations");
		}
	}
	
	private void showDate() {
		aq.id(R.id.txt_view_date_day).text(dateHelper.formatDate(selectedDate, "dd"));
		// The two-digit day is parsed back to an int for the suffix, so "03" becomes 3.
		aq.id(R.id.txt_view_date_ext).text(hFunction.getDayNumberSuffix(Integer.parseInt(dateHelper.formatDate(selectedDate, "dd"))));
		aq.id(R.id.txt_view_date_month).text(dateHelper.formatDate(selectedDate, "MMMM"));
		aq.id(R.id.txt_view_date_day_name).text(dateHelper.formatDate(selectedDate, "EEEE"));
	}
	
	// The picker hands the chosen date to this activity, so it still does after a rotation.
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Tomorrow is rebuilt the same way as in init(), as the earliest date allowed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		currDate = dateHelper.stringToDate((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR), "MM/dd/yyyy");
		// The picker's month is zero-based: picking month 0, day 5 yields the string 1/5/year.
		selectedDate = dateHelper.stringToDate((month + 1) + "/" + day + "/" + year, "MM/dd/yyyy");
		// currDate is tomorrow, so any earlier day, today included, is replaced by tomorrow and
		// the user is told.
		if (currDate.compareTo(selectedDate) > 0) {
			selectedDate = currDate;
			alert(getString(R.string.previous_date_not_allowed));
		}
		showDate();
	}
	
	public void showDateDialog(View v) {
		DialogFragment datePicker = new DatePickerFragment();
		// Passing the current choice as yyyy-MM-dd lets the picker open on it.
		if (selectedDate != null) {
			Bundle args = new Bundle();
			args.putString("date", dateHelper.formatDate(selectedDate, "yyyy-MM-dd"));
			datePicker.setArguments(args);
		}
		datePicker.show(getSupportFragmentManager(), "datePicker");
	}
	
	private void showSeats() {
		// The singular label is used only for exactly one seat.
		if (seats > 1) {
			personLabel = "Persons";
		} else {
			personLabel = "Person";
		}
		aq.id(R.id.txt_view_seats_ext).text(personLabel);
		aq.id(R.id.txt_view_seats).text(hFunction.formatNumber("00", seats));
	}
	
	public void showOrigin(View v) {
		showLocations(Constants.LOCATION_TYPE_ORIGIN);
	}
	
	public void showDestination(View v) {
		showLocations(Constants.LOCATION_TYPE_DESTINATION);
	}
	
	public void onEvent(ItemSelectedEvent event) {
		// msg names the location type; anything not matching origin is treated as a destination
		// City, so the posted object must fit that cast.
		if (event.msg.equalsIgnoreCase(Constants.LOCATION_TYPE_ORIGIN)) {
			CityOrigin city = (CityOrigin) event.object;
			origin = city;
			aq.id(R.id.txt_view_from_data).text(city.display_name_all);
		} else {
			City city = (City) event.object;
			destination = city;
			aq.id(R.id.txt_view_to_data).text(city.display_name_all);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			if (origin == null) {
				alert(getString(R.string.required, getString(R.string.origin)));
			} else if (destination == null) {
				alert(getString(R.string.required, getString(R.string.destination)));
			} else {
				// This is reached only when both places are set; the date and seat count already
				// have values from init and the field default.
				iUtil.startIntent(SchedulesActivity.class, "searchData", new SearchData(origin, destination, selectedDate, seats));
			}
		} break;
		
		case R.id.btn_negative: {
			// Presses at 1 do nothing, so the count never drops below one.
			if (seats > 1) {
				seats--;
				showSeats();
			}
		} break;

		case R.id.btn_positive: {
			// Presses at 10 do nothing, which caps the count.
			if (seats < 10) {
				seats++;
				showSeats();
			}
		} break;
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
