/*
 * Lists CityOrigin rows under sticky headers keyed by each row's parent value. getView shows the
 * name, getHeaderView shows the parent text, and getHeaderId turns parents into numeric ids
 * through the shared parents list and idxId counter. Ids are handed out in the order positions are
 * first asked for and kept for the adapter's lifetime.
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
import com.quamemex.bustayo.model.CityOrigin;
import com.quamemex.bustayo.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OriginsAdapter extends ArrayAdapter<CityOrigin> implements StickyListHeadersAdapter {
	private List<CityOrigin> locations;
    private int view;
    private Activity activity;
    private AQuery aq;
    private UiUtil uiUtil;
    private LayoutInflater inflater;
    
    /**
     * Distinct non-empty parent names in first-seen order; a name at index i has header id i + 1
     * because idxId rises by one with every add.
     */
    private List<String> parents;
    /**
     * Next id to assign, always parents.size() + 1.
     */
    private int idxId = 1;
	
    public OriginsAdapter(Activity act, int v, List<CityOrigin> mLocations, AQuery mAQ) {
    	super(act,v, mLocations);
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
 
    public CityOrigin getItem(int pos) {
        return locations.get(pos);
    }
 
    public long getItemId(int pos) {
        return pos;
    }
 
    public View getView(int _position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // With no recycled row available, one is inflated from the layout id passed to the
        // constructor.
        if (v == null) 
        	v = activity.getLayoutInflater().inflate(view, null);
     
        CityOrigin city = locations.get(_position);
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
		// The first use inflates the header layout and caches its TextView in a holder set as the
		// view's tag; recycled headers read that holder back.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.stickylistheader_header_row, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.txt_view_item);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		CityOrigin item = locations.get(position);
		// A null parent becomes the text "null" through the concatenation; unlike the city list,
		// no header is hidden here.
		String title = item.parent + "";
		holder.textView.setText(title);
		return convertView;
	}

	// Header ids are assigned in the order parents are first seen, from 1; 0 is for no parent
	@Override
	public long getHeaderId(int position) {
		CityOrigin city = locations.get(position);
	   
		int headerId = 0;
        String parentName = city.parent;
        
        // An empty parent maps to id 0 and is not stored; city.parent must be non-null here, since
        // length() is called on it directly.
        if (parentName.length() == 0)
            headerId = 0;
        else
        {
            // Example: parents X, Y, X requested in that order give ids 1, 2, 1.
            if (parents.contains(parentName))
            {
                int i = 0;
                int parentCount = parents.size();
                while (i<parentCount)
                {
                    if (parents.get(i).equals(parentName))
                    {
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
