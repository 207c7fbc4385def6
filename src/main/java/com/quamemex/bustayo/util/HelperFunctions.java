package com.quamemex.bustayo.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;

public class HelperFunctions {
	// SugarRecord's own fields are left out, so a place's JSON "id" stays its cityId.
	private Gson gson = new GsonBuilder().setExclusionStrategies(new RemoveUnnecessaryField()).create();

	public String objectToString(Object object) {
		return gson.toJson(object);
	}

	public Object stringToObject(String json, Class<?> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * st, nd, rd or th for a day of the month; 11 to 13 take th.
	 */
	public String getDayNumberSuffix(int day) {
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
			case 1: return "st";
			case 2: return "nd";
			case 3: return "rd";
			default: return "th";
		}
	}

	public String formatNumber(String pattern, double number) {
		return new DecimalFormat(pattern).format(number);
	}

	/**
	 * The fare as a schedule row shows it, e.g. "350" gives "PHP 350.00".
	 */
	public String formatPrice(String fare) {
		return "PHP " + formatNumber("###,##0.00", Double.parseDouble(fare));
	}
}
