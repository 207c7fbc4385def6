/*
 * Holds one trip search: origin as CityOrigin, destination as City, travel date and seat count;
 * the empty constructor leaves all fields null or zero.
 */
package com.quamemex.bustayo.model;

import java.util.Date;

public class SearchData {

    public CityOrigin origin;
    public City destination;
    public Date date;
    public int seats;

    public SearchData(){}
    public SearchData(CityOrigin origin, City destination, Date date, int seats){
        this.origin = origin;
        this.destination = destination;
        this.date = date;
        this.seats = seats;
    }
}
