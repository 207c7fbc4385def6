package com.quamemex.bustayo.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quamemex.bustayo.helper.DateHelper;

import java.util.Calendar;

/**
 * A date picker that opens on its "date" argument (yyyy-MM-dd), else on today. The chosen date goes
 * to the activity, which listens for it.
 */
public class DatePickerFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		if (getArguments() != null && getArguments().getString("date") != null) {
			c.setTime(new DateHelper().stringToDate(getArguments().getString("date"), "yyyy-MM-dd"));
		}
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
