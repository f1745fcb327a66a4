/*
 * Static helpers that send requests through WccHttpClient.doOuterRequest to Google location and
 * geocoding services and parse the replies with GoogleCellLocationParser or
 * GoogleMapAddressParser. Results land either in a caller-supplied list or Address, or in shared
 * fields of the HardWare singleton: mLocation, mLocationCity and the detail address. Every method
 * reports its outcome as a boolean.
 */
package com.cydalia.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationServer 
{
	private static String TAG = "LocationServer";
	/**
	 * 获取基站信息
	 */
	public static boolean getGoogleCellLocationInfo(Context context, String CellInfo)
	{
		boolean bRet = false;
		// A null CellInfo returns false without making any request.
		if(CellInfo == null)
			return bRet;

		final String URL = "http://www.google.com/loc/json" ;
		String jsStr = WccHttpClient.doOuterRequest(context, URL, "UTF-8", CellInfo, false);
		List<String> DetailAddr = new ArrayList<String>();
		// CellInfo is sent as the request body. The parser fills a list in which index 0 is the
		// latitude, 1 the longitude, 2 the city and 4 the detail address. A non-numeric latitude
		// or longitude throws a NumberFormatException, which this method does not catch.
		if (GoogleCellLocationParser.readJSON(jsStr, DetailAddr)) {
			Location cellLocation = new Location("CellLocation");
			cellLocation.setLatitude(Double.parseDouble(DetailAddr.get(0)));
			cellLocation.setLongitude(Double.parseDouble(DetailAddr.get(1)));
			// The fix is time-stamped with the moment the reply was parsed.
			cellLocation.setTime((new Date()).getTime());
			HardWare.getInstance(context).mLocation = cellLocation;
			HardWare.getInstance(context).mLocationCity = DetailAddr.get(2);
			HardWare.getInstance(context).setLocationDetailAddr(DetailAddr.get(4));
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 根据地址信息获取精确的经纬度
	 */
	public static boolean getGoogleMapLocationInfoByJSON(Context context, List<Address> addrs, String searchAddr) 
	{
		boolean bRet = false;
		// The search text is URL-encoded; the coordinate variants below append
		// "latitude,longitude" as given.
		final String URL ="http://ditu.google.cn/maps/geo?output=json&key=abcdef&q="+DataConverter.urlEncode(searchAddr);
		int i =0;
		String jsStr =null;
		try 
		{
			// Tries up to 5 requests and stops at the first reply the parser accepts. For example,
			// three failed parses and then a success make 4 requests and return true. Any
			// exception ends the loop and returns false.
			while(i<5)
			{
				jsStr =WccHttpClient.doOuterRequest(context, URL, "UTF-8", null, false);
				if(GoogleMapAddressParser.parserJSON(jsStr,addrs))
				{
					bRet = true;
					break;
				}
				i++;
			}
		} catch (Exception e) 
		{
			bRet=false;
		}
		return bRet;
	}
	

	/**
	 * 根据经纬度获取地址信息
	 */
	public static boolean getGoogleMapLocationInfoByJSON(Context context, List<Address> addrs, String Latitude,String Longitude) 
	{
		boolean bRet = false;
		if(Latitude==null||Longitude==null||addrs==null)
			return false;

		final String URL ="http://ditu.google.cn/maps/geo?output=json&key=abcdef&q="+Latitude+","+Longitude;
		int i =0;
		String jsStr =null;
		try 
		{
			while(i<5)
			{
				jsStr =WccHttpClient.doOuterRequest(context, URL, "UTF-8", null, false);
				if(GoogleMapAddressParser.parserJSON(jsStr,addrs))
				{
					bRet = true;
					break;
				}
				i++;
			}
		} catch (Exception e) 
		{
			bRet=false;
		}
		return bRet;

	}
	/**
	 * 根据经纬度获取地址信息
	 */
	public static boolean getGoogleMapLocationInfoByJSON(Context context, String Latitude,String Longitude) 
	{
		boolean bRet = false;
		if(Latitude==null||Longitude==null)
			return bRet;

		final String URL ="http://ditu.google.cn/maps/geo?output=json&key=abcdef&q="+Latitude+","+Longitude;
		String jsStr =null;
		try 
		{
			jsStr =WccHttpClient.doOuterRequest(context, URL, "UTF-8", null, false);
			List<String> DetailAddr = new ArrayList<String>();
			// In this reply format, index 2 holds the city and index 5 the detail address.
			if(GoogleMapAddressParser.readJSON(jsStr,DetailAddr))
			{
				HardWare.getInstance(context).mLocationCity  = DetailAddr.get(2);
				HardWare.getInstance(context).setLocationDetailAddr(DetailAddr.get(5));
			}
			// Reached whenever the request and parse complete without an exception, whatever
			// readJSON returned.
			bRet = true;
		} catch (Exception e) 
		{
			bRet=false;
		}
		return bRet;

	}
	
	public static boolean getGoogleMapLocationInfoByJSON(Context context, String Latitude,String Longitude, Address addr) 
	{
		boolean bRet = false;
		if(Latitude==null||Longitude==null || addr==null)
			return bRet;

		final String URL ="http://ditu.google.cn/maps/geo?output=json&key=abcdef&q="+Latitude+","+Longitude;
		String jsStr =null;
		try 
		{
			jsStr =WccHttpClient.doOuterRequest(context, URL, "UTF-8", null, false);
			List<String> DetailAddr = new ArrayList<String>();
			if(GoogleMapAddressParser.readJSON(jsStr,DetailAddr))
			{
				HardWare.getInstance(context).mLocationCity  = DetailAddr.get(2);					
				// Also copies the city into the caller's Address.
				addr.setLocality(DetailAddr.get(2));
				HardWare.getInstance(context).setLocationDetailAddr(DetailAddr.get(5));							
			}
			bRet = true;
		} catch (Exception e) 
		{
			bRet=false;
		}
		return bRet;

	}
	/**
	 * 根据经纬度获取地址信息
	 */
	public static boolean getGoogleMapLocationInfoByXML(Context context, String Latitude,String Longitude) 
	{
		boolean bRet = false;
		if(Latitude==null||Longitude==null)
			return bRet;

		final String URL ="http://ditu.google.cn/maps/geo?output=xml&key=abcdef&q="+Latitude+","+Longitude;
		String strXml =null;
		try 
		{
			strXml =WccHttpClient.doOuterRequest(context, URL, "UTF-8", null, false);
			List<String> DetailAddr = new ArrayList<String>();
			// The XML reply uses the same indexes as the JSON one: 2 for the city and 5 for the
			// detail address.
			if(GoogleMapAddressParser.readXML(strXml,DetailAddr))
			{
				HardWare.getInstance(context).mLocationCity  = DetailAddr.get(2);
				HardWare.getInstance(context).setLocationDetailAddr(DetailAddr.get(5));
			}
			bRet = true;
		} catch (Exception e) 
		{
			bRet=false;
		}
		return bRet;

	}
}
