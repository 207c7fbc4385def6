/*
 * Converts between text, Unix-second timestamps and Date objects with SimpleDateFormat in
 * Locale.US, and does small date arithmetic. formatDate(String) goes through
 * convertUnixDateToDate, and getCurrentDate goes through formatDate(Date); a null format in either
 * formatDate falls back to "MMMM dd, yyyy".
 */
package com.quamemex.bustayo.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    public Date stringToDate(String date, String format){
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
        // On a ParseException the stack trace is printed and null is returned, so callers must
        // check for null.
        Date today = null;
        try {
            today = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    public Date convertUnixDateToDate(String strDate) {
        // Seconds become milliseconds: "1500000000" gives 1500000000000 ms. Non-numeric input
        // throws NumberFormatException.
        long dateInMillis = Long.parseLong(strDate) * 1000;
        Date date = new Date(dateInMillis);
        return date;
    }

    // requires a date in unix format (seconds)
    public String formatDate(String strDate, String format) {
        // Null or empty input yields "" before any parsing is tried.
        if( TextUtils.isEmpty(strDate) ) {
            return "";
        }

        if(format == null) {
            format = "MMMM dd, yyyy";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(convertUnixDateToDate(strDate));
    }

    public String formatDate(Date date, String format) {

        if(format == null) {
            format = "MMMM dd, yyyy";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(date);
    }

    public String getCurrentDate(String format){
        Date date = new Date();
        return formatDate(date, format);
    }

    public Date addHour(Date date) {

        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTime(date); // sets calendar time/date
        cal.add(Calendar.HOUR_OF_DAY, 8); // adds eight hours
        return cal.getTime(); // returns new date object, eight hours in the future
    }

    public long dayDiff(Date _start, Date _end){
        // Integer division truncates toward zero: a start 36 hours after the end gives 1, and a
        // start before the end gives a negative count.
        long diffDays = (_start.getTime() - _end.getTime()) / (24 * 60 * 60 * 1000);
        return diffDays;
    }
}
