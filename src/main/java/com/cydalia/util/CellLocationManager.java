/*
 * Builds a JSON description of the current serving cell tower from the telephony adapter. The
 * constructor gets an ITelephoneManager from TelephoneManagerFactor and parses the country and
 * network codes from the operator string. cellTowers then reads the cell location for the phone
 * type and packs the ids and signal_strength into a one-element JSONArray. CellInfoListener turns
 * signal readings into signal_strength; until it runs, the initial -87 is used. Lac, Cid,
 * RadioType, mcc and mnc are static, so every instance shares them and each call overwrites them.
 */
package com.cydalia.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import org.json.JSONArray;
import org.json.JSONObject;

public class CellLocationManager 
{
	public static String TAG = "CellLocationManager";
	private ITelephoneManager tm; 
	
	private static int Lac = -1;//位置区域码  
    private static int Cid = -1;//基站编号  
	public static String RadioType="gsm";
	static int mcc = 460;
    static int mnc = 0;
    
    int signal_strength = -87;
    
	public CellLocationManager(Context context) 
	{  
		TelephoneManagerFactor factory = TelephoneManagerFactor.getInstance(context);
		tm = factory.create(); 
		
		try 
		{  
            // The first three characters of the operator string are parsed as the country code and
            // the rest as the network code, so "46000" gives mcc 460 and mnc 0. A short or
            // non-numeric string throws, and the catch keeps whichever static values were not yet
            // replaced.
            mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));  
            mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, tm.getNetworkOperator().length()));  
        } 
		catch (Exception e) 
        {  
        } 
	}  
	
    class CellInfoListener extends PhoneStateListener 
    {  
        @Override  
        public void  onSignalStrengthChanged(int asu) 
        {  
        	// Converts ASU to dBm: asu 13 gives -113 + 26 = -87.
        	signal_strength = -113 + 2*asu;  
        }  
    }  
    
    /**
     * Returns null when the location is missing, when the phone type is neither GSM nor CDMA, when
     * a CDMA network or system id is zero, or when JSON building fails. The GSM entry holds only
     * cell id, area code and strength. The CDMA entry also carries mcc, age 0, and the system id
     * sent as the network code.
     */
    public JSONArray cellTowers()
    {   
        int type;
        JSONArray cell_towers = null;
        
        type = tm.getPhoneType();  
        
        if ( type == TelephonyManager.PHONE_TYPE_GSM ) 
        {  
            GsmCellLocation gcl = (GsmCellLocation)tm.getCellLocation();  
            
            if (gcl==null)
                return null;
            
            Cid = gcl.getCid();  
            Lac = gcl.getLac();              
                        
	        try
	        {
	        	RadioType = "gsm";
	            cell_towers = new JSONArray();
	            JSONObject data = new JSONObject();  
	            data.put("cell_id",Cid);  
	            data.put("location_area_code",Lac);                 
	            data.put("signal_strength",signal_strength);  
	            cell_towers.put(data);  
	        }
	       catch ( Exception e)
	       {
	           cell_towers = null;
	       } 
        }
        
        else if(type == TelephonyManager.PHONE_TYPE_CDMA)
        {
        	try
        	{
        	      CdmaCellLocation ccl = (CdmaCellLocation)tm.getCellLocation();  
        		
                  if ( ( ccl == null ))
                      return null;
                  
                  int Sid = ccl.getSystemId();    
                  int Bid = ccl.getBaseStationId();
                  int Nid = ccl.getNetworkId();
                  // RadioType is set before the zero check, so it reads "cdma" even when null is
                  // returned.
                  RadioType = "cdma";
                  // A zero network or system id is treated as no usable tower.
                  if(( Nid == 0 )||(Sid == 0))
                      return null;
      	    
	            cell_towers = new JSONArray();
	            JSONObject current_data = new JSONObject();  
	            current_data.put("cell_id",Bid);  
	            current_data.put("location_area_code",Nid);                 
	            current_data.put("mobile_country_code",mcc);
	            current_data.put("mobile_network_code",Sid);
	            current_data.put("age",0);
	            current_data.put("signal_strength",signal_strength); 
	            cell_towers.put(current_data);  
        	}
        	catch(Exception e)
        	{
        		return null;
        	}
        }
        return cell_towers;  
    }
}
