/*
 * Renders each Schedule as a row with time, operator, address, formatted fare and seat count, and
 * makes the whole row open TripDetailsActivity for that schedule. The search data given to the
 * constructor is passed along unchanged with every tap, so the details screen receives both the
 * chosen schedule and the search that produced it.
 */
package com.quamemex.bustayo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.quamemex.bustayo.R;
import com.quamemex.bustayo.TripDetailsActivity;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.model.Schedule;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.util.UiUtil;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<Schedule> {
    private List<Schedule> schedules;
    private int view;
    private Activity activity;
    private AQuery aq;
    private UiUtil uiUtil;
    private SearchData searchData;
    private HelperFunctions hFunction;
    private DateHelper dateHelper;
    private IntentUtil iUtil;
    
    public ScheduleAdapter(Activity act, int v, List<Schedule> mSchedules, 
    		AQuery mAQ, SearchData searchData) {
    	super(act, v,mSchedules);
        view = v;
        this.activity = act;
        this.schedules = mSchedules;
        this.searchData  = searchData;
        this.aq = mAQ;
        hFunction = new HelperFunctions();
        dateHelper = new DateHelper();
        iUtil = new IntentUtil(act);
    }
 
    public View getView(int _position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // Rows are inflated only when the list offers no recycled view.
        if (v == null) 
        	v = activity.getLayoutInflater().inflate(view, null);
     
        final Schedule sched = schedules.get(_position);
        final AQuery row = aq.recycle(v);
        // The plural is used only above one seat: 3 gives "3 seats", 1 gives "1 seat".
        String seatStr = sched.seatsAvailable > 1 ? "seats" : "seat";
        uiUtil = new UiUtil(row);
        uiUtil.showData(sched.time, R.id.txt_view_time);
        uiUtil.showData(sched.operator, R.id.txt_view_operator_name);
        uiUtil.showData(sched.address, R.id.txt_view_operator_address);
        uiUtil.showData(hFunction.formatPrice(sched.fare), R.id.txt_view_price);
        uiUtil.showData(String.valueOf(sched.seatsAvailable) + " "+seatStr, R.id.txt_view_seats_available);
        // A new listener is set on every bind, so a recycled row opens the schedule now at this
        // position rather than the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are given as two parallel arrays, with key i paired with value i.
				iUtil.startIntent(TripDetailsActivity.class, 
					new String[]{"schedule","searchData"}, 
					new Object[]{sched,searchData});
			}
		});
        return v;
    }  
}
