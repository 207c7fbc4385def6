/*
 * Shows a list of City rows under sticky section headers, one header per distinct parent value.
 * getView fills each row with the city name, getHeaderView fills and recycles the header view, and
 * getHeaderId maps each row's parent to a number so rows with the same parent share a header. The
 * parents list and idxId counter are state shared across getHeaderId calls, so ids depend on the
 * order in which positions are first requested and last for the life of the adapter.
 */
package com.quamemex.bustayo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quamemex.bustayo.R;
import com.quamemex.bustayo.model.City;
import com.quamemex.bustayo.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LocationsAdapter extends ArrayAdapter<City> implements StickyListHeadersAdapter {
	/**
	 * The same list handed to the ArrayAdapter superclass; getCount, getItem and all the view
	 * methods read from it by position.
	 */
	private List<City> locations;
    private int view;
    private Activity activity;
    private AQuery aq;
    private UiUtil uiUtil;
    private LayoutInflater inflater;
    
    /**
     * Distinct non-empty parent names, kept in the order getHeaderId first meets them; never
     * cleared, so it only grows across calls.
     */
    private List<String> parents;
    /**
     * Next header id to hand out, always one more than parents.size().
     */
    private int idxId = 1;
	
    public LocationsAdapter(Activity act, int v, List<City> mLocations, AQuery mAQ) {
    	super(act, v,mLocations);
        view = v;
        activity = act;
        aq = mAQ;
        locations = mLocations;
        inflater = act.getLayoutInflater();
        uiUtil = new UiUtil(aq);  
        parents = new ArrayList<String>();
    }

    public int getCount() {
    	return locations.size();
    }
 
    public City getItem(int pos) {
        return locations.get(pos);
    }
 
    public long getItemId(int pos) {
        return pos;
    }
 
    public View getView(int _position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // A new row is inflated only when no recycled view is offered; a recycled one is simply
        // refilled below.
        if (v == null) 
        	v = activity.getLayoutInflater().inflate(view, null);
     
        City city = locations.get(_position);
        final AQuery row = aq.recycle(v);
        uiUtil = new UiUtil(row);
        uiUtil.showData(city.name, R.id.row_title);
        return v;
    }  

	class HeaderViewHolder {
		TextView textView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		// The first use inflates the header layout and stores a holder with its TextView as the
		// view's tag, so recycled headers skip findViewById.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.stickylistheader_header_row, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.txt_view_item);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		City item = locations.get(position);
		// Concatenating with an empty string turns a null parent into the text "null", which is
		// why the check below tests for that as well as for the empty string.
		String title = item.parent + "";
		holder.textView.setText(title);
		
		// Rows without a parent get a collapsed header, so they appear without a section title.
		if(title.equals("") || title.equals("null"))
			holder.textView.setVisibility(View.GONE);
		else
			holder.textView.setVisibility(View.VISIBLE);
		return convertView;
	}

	// Header ids are assigned in the order parents are first seen, from 1; 0 is for no parent
	@Override
	public long getHeaderId(int position) {
		City city = locations.get(position);
	   
		int headerId = 0;
        String parentName = city.parent;
        
        // Null and empty parents all share id 0 and never enter the parents list.
        if (parentName == null || parentName.length() == 0)
            headerId = 0;
        else
        {
            // Example: parents met in the order A, B, A get ids 1, 2, 1, because A is found at
            // index 0 on its second call.
            if (parents.contains(parentName))
            {
                int i = 0;
                int parentCount = parents.size();
                while (i<parentCount)
                {
                    if (parents.get(i).equals(parentName))
                    {
                        // The id handed out when that parent was added is its index in parents
                        // plus one, since idxId starts at 1 and grows on every add.
                        headerId = i + 1;
                        break;
                    }
                    i++;
                }
            }
            else
            {
                parents.add(parentName);
                headerId = idxId;
                idxId++;
            }
        }
        return headerId;
	}
}
