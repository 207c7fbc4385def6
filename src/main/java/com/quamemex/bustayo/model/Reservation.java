/*
 * Bundles a booking: mobile number, chosen schedule, seat count and the search that led to it; the
 * constructor never sets id, so it stays null until assigned.
 */
package com.quamemex.bustayo.model;

public class Reservation {
    public String id;
    public String mobTel;
    public Schedule schedule;
    public int seats;
    public SearchData searchData;

    public Reservation(String mobTel, Schedule schedule, int seats, SearchData searchData){
        this.mobTel = mobTel;
        this.schedule = schedule;
        this.seats = seats;
        this.searchData = searchData;
    }
}
