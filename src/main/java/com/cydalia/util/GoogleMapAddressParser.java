/*
 * Extracts address parts from geocoding responses in XML or JSON form. readXML and readJSON fill a
 * caller's string list in a fixed order: country, admin area, locality, sub-locality,
 * thoroughfare, then a combined string. parserJSON appends Android Address objects to a caller's
 * list, one for each placemark that has coordinates and is not within a distance of 50 of one
 * already listed. Each entry point first requires a status code of "200" and reports the outcome
 * through its boolean result. Parse errors are caught inside rather than thrown. readXML reads
 * every field through getElementsByTagName, which looks only at the first matching element.
 */
package com.cydalia.util;

import android.location.Address;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/****************************************************
 *  function : Read the Address information from response of GoogleLocation API. 
 * 						
 * **************************************************
 */
public class GoogleMapAddressParser 
{
	/****************************************************
	 *  function : Read the Address information from response of GoogleLocation API. 
	 * @param strXml  the XML response
	 * @param DetailAddr  filled with:
	 *             [0] country name
	 *             [1] Administrative name 
	 *             [2] Locality name 
	 *             [3] Sub Locality name 
	 *             [4] Thoroughfare name 
	 *             [5] Sub Locality + Thoroughfare . 
	 * @return true if the status code is 200 and the address was read.
	 * **************************************************
	 */
	public static boolean readXML(String strXml, List<String> DetailAddr){
		boolean GetOK = false;
		
		// Null or empty input skips parsing entirely and returns false, leaving DetailAddr
		// untouched.
		if((strXml != null) && !("".equals(strXml))){   
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			
			try { 
				builder = factory.newDocumentBuilder(); 
				// external entities resolve to empty content
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				// The string is handed to the parser as bytes in the platform default charset.
				Document doc = builder.parse(new ByteArrayInputStream(strXml.getBytes())); 
		   
				// Only the first code element counts. A missing tag yields an empty string, which
				// fails the check below, so false is returned and the list keeps its old contents.
				String Statuscode = getElementsByTagName(doc, "code");

				if ( "200" == Statuscode || "200".equals(Statuscode)) {
					// The list is cleared only once the status is accepted, so on any other status
					// the caller's previous entries survive.
					DetailAddr.clear();				
					// Missing tags are turned into empty strings so all six slots are always
					// filled and every index keeps its meaning.
					String CountryName = getElementsByTagName(doc, "CountryName");
					if(CountryName == null)
						CountryName = "";   
	
					String AdministrativeAreaName = getElementsByTagName(doc, "AdministrativeAreaName");
					if(AdministrativeAreaName == null)
						AdministrativeAreaName = "";  
	
					String LocalityName = getElementsByTagName(doc, "LocalityName");
					if(LocalityName == null)
						LocalityName = "";             
	
					String DependentLocalityName = getElementsByTagName(doc, "DependentLocalityName");
					if(DependentLocalityName == null)
						DependentLocalityName = ""; 
	
					String ThoroughfareName = getElementsByTagName(doc, "ThoroughfareName");
					if(ThoroughfareName == null)
						ThoroughfareName = "";
					
					DetailAddr.add(CountryName);
					DetailAddr.add(AdministrativeAreaName);
					DetailAddr.add(LocalityName);
					DetailAddr.add(DependentLocalityName);
					DetailAddr.add(ThoroughfareName);
					// Index 5 joins sub-locality and thoroughfare with no separator: "A" and "B"
					// give "AB", and if one is missing the entry is just the other name.
					DetailAddr.add(DependentLocalityName + ThoroughfareName);
					
					GetOK = true;
				}

			} 
			catch (Exception e) { 
		 		// Any error while building or parsing the document ends here, so malformed XML
		 		// gives false rather than an exception.
		 		GetOK = false;
			} 
		}

		return GetOK;
	}  
 
