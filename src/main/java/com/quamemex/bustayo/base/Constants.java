package com.quamemex.bustayo.base;

public interface Constants {
	/**
	 * Every endpoint below appends a path to this base, so it must end with a slash. The system
	 * property bustayo.url points it at another server.
	 */
	public static final String PRODUCTION_URL = System.getProperty("bustayo.url", "https://ticketing.example/");
	
	public static final String BUSTAYO_SMS_MASKING = "BUSTAYO";
	public static final String AUTHENTICATE = PRODUCTION_URL + "reservations/charge";
	public static final String REQUEST_NEW_PIN = PRODUCTION_URL + "reservations/request_new_pin";
	
	/**
	 * This ends with a query parameter name, so callers append the value directly after "=".
	 */
	public static final String GLOBELABS_OAUTH_CALLBACK_URL = PRODUCTION_URL + "globelabs_token/callback?code=";
	/**
	 * Callers append the mobile number directly after "mobtel=".
	 */
	public static final String GLOBELABS_OAUTH_URL = PRODUCTION_URL + "gl_middleware.php?mobtel=";
	public static final String TOKEN = PRODUCTION_URL+"tokens/";
	
	public static final String CITY_URL = PRODUCTION_URL+"locations/list";
	public static final String ORIGIN_URL = PRODUCTION_URL+"locations/origins";
	
	public static final String RESERVATION = PRODUCTION_URL + "reservations";
	public static final String SEARCH_BUS_URL = PRODUCTION_URL + "search/schedules";
	public static final String LOCATION_TYPE_DESTINATION = "Destination";
	public static final String LOCATION_TYPE_ORIGIN = "Origin";
	
	public static final double RESERVATION_FEE = 25;
}
