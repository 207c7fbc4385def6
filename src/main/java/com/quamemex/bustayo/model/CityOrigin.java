/*
 * Same shape as City but a separate SugarRecord type, so origins persist in their own table; the
 * JSON "id" maps to cityId, apart from the database id.
 */
package com.quamemex.bustayo.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class CityOrigin extends SugarRecord<CityOrigin>{
    public String name;

    @SerializedName("id")
    public String cityId;
    public String parent;
    public List<CityOrigin> locations;

    public String display_name;
    public String display_name_all;

    public CityOrigin() {
        locations = new ArrayList<CityOrigin>();
    }

    /**
     * Unlike the no-argument constructor, this leaves locations null.
     */
    public CityOrigin(String name, String cityId, String parent) {
        this.name = name;
        this.cityId = cityId;
        this.parent = parent;
    }

    public CityOrigin updateCity(long id, CityOrigin city) {
        city.setId(id);
        return city;
    }
}
