/*
 * One bus trip as read from JSON, with Gson mapping seat_available to seatsAvailable.
 */
package com.quamemex.bustayo.model;

import com.google.gson.annotations.SerializedName;

public class Schedule{
    public String id;
    public String operator;
    public String origin;
    public String destination;
    public String time;
    public String route_id;
    public String address;
    public String fare;
    @SerializedName("seat_available")
    public int seatsAvailable;
    public Terminal terminal;

    /**
     * An empty Terminal is created up front so terminal is not null before data fills it.
     */
    public Schedule(){
        this.terminal = new Terminal();
    }


    /**
     * Inner class, so each Terminal needs an enclosing Schedule.
     */
    public class Terminal{
        public String id;
        public String name;
        public String address;
        public String contact_no;
    }
}
