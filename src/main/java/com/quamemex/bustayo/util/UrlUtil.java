/*
 * Builds a URL query string from a map, with each key and value encoded as UTF-8 form text in the
 * map's iteration order.
 */
package com.quamemex.bustayo.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtil {

	/**
	 * The URL-encoded query string of params, "?" first.
	 */
	public String urlSafe(Map<String, Object> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// The first pair gets "?" and the rest get "&". An empty map gives "". For
				// example, {origin: "Cubao, Manila"} gives "?origin=Cubao%2C+Manila".
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return query.toString();
	}
}
