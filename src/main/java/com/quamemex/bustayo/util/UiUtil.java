package com.quamemex.bustayo.util;

import com.androidquery.AQuery;

/**
 * Fills the views of one row.
 */
public class UiUtil {
	private AQuery aq;

	public UiUtil(AQuery aq) {
		this.aq = aq;
	}

	public void showData(String text, int viewId) {
		aq.id(viewId).text(text);
	}
}