	/**
	 * Returns the value of the first child of the first element named TagName, or an empty string
	 * when the tag is absent, has no children, or any lookup throws. It returns null when that
	 * first child is itself an element, as DOM gives elements no node value, which is why readXML
	 * still checks for null.
	 */
	static String getElementsByTagName(Document doc, String TagName) {  
		String value = ""; 
		try {
			value = doc.getElementsByTagName(TagName).item(0).getFirstChild().getNodeValue(); 
		}
		catch (Exception e){
			
		}
		    
		return value;
	}; 
	
	
	/**
	 * Appends to DetailAddrs without clearing it, so earlier entries stay and also take part in
	 * the duplicate check below. It returns true after a "200" status even when there is no
	 * Placemark key and nothing is added. A null list returns false without parsing, and any JSON
	 * error, such as a missing Status object, also returns false.
	 */
	public static boolean parserJSON( String strJson, List<Address> DetailAddrs )
	{
		boolean GetOK = false;
		
		if( (strJson != null) && ( !"".equals(strJson) ) && (DetailAddrs != null) )
		{
			try 
			{
				JSONObject jBackData = new JSONObject(strJson);
				
				JSONObject jStatus = jBackData.getJSONObject("Status");
				String code = jStatus.getString("code");
				// The code is compared as text; any value other than "200" logs and returns before
				// any address is added.
				if( !"200".equals(code) )
				{
					Log.e("GoogleAddressJSONParser","status code= " + jStatus.getInt("code"));
					return false;
				}
				
				if( jBackData.has("Placemark") )
				{
					JSONArray jPlacemarks = jBackData.getJSONArray("Placemark");
					int i,num = jPlacemarks.length();
				
					for(i=0; i<num; i++)
					{
						JSONObject jPlacemark = jPlacemarks.getJSONObject( i );
						
						Address DetailAddr = new Address(Locale.CHINESE);
						
						if( jPlacemark.has("address") )
						{
							String FulladdrString = jPlacemark.getString("address");
							// Everything from the first occurrence of this fixed marker onward is
							// cut from the premises text; without the marker the full address is
							// kept.
							int position = FulladdrString.indexOf("\u90ae\u653f\u7f16\u7801");
							if( position == -1 )
								DetailAddr.setPremises(FulladdrString);
							else
								DetailAddr.setPremises(FulladdrString.substring(0, position));
						}						
						
						if( jPlacemark.has("Point") )
						{
							JSONObject jPoint = jPlacemark.getJSONObject("Point");
							if( jPoint.has("coordinates") )
							{
								JSONArray jCoordinates = jPoint.getJSONArray("coordinates");
								
								int size = jCoordinates.length();
								// Placemarks with fewer than two coordinates are never added.
								// Element 0 is read as longitude and element 1 as latitude.
								if( size >= 2)
								{
									DetailAddr.setLongitude(jCoordinates.getDouble(0));
									DetailAddr.setLatitude(jCoordinates.getDouble(1) );
									
									// A new placemark is skipped when DataConverter.GetDistance to
									// any address already in the list is 50 or less, so near
									// duplicates collapse onto the first one seen.
									int addrnum = DetailAddrs.size();
									boolean nosame = true;
									for(int ni=0; ni<addrnum; ni++)
									{
										if(DataConverter.GetDistance( DetailAddrs.get(ni).getLatitude(), DetailAddrs.get(ni).getLongitude(),
												DetailAddr.getLatitude(),  DetailAddr.getLongitude()) <= 50)
										{
											nosame = false;
											break;
										}
									}
									
									if(nosame)
										DetailAddrs.add( DetailAddr );
								}
							}														
						}
						
						// The Address was added to the list above by reference, so the fields set
						// below still appear in the stored entry. A skipped placemark is filled
						// here too, but it is then dropped.
						if( jPlacemark.has("AddressDetails") )
						{
							JSONObject jAddressDetails = jPlacemark.getJSONObject("AddressDetails");
							if( jAddressDetails.has("Country") )
							{
								JSONObject jCountry = jAddressDetails.getJSONObject("Country");
								if( jCountry.has("CountryName") )
								{
									String CountryName = jCountry.getString("CountryName");
									DetailAddr.setCountryName(CountryName);
								}
								if( jCountry.has("AdministrativeArea") )
								{
									JSONObject jAdministrativeArea = jCountry.getJSONObject("AdministrativeArea");
									if( jAdministrativeArea.has("AdministrativeAreaName") )
									{
										String AdministrativeAreaName = jAdministrativeArea.getString("AdministrativeAreaName");
										DetailAddr.setAdminArea(AdministrativeAreaName);
									
										// Locality is read only when AdministrativeAreaName
										// exists, because this check sits inside that branch.
										if( jAdministrativeArea.has("Locality") )
										{
											JSONObject jLocality = jAdministrativeArea.getJSONObject("Locality");
											if( jLocality.has("LocalityName") )
											{
												String LocalityName = jLocality.getString("LocalityName");
												DetailAddr.setLocality(LocalityName);
											}
											
											JSONObject jDependentLocality = null;
											JSONObject jThoroughfare = null;
											if( jLocality.has("DependentLocality") )
											{
												jDependentLocality = jLocality.getJSONObject("DependentLocality");
												if( jDependentLocality.has("DependentLocalityName") )
												{
													String DependentLocalityName = jDependentLocality.getString("DependentLocalityName");
													DetailAddr.setSubLocality(DependentLocalityName);
												}
											}
											
											// A Thoroughfare directly under Locality takes
											// precedence; otherwise one nested in
											// DependentLocality is used.
											if( jLocality.has("Thoroughfare") )
											{
												jThoroughfare = jLocality.getJSONObject("Thoroughfare");
											}
											else
											{
												if( (jDependentLocality != null) && (jDependentLocality.has("Thoroughfare")) )
												{
													jThoroughfare = jDependentLocality.getJSONObject("Thoroughfare");
												}
											}
											
											if( (jThoroughfare != null) && jThoroughfare.has("ThoroughfareName") )
											{
												String ThoroughfareName = jThoroughfare.getString("ThoroughfareName");
												DetailAddr.setThoroughfare(ThoroughfareName);
											}
										}
									}
								}
							}
						}
					}		
				}
				
				GetOK = true;
			} 
			catch (Exception e)
			{
				// Addresses appended before a failing placemark stay in the list even though false
				// is returned.
				Log.e("GoogleAddressJSONParser"," exception:" + e.toString());
			}
		}
		
		return GetOK;
	}
	
