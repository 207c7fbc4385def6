package com.quamemex.bustayo.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import com.quamemex.bustayo.helper.DateHelper;

import java.util.Calendar;

/**
 * A date picker that opens on its "date" argument (yyyy-MM-dd), else on today. Callers override
 * onDateSet.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private DatePickerDialog.OnDateSetListener listener = this;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		if (getArguments() != null && getArguments().getString("date") != null) {
			c.setTime(new DateHelper().stringToDate(getArguments().getString("date"), "yyyy-MM-dd"));
		}
		return new DatePickerDialog(getActivity(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * A fragment transaction refuses anonymous subclasses such as the one MainActivity shows, so a
	 * plain DatePickerFragment is shown instead and hands the chosen date on to this one.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		if (getClass() == DatePickerFragment.class) {
			super.show(manager, tag);
		} else {
			DatePickerFragment shown = new DatePickerFragment();
			shown.setArguments(getArguments());
			shown.listener = this;
			shown.show(manager, tag);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
	}
}
