/*
 * Fills the local database with origin places and then destination places from the server before
 * the main screen opens. onCreate hides the action bar and calls getOrigins. Its callback upserts
 * each CityOrigin, or each of its locations, keyed by cityId, and only then calls getCities. The
 * getCities callback does the same for City and then starts MainActivity. The two requests
 * therefore run strictly one after the other. If either fails, its error is shown, but only a
 * failed city request closes the screen after splashTime.
 */
package com.quamemex.bustayo;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamemex.bustayo.base.BaseActivity;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.model.City;
import com.quamemex.bustayo.model.CityOrigin;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.util.RemoveUnnecessaryField;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class SplashscreenActivity extends BaseActivity
{
    
    // Delay in milliseconds before closing after a failed load
    protected int splashTime = 3000;
    /**
     * Both fields are set in init, which onCreate runs before the first request.
     */
    private AQuery aq;
    private IntentUtil iUtil;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        getSupportActionBar().hide();
        init();
        getOrigins();
    }
    
    public void getOrigins()
    {
    	// AQuery calls getOriginsCb by name, so that method must stay public with this exact
    	// signature.
    	aq.ajax(Constants.ORIGIN_URL, JSONArray.class, this, "getOriginsCb");
    }
    
    public void getOriginsCb(String url, JSONArray json, AjaxStatus status) 
    {
    	if(json != null)
        {
    		// The RemoveUnnecessaryField exclusion strategy decides which fields Gson skips while
    		// parsing.
    		Gson gson = new GsonBuilder().setExclusionStrategies(new RemoveUnnecessaryField()).create();
    		AQUtility.debug(json);
    		List<CityOrigin> cities = Arrays.asList(gson.fromJson(json.toString(), CityOrigin[].class));
    		for(CityOrigin city : cities)
    		{
    			// A place with no locations is stored itself. Otherwise only its locations are
    			// stored, each tagged with the place name as parent, and the place row itself is
    			// not saved.
    			if(city.locations.size() == 0)
    			{
    				// The where clause plus the limit "1" returns at most one existing row with
    				// the same cityId.
    				List<CityOrigin> foundCities = CityOrigin.find(CityOrigin.class, "city_id=?", new String[]{city.cityId}, "", "", "1");
			        // With no match a new row is inserted. With a match, updateCity gets that
			        // row's id, so a second launch updates the row instead of adding a copy.
			        if(foundCities.size() == 0)
			        {
			        	city.save();
			        }
			        else
			        {
			        	CityOrigin updateCity = foundCities.get(0);
			        	city.updateCity(updateCity.getId(), city).save();
			        }
    			}
    			else
    			{
    				Iterator<CityOrigin> iterator = city.locations.iterator();
    				while(iterator.hasNext())
        			{
    					CityOrigin location = iterator.next();
    					List<CityOrigin> foundCities = CityOrigin.find(CityOrigin.class, "city_id=?", new String[]{location.cityId}, "", "", "1");
    					location.parent = city.name;
				        if(foundCities.size() == 0)
				        {
				        	location.save();
				        }
				        else
				        {
				        	CityOrigin updateCity = foundCities.get(0);
				        	location.updateCity(updateCity.getId(), location).save();
				        }
        			}
    			}
    		}
    		// Cities are requested only after every origin has been stored, which keeps the two
    		// loads in order.
    		getCities();
        }
        else
        {
        	errorMsg(status.getMessage());
        }
    }
    
    public void getCities()
    {
    	aq.ajax(Constants.CITY_URL, JSONArray.class, this, "getCitiesCb");
    }
    
    public void getCitiesCb(String url, JSONArray json, AjaxStatus status) 
    {
    	if(json != null)
        {
    		Gson gson = new GsonBuilder().setExclusionStrategies(new RemoveUnnecessaryField()).create();
    		AQUtility.debug(json);
    		List<City> cities = Arrays.asList(gson.fromJson(json.toString(), City[].class));
    		for(City city : cities)
    		{
    			// Same rule as for origins: a city with locations contributes only its locations,
    			// each with parent set to the city name.
    			if(city.locations.size() == 0)
    			{
    				List<City> foundCities = City.find(City.class, "city_id=?", new String[]{city.cityId}, "", "", "1");
			        if(foundCities.size() == 0)
			        {
			        	city.save();
			        }
			        else
			        {
			        	City updateCity = foundCities.get(0);
			        	city.updateCity(updateCity.getId(), city).save();
			        }
    			}
    			else
    			{
    				Iterator<City> iterator = city.locations.iterator();
    				while(iterator.hasNext())
        			{
    					City location = iterator.next();
    					List<City> foundCities = City.find(City.class, "city_id=?", new String[]{location.cityId}, "", "", "1");
    					location.parent = city.name;
				        if(foundCities.size() == 0)
				        {
				        	location.save();
				        }
				        else
				        {
				        	City updateCity = foundCities.get(0);
				        	location.updateCity(updateCity.getId(), location).save();
				        }
        			}
    			}
    		}
    		// Reached only after both lists have been stored.
    		iUtil.startIntent(MainActivity.class, true);
        }
        else
        {
        	errorMsg(status.getMessage());
        	// Close the screen after splashTime
            Thread splashThread = new Thread()
            {
            	@Override
            	public void run()
            	{
            		try
            		{
            			synchronized (this)
            			{
            				// Wait given period of time
            				wait(splashTime);
                		}
                	}
            		catch (InterruptedException ex)
            		{}
                    finally
                    {
                   	    finish();
                    }
                }
            };
 
            splashThread.start();
        }
    }
    
    private void init()
    {
    	iUtil = new IntentUtil(this);
		aq = new AQuery(this);
    }
}