	/**
	 * Reads only the first placemark and requires Country, AdministrativeArea and Locality with
	 * their names. If any of them is missing, getJSONObject or getString throws and false is
	 * returned, but DetailAddr may already be cleared and partly filled.
	 */
	public static boolean readJSON(String strJson, List<String> DetailAddr) 
	{
		boolean GetOK = false;
		
		if( (strJson != null) && ( !"".equals(strJson) ) )
		{
			try 
			{
				JSONObject jBackData = new JSONObject(strJson);
				
				JSONObject jStatus = jBackData.getJSONObject("Status");
				String code = jStatus.getString("code");
				if( !"200".equals(code) )
				{
					Log.e("GoogleAddressJSONParser","status code= " + jStatus.getInt("code"));
					return false;
				}
				
				DetailAddr.clear();
				
				JSONArray jPlacemarks = jBackData.getJSONArray("Placemark");
				JSONObject jPlacemark = jPlacemarks.getJSONObject( 0 );
				JSONObject jAddressDetails = jPlacemark.getJSONObject("AddressDetails");
				JSONObject jCountry = jAddressDetails.getJSONObject("Country");
				
				JSONObject jLocality = null;
				JSONObject jDependentLocality = null;
				JSONObject jThoroughfare = null;
				
				String CountryName = jCountry.getString("CountryName");
				DetailAddr.add(CountryName);
	
				JSONObject jAdministrativeArea = jCountry.getJSONObject("AdministrativeArea");			
				String AdministrativeAreaName = jAdministrativeArea.getString("AdministrativeAreaName");
				DetailAddr.add(AdministrativeAreaName);
					
				jLocality = jAdministrativeArea.getJSONObject("Locality");			
				String LocalityName = jLocality.getString("LocalityName");
				DetailAddr.add(LocalityName);
				
				String DependentLocalityName = "";
				String ThoroughfareName = "";
				if( jLocality.has("DependentLocality") )
				{
					jDependentLocality = jLocality.getJSONObject("DependentLocality");
					// A DependentLocality without a DependentLocalityName throws here, so the
					// whole call fails.
					DependentLocalityName = jDependentLocality.getString("DependentLocalityName");
					DetailAddr.add(DependentLocalityName);
				}
				else
					DetailAddr.add("");
				
				if( jLocality.has("Thoroughfare") )
				{
					jThoroughfare = jLocality.getJSONObject("Thoroughfare");
				}
				else
				{
					if( (jDependentLocality != null) && (jDependentLocality.has("Thoroughfare")) )
					{
						jThoroughfare = jDependentLocality.getJSONObject("Thoroughfare");
					}
				}
				// No placeholder is added when no thoroughfare name is found, so the list then has
				// five entries and the combined string moves to index 4.
				if( (jThoroughfare != null) && jThoroughfare.has("ThoroughfareName") )
				{
					ThoroughfareName = jThoroughfare.getString("ThoroughfareName");
					DetailAddr.add(ThoroughfareName);
				}
				
				// The last entry joins locality, sub-locality and thoroughfare without separators:
				// "L", "" and "T" give "LT".
				DetailAddr.add(LocalityName + DependentLocalityName + ThoroughfareName);
				
				GetOK = true;
				
			} 
			catch (Exception e)
			{
				Log.e("GoogleAddressJSONParser"," exception:" + e.toString());
			}
		}
		
		return GetOK;
	}
}
