/*
 * Dialog that lets the user pick a City from a sticky-header list read through Sugar ORM and
 * narrow it by typing. onCreateView must run first to find the list and search field. Then
 * onActivityCreated loads all cities, installs the adapter and click handler, and starts the
 * search watcher. A tap posts an ItemSelectedEvent with the chosen city and the location type from
 * the arguments, then closes the dialog.
 */
package com.quamemex.bustayo.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.orm.query.Select;
import com.quamemex.bustayo.R;
import com.quamemex.bustayo.adapter.LocationsAdapter;
import com.quamemex.bustayo.event.ItemSelectedEvent;
import com.quamemex.bustayo.model.City;

import de.greenrobot.event.EventBus;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LocationsDialog extends DialogFragment{
	List<City> locations;
	private LocationsAdapter adapter;
	private AQuery aq;
	private StickyListHeadersListView list_view;
	private String locationType;
	private EditText edt_search;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		
		View v =  inflater.inflate(R.layout.fragment_location, null);
		list_view = (StickyListHeadersListView)v.findViewById(R.id.list_view);
		edt_search = (EditText) v.findViewById(R.id.edt_search);
		aq = new AQuery(getActivity());
		return v;
	}
	
	private void search(){
		 edt_search.addTextChangedListener(new TextWatcher() {
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count)
		        {	
		        	String text = edt_search.getText().toString();
		        	// Each keystroke re-runs the query. "%" + text matches names or parents ending
		        	// in the text, and text + "%" matches those starting with it, so "ab" matches
		        	// "abc" and "cab" but not "cabd".
		        	locations = Select.from(City.class)
                    .where("lower(name) like ? OR lower(name) like ? " +
                    		"OR lower(parent) like ? OR lower(parent) like ?",
                    		new String[]{"%" + text, text + "%", "%" + text, text + "%"})
                    .orderBy("parent").list();
		        	
		        	 // A fresh adapter also starts a fresh parents list, so header ids are rebuilt
		        	 // for the filtered results.
		        	 adapter = new LocationsAdapter(getActivity(), R.layout.location_row, locations, aq);
		        	 list_view.setAdapter(adapter);
		        }
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
		    });
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires a "location" string argument, which is used both in the title and in the posted
        // event.
        locationType = getArguments().getString("location");
        getDialog().setTitle("Select "+locationType);
        
        // Sorting by parent puts rows with the same parent next to each other, so each sticky
        // header covers one unbroken run.
        locations = Select.from(City.class).orderBy("parent").list();
        adapter = new LocationsAdapter(getActivity(), R.layout.location_row, locations,aq);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// This reads from the adapter field, which search replaces, so the item comes from
				// the list currently shown.
				EventBus.getDefault().post(new ItemSelectedEvent(adapter.getItem(position),locationType));
				getDialog().dismiss();
			}
        });
        
        search();
    }
}
