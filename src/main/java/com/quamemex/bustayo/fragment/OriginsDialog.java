/*
 * Dialog that lists every CityOrigin row for the user to pick one, with the layout's search field
 * hidden. After onCreateView has found the views, onActivityCreated loads the rows sorted by name,
 * logs each one and installs an OriginsAdapter. A tap posts an ItemSelectedEvent with the tapped
 * origin and the location type before dismissing.
 */
package com.quamemex.bustayo.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.orm.query.Select;
import com.quamemex.bustayo.R;
import com.quamemex.bustayo.adapter.OriginsAdapter;
import com.quamemex.bustayo.event.ItemSelectedEvent;
import com.quamemex.bustayo.model.CityOrigin;
import com.quamemex.bustayo.util.HelperFunctions;

import de.greenrobot.event.EventBus;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OriginsDialog extends DialogFragment {
	List<CityOrigin> locations;
	private OriginsAdapter adapter;
	private AQuery aq;
	private StickyListHeadersListView list_view;
	private String locationType;
	private EditText edt_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_location, null);
		list_view = (StickyListHeadersListView) v.findViewById(R.id.list_view);
		edt_search = (EditText) v.findViewById(R.id.edt_search);
		edt_search.setVisibility(View.GONE);
		aq = new AQuery(getActivity());
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires a "location" argument, which names the dialog and travels with the selection
		// event.
		locationType = getArguments().getString("location");
		getDialog().setTitle("Select " + locationType);

		// Sorted by name, not parent, so rows sharing a parent sit under one header only when
		// their names sort together.
		locations = Select.from(CityOrigin.class).orderBy("name").list();
		for (CityOrigin city : locations) {
			// Writes each origin's string form to the AndroidQuery debug log before the list is
			// shown.
			AQUtility.debug(new HelperFunctions().objectToString(city));
		}
		adapter = new OriginsAdapter(getActivity(), R.layout.location_row, locations,aq);
		list_view.setAdapter(adapter);
		list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Listeners receive the CityOrigin object itself along with the location
						// type.
						EventBus.getDefault().post(
								new ItemSelectedEvent(adapter.getItem(position),
										locationType));
						getDialog().dismiss();
					}
				});
	}
}
