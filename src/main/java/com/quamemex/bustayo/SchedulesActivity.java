/*
 * Shows the bus schedules for a search that arrives as a serialized SearchData string extra.
 * onCreate runs init to build the views and adapter, titles the header with the origin and
 * destination names, then calls getSchedules. getSchedules shows a progress dialog and sends an
 * asynchronous AQuery request. Its result arrives in getSchedulesCb, which parses the "schedules"
 * array with Gson, replaces the adapter contents, toggles the empty view and closes the dialog.
 * The schedules list is shared between init, which hands the empty list to the adapter, and the
 * callback, which replaces it.
 */
package com.quamemex.bustayo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.quamemex.bustayo.adapter.ScheduleAdapter;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.model.Schedule;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.util.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesActivity extends BaseActivity
{
	private Bundle extras;	
	private Gson gson;
	private ListView list_view;
	private ScheduleAdapter adapter;
	private ProgressDialog mProgress;
	private List<Schedule> schedules;
	
	private HelperFunctions hFunction;
	private DateHelper dateHelper;
	private UrlUtil urlUtil;	
	
	private SearchData searchData;
	
	public String id;
	public String terminal;
	public String origin;
	public String destination;
	public String company_id;
	public String company_name;
	public Date date;
	public int seats;
	
	/**
	 * Gson fills this field from the JSON key full_amount rather than from a key named price.
	 */
	@SerializedName("full_amount")
	public double price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedules);
		// init must run before setUpHeader and getSchedules, because both read searchData, which
		// init deserializes.
		init();
		setUpHeader("<font color='#EA5A25'>" + searchData.origin.name +" to " + searchData.destination.name  + "</font>", 
				getResources().getDrawable(R.drawable.img_logo), true, true, false, null);
		getSchedules();
	}
	
	private void init()
	{
		extras = getIntent().getExtras();
		hFunction = new HelperFunctions();
		dateHelper = new DateHelper();
		iUtil = new IntentUtil(this);
		urlUtil = new UrlUtil();
		aq = new AQuery(this);
		list_view = aq.id(R.id.list_view).getListView();
		schedules = new ArrayList<Schedule>();
		mProgress = new ProgressDialog(this);
		// Cancelable lets the user close the dialog with back while the request is still running;
		// the callback dismisses it again either way.
		mProgress.setCancelable(true);
		// The header, the request parameters and the adapter all read this deserialized search.
		searchData = (SearchData) hFunction.stringToObject(extras.getString("searchData"), SearchData.class);
		adapter = new ScheduleAdapter(this, R.layout.schedule_row, schedules, aq, searchData);
		list_view.setAdapter(adapter);
	}
	
	public void getSchedules()
	{
		mProgress.setMessage("Please wait...");
		mProgress.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// The server is sent the display_name_all form of each place, not the shorter name used in
		// the header.
		params.put("origin", searchData.origin.display_name_all);
		params.put("destination", searchData.destination.display_name_all);
		// The date goes as a four-digit year, then a two-digit month and day, joined by hyphens.
		params.put("date", dateHelper.formatDate(searchData.date, "yyyy-MM-dd"));		
		// AQuery calls getSchedulesCb on this activity by its name, so that method must stay
		// public and keep the (String, JSONObject, AjaxStatus) signature.
		aq.ajax(Constants.SEARCH_BUS_URL+urlUtil.urlSafe(params),
				JSONObject.class, this, "getSchedulesCb");
	}
	
	/**
	 * json is null when the request or the JSON parse fails, and the status message is then shown
	 * as an error.
	 */
	public void getSchedulesCb(String url, JSONObject json, AjaxStatus status)
	{
		AQUtility.debug(json);
		if(json != null)
		{
			gson = new GsonBuilder().create();
			try
			{
				// If "schedules" is missing, the JSONException leaves schedules unchanged, so the
				// adapter is refilled with the previous results. Arrays.asList gives a fixed-size
				// list, which is only read afterwards.
				schedules = Arrays.asList(gson.fromJson(json.getString("schedules"), Schedule[].class));
			}
			catch (JSONException e)
			{}
			// Clearing before adding replaces the rows rather than appending to them.
			adapter.clear();
			adapter.addAll(schedules);
			adapter.notifyDataSetChanged();
		}
		else
		{
			errorMsg(status.getMessage());
		}
		// After a failed request, schedules keeps its last contents, so the empty view reflects the
		// last successful load. On the first load that list is empty.
		if(schedules.size() == 0)
		{
			aq.id(R.id.empty).visible();
		}
		else
		{
			aq.id(R.id.empty).gone();
		}
		// The dialog is dismissed on both the success and the error path.
		mProgress.dismiss();	
	}
}
