/*
 * Shows the summary of one chosen trip. init deserializes the schedule and the search from string
 * extras. onCreate fills in the time, operator, address, seat count, total fare and reservation
 * fee. The OK button passes both objects on to ReservationActivity.
 */
package com.quamemex.bustayo;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.androidquery.AQuery;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.model.Schedule;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;

public class TripDetailsActivity extends BaseActivity
{
	
	private HelperFunctions hFunction;
	private DateHelper dateHelper;
	private Bundle extras;
	
	private SearchData searchData;
	private Schedule schedule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_details);
		// init must come first, since the header and every text below read schedule and
		// searchData.
		init();
		setUpHeader("<font color='#EA5A25'>" + searchData.origin.name +" to " + searchData.destination.name+"</font>", 
				getResources().getDrawable(R.drawable.img_logo), true, true, false, null);
		aq.id(R.id.txt_view_time).text(schedule.time);
		aq.id(R.id.txt_view_operator_name).text(schedule.operator);
		aq.id(R.id.txt_view_operator_address).text(schedule.address);
		// The seat count is coloured, followed by the plain words "reserved seats".
		aq.id(R.id.txt_view_seats_reserved).text(Html.fromHtml("<font color='#474747'>"+searchData.seats+"</font> reserved seats"));
		// The fare arrives as a string and is parsed before multiplying. For example, fare "350"
		// with 2 seats gives 700, shown as "700.00", and 1250.5 would show as "1,250.50". A fare
		// that is not a number throws NumberFormatException.
		aq.id(R.id.txt_view_price).text(hFunction.formatNumber("###,##0.00", Double.parseDouble(schedule.fare)*searchData.seats));
		// The fee is charged per seat: seats times RESERVATION_FEE, formatted the same way.
		aq.id(R.id.txt_view_reservation_fee).text(hFunction.formatNumber("###,##0.00", searchData.seats * Constants.RESERVATION_FEE));
	}
	
	private void init()
	{
		aq = new AQuery(this);
		iUtil = new IntentUtil(this);
		extras = getIntent().getExtras();
		hFunction = new HelperFunctions();
		dateHelper = new DateHelper();
		schedule = (Schedule) hFunction.stringToObject(extras.getString("schedule"), Schedule.class);
		searchData = (SearchData) hFunction.stringToObject(extras.getString("searchData"), SearchData.class);
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_ok:
				// Both objects are passed on under the same keys this activity reads them from in
				// init.
				iUtil.startIntent(ReservationActivity.class,
						new String[]{
							"schedule",
							"searchData",
						},
						new Object[]{
							schedule,
							searchData,
						});
				break;
		}
	}
}
