/*
 * Parses a JSON reply that holds a location object and fills the caller's list, in order, with
 * latitude, longitude, city, country, and city + street + street number joined. The method returns
 * true only when every required field is read. Any exception, including a null list, is logged and
 * gives false.
 */
package com.cydalia.util;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;

public class GoogleCellLocationParser 
{
	public static boolean readJSON(String strJson, List<String> DetailAddr)
	{
		boolean flag = false;
		
		if(strJson == null || "".equals(strJson))
			return flag;
		
        try
        {
        	JSONObject json = new JSONObject(strJson);
        	// The list is cleared only after the JSON parses. Malformed text leaves the old
        	// entries, while a later missing field leaves partial ones.
        	DetailAddr.clear();
        	
        	JSONObject locationObj = json.getJSONObject("location");
        	String LAT = locationObj.getString("latitude");
        	String LNG = locationObj.getString("longitude");
        	
        	DetailAddr.add(LAT);
        	DetailAddr.add(LNG);
        	
        	JSONObject addressObj = locationObj.getJSONObject("address");
        	String City = addressObj.getString("city");
        	
        	String Street = addressObj.getString("street");
        	
        	String StreetNo = "";
        	// street_number is optional and defaults to empty. Every other field read with
        	// getString throws JSONException when it is absent.
        	if(addressObj.has("street_number"))
        		StreetNo = addressObj.getString("street_number");
        	
        	String Country = addressObj.getString("country");
        	
        	DetailAddr.add(City);
        	DetailAddr.add(Country);
        	DetailAddr.add(City + Street + StreetNo);	    	        	
        	
        	flag = true;
        }
        catch(Exception e)
	    {
        	Log.e("GoogleCellLocationParser", " exception:" + e.toString());
	    }
		return flag;
	}
}
