/*
 * Sugar ORM record that Gson also fills from JSON; the JSON "id" lands in cityId, apart from the
 * record's own database id.
 */
package com.quamemex.bustayo.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class City extends SugarRecord<City>{
    public String name;

    @SerializedName("id")
    public String cityId;
    public String parent;
    public List<City> locations;

    public String display_name;
    public String display_name_all;

    /**
     * Only this constructor creates the locations list; the three-argument one leaves it null.
     */
    public City() {
        locations = new ArrayList<City>();
    }

    public City(String name, String cityId, String parent) {
        this.name = name;
        this.cityId = cityId;
        this.parent = parent;
    }

    /**
     * Sets the database id on the given city, not on this one, and returns that same object.
     */
    public City updateCity(long id, City city) {
        city.setId(id);
        return city;
    }
}
