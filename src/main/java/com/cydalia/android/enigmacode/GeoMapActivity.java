/*
 * Lets the user choose a geographic point for a GEO code. It shows latitude, longitude, address
 * and label fields above a Mapbar map, and fills them from edited content, a passed address
 * search, passed coordinates or the device location. On confirmation it either returns the content
 * to the caller or starts code creation. Geocoding runs on worker threads through
 * GeocoderRunnable, which tries Mapbar, then the platform Geocoder, then LocationServer, and posts
 * the resulting address list to the handler so the fields and map change only on the UI thread.
 * The handler is registered with HardWare under this activity's hashCode in onCreate and
 * unregistered under the same key in onDestroy.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedMapActivity;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.cydalia.WccApplication;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.GeoInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.CommonFieldEditBar;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.LocationServer;
import com.cydalia.util.LocationUpdateBar;
import com.cydalia.util.Validator;
import com.cydalia.util.WccSearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoMapActivity extends TrackedMapActivity{

	private Context context;
	
	Button code;
	/**
	 * Content being built; its field objects are handed to the edit bars, and it is validated and
	 * serialized with toString when the code button is pressed.
	 */
	GeoInfo geo;
	CommonFieldEditBar tLat,tLng;
	CommonFieldEditBar tAddr,tAddrLabel;
	Button back;
	/**
	 * Live overlay list of the MapView; updateGeo clears it before adding one marker, so this code
	 * shows at most one marker at a time.
	 */
	private List<Overlay> mapOverlays;
	MapView mapView;
	MapController mapController;
	com.mapbar.android.location.Geocoder mapbargeocoder;
	Geocoder googlegeocoder;
	Handler handler;
	
	private LocationUpdateBar locationbar;
	private Location curlocation;
	private String curLocationAddr;
	WccSearchBar searchbar;
	
	/**
	 * True only while the point, address and label should follow the device; onCreate clears it
	 * when editing or when an address or coordinates are passed in.
	 */
	boolean isShowCurLocationAddr = true;
	
	/**
	 * Decides both the input path (parse existing content or start empty) and the output path
	 * (setResult back to the caller, or launch MakeCodeTypeActivity).
	 */
	private boolean fromEdit=false;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geomap);
        
        ((WccApplication)getApplication()).globalInit();
        
        Intent intent = getIntent();
        fromEdit = intent.getBooleanExtra("fromEdit", false);
        if(fromEdit)
        {
        	String contents = intent.getStringExtra("content");
            // The extra must hold serialized GEO content, because the parsed result is cast to
            // GeoInfo.
            geo = (GeoInfo)ContentBaseInfo.Parser(contents);
        }
        else
        {
        	geo = new GeoInfo();
        }
        
		// Both geocoders are created once here and used later from GeocoderRunnable's worker
		// threads.
		mapbargeocoder = new com.mapbar.android.location.Geocoder(GeoMapActivity.this,Locale.getDefault());
    	googlegeocoder = new Geocoder(GeoMapActivity.this, Locale.getDefault());	

        LinearLayout fields = (LinearLayout)findViewById(R.id.geo_fields_layout);
        LinearLayout lay_latlng = (LinearLayout)findViewById(R.id.geo_latlng_layout);
        
        // The edit bars are built in code; the two coordinate bars get weight 1 each so they split
        // their row evenly.
        tLat = new CommonFieldEditBar(getApplicationContext());
        tLng = new CommonFieldEditBar(getApplicationContext());
        tLat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        tLng.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        lay_latlng.addView(tLat);
        lay_latlng.addView(tLng);
        
        tAddr = new CommonFieldEditBar(getApplicationContext());
        tAddrLabel = new CommonFieldEditBar(getApplicationContext());
        fields.addView(tAddr);
        fields.addView(tAddrLabel);
        
        tLat.setFieldBackgroundRes(R.drawable.login_id);
        tLat.setHint("纬度");
        // Each bar is given the matching GeoInfo field object to show and edit.
        tLat.setCommonFieldInfo(geo.getLat());
        
        tLng.setFieldBackgroundRes(R.drawable.login_id);
        tLng.setHint("经度");
        tLng.setCommonFieldInfo(geo.getLng());
        
        tAddr.setHint("请输入地址");
        tAddr.setFieldBackgroundRes(R.drawable.login_pwd);
        tAddr.setCommonFieldInfo(geo.getAddr());
        
        tAddrLabel.setHint("请输入地标");
        tAddrLabel.setFieldBackgroundRes(R.drawable.login_pwd);
        tAddrLabel.setCommonFieldInfo(geo.getAddrLabel());
        
        locationbar = (LocationUpdateBar)findViewById(R.id.geo_locationUpdatebar);
		// A click only shows the locating message; the outcome arrives later through the handler's
		// location codes.
		locationbar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				locationbar.setText("正在定位...", true);
			}
			});
		
		searchbar = (WccSearchBar)findViewById(R.id.geo_searchBar);
		searchbar.setHint("地名查询");

        
        back = (Button)findViewById(R.id.btn_content_back);
    	back.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				GeoMapActivity.this.finish();
			}});
    	
    	code = (Button)findViewById(R.id.geo_code);


		// Search clicks go to AddrSearchListener, which clears the markers and starts forward
		// geocoding.
		searchbar.setSearchClickListener(new AddrSearchListener(searchbar));

    	code.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Validate returns the name of the bad field, or a value Validator.isEffective
				// rejects when everything is valid; that name is put into the toast.
				String alertType = geo.Validate();
				if(!Validator.isEffective(alertType)){

					if(fromEdit)
					{
						Intent data = new Intent();
						data.putExtra("content", geo.toString());
						// Result code 1 together with the serialized content hands the edited
						// point back to the caller.
						setResult(1, data);

						GeoMapActivity.this.finish();
					}
					else//make directly
					{
						// The report value is the device longitude, then a comma, then the
						// latitude.
						WccReportManager.getInstance(context).addReport("QR_Make.Code", "GEO", 
			    				HardWare.getInstance(context).getCurLongitude() + "," +HardWare.getInstance(context).getCurLatitude());
			    			
						Intent intent = new Intent(GeoMapActivity.this, MakeCodeTypeActivity.class);
						intent.putExtra("content", geo.toString());
						// contentType is sent as the ordinal of the content's format enum, not as
						// its name.
						intent.putExtra("contentType", geo.getFormat().ordinal()); 
						intent.putExtra("isMakecode", true);
						intent.putExtra("isGeo", true);  
						intent.putExtra("addpoints", "addpoints");  
						GeoMapActivity.this.startActivity(intent);
						GeoMapActivity.this.finish();	    			
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), alertType+"输入不正确", Toast.LENGTH_SHORT).show();
				}
				
			}});


		mapView = (MapView)findViewById(R.id.geo_mapview);
    	mapView.setClickable(true);
    	mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapView.setTraffic(false);
		mapView.setSatellite(false);

		mapOverlays = mapView.getOverlays();

		mapController.setZoom(10);
		
		// Runs on the UI thread; receives location events from HardWare and address lists from
		// GeocoderRunnable, keyed by msg.what.
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
		  	{
		  		switch (msg.what) 
		  		{
                case 16711696:// close request
                	GeoMapActivity.this.finish();
					break;
                case 16712085:// location updated
                	// This runs before showLocationAddress(), which reads geo to choose between
                	// stored and device coordinates. Only a point that follows the device is
                	// reset; an edited or passed-in point stays.
                	if(isShowCurLocationAddr)
                	{
                		GeoMapActivity.this.geo.setdLat("0");
                		GeoMapActivity.this.geo.setdLng("0");
                	}
                	showLocationAddress();
					break;
                case 16712087:// location failed
                	locationbar.setText("您的位置：未知", false);
                	break;
                case 16712088:// geocoder results
                	// msg.obj is the List<Address> built by GeocoderRunnable, which may be empty
                	// but is never null.
                	updateViews((List<Address>)msg.obj);
                	searchbar.setSearchFinished();
					break;
                default:
                	break;
		  		}
		  	}
		};
		
		// Keyed by this activity's hashCode so that onDestroy can remove exactly this
		// registration.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
		
		if(fromEdit)
		{
			code.setText("更新");
			// The edited point keeps its own address and label when the device is located.
			isShowCurLocationAddr = false;
			 // Copies the parsed content into the fields and marks its stored point.
			 updateViews();
		}
		else
		{
			String addr =intent.getStringExtra("SearchAddr");
			String geos =intent.getStringExtra("GEO");
			// An address and coordinates are both honored if both are passed; each clears
			// isShowCurLocationAddr before showLocationAddress runs, so the device address won't
			// overwrite tAddr.
			if(Validator.isEffective(addr))
			{
				isShowCurLocationAddr = false;
				searchbar.setText(addr);
				searchbar.performSearch();
			}
			if(Validator.isEffective(geos))
			{
				// Expects "lat,lng"; anything that splits into a different count, such as "31.5"
				// or "1,2,3", is ignored, and a valid pair is reverse-geocoded on a new thread.
				String latlng[] = geos.split(",");
				if(latlng.length == 2)
				{
					isShowCurLocationAddr = false;
					geo.setdLat(latlng[0]);
					geo.setdLng(latlng[1]);
					new Thread(new GeocoderRunnable(latlng[0],latlng[1])).start();
				}
			}
			// Runs in every non-edit case. isShowCurLocationAddr decides whether tAddr gets the
			// device address and whether the point and label follow the device.
			showLocationAddress();
		}
    }
    
    @Override
    protected boolean isRouteDisplayed()
    {
    	return false;
    }
    
    /**
     * Reads the location and address that HardWare has cached, shows them in the location bar, and
     * picks the map point: the point in geo if it validates, else the device location, else a
     * fixed center with no marker.
     */
    private void showLocationAddress()
    {
		curlocation = HardWare.getInstance(getApplicationContext()).getCurLocation();
		curLocationAddr = HardWare.getInstance(getApplicationContext()).getLocationAddr();

		locationbar.setEnabled(true);
		
		if(curLocationAddr != null)
		{
			locationbar.setText("您的位置："+curLocationAddr, false);
			if(Validator.isEffective(curLocationAddr) && isShowCurLocationAddr)
			{
				tAddr.setText(curLocationAddr);
			}
		}
		else
		{
			locationbar.setText("您的位置：未知", false);
			// With no address known, clicking the bar from code puts it back into its locating
			// state.
			locationbar.performClick();
		}
		// The label of a point that follows the device is cleared, since it may not match it.
		if(isShowCurLocationAddr)
			tAddrLabel.setText("");
		
		
		// An empty result from Validate means geo already holds a usable point, so that point wins
		// over the device location.
		if(geo.Validate().length() == 0)//原始地址
		{
			tLat.setText(geo.getdLat()+"");
	    	tLng.setText(geo.getdLng()+"");
	        
	        updateGeo(geo.getPoint());
		}
    	else if(curlocation != null)
    	{
    		tLat.setText(curlocation.getLatitude()+"");
        	tLng.setText(curlocation.getLongitude()+"");
            
            // GeoPoint takes microdegrees: a latitude of 31.5 becomes 31500000, and the int cast
            // drops any further fraction.
            GeoPoint gpoint = new GeoPoint((int)(curlocation.getLatitude()*1E6), (int)(curlocation.getLongitude()*1E6));
            	
            updateGeo(gpoint);
    	}
		else
		{
			// Fixed fallback center, used when neither geo nor the device has a location; only the
			// view moves and no marker is added.
			GeoPoint gpoint = new GeoPoint(31207880, 121626210);
			mapController.animateTo(gpoint);
		}

    	
    }
    

    
    /**
     * Taps reach this through the marker overlay; the tapped point replaces the coordinates, and
     * the address and label are cleared because they described the old point.
     */
    class MapTapListener implements OnMapTapListener
    {

		public void onTap(GeoPoint p) {
			// Microdegrees back to degrees: 31500000 / 1e6 gives 31.5.
			tLat.setText(p.getLatitudeE6()/1e6+"");
			tLng.setText(p.getLongitudeE6()/1e6+"");

			tAddr.setText("");
			tAddrLabel.setText("");
			
	        updateGeo(p);
		}
    	
    }
    
    /**
     * A null point is ignored; otherwise a fresh GeoOverlay carrying the tap listener replaces all
     * overlays and the map animates to the point.
     */
    void updateGeo(GeoPoint p)
    {
        if(p != null) {
        	mapOverlays.clear();
            OverlayItem overlayitem = new OverlayItem(p, null, null);
            GeoOverlay iconOverlay = new GeoOverlay(GeoMapActivity.this.getResources().getDrawable(R.drawable.marker),new MapTapListener());     
            iconOverlay.addOverlay(overlayitem);		
    		mapOverlays.add(iconOverlay);
            mapController.animateTo(p);
        }
    }
    
    /**
     * Null lists are ignored. With more than one address the user picks from a dialog, a single
     * address is applied directly, and an empty list shows a not-found toast. Each address's
     * display text is written back into its premises so that updateViews(Address) can show it.
     */
    void updateViews(List<Address> lstAddress)
    {
    	if(lstAddress != null)
    	{
        	int size = lstAddress.size();
        	if(size > 1)
        	{
            	String[] items = new String[size];
            	
            	for(int i = 0; i < size; i++)
            	{
            		Address adsLocation = lstAddress.get(i);
            		items[i] = "";

            		if(!Validator.isEffective(adsLocation.getPremises()))
                	{
            			int index = adsLocation.getMaxAddressLineIndex();
            			if(index != -1)
            			{
            				String addr = "";
            				for(int pi = 0; pi < index + 1; pi++)
            					addr += adsLocation.getAddressLine(pi);
            				// cut off the postal code part
            				int end = addr.indexOf("邮政编码");
            				if(end == -1)
            					items[i] = addr;
            				else
            					items[i] = addr.substring(0, end);
            				adsLocation.setPremises(items[i]);
            				// The address lines supplied the text, so the locality and
            				// thoroughfare fallback is skipped.
            				continue;
            			}
                       	if(Validator.isEffective(adsLocation.getLocality()))
                       		items[i] += adsLocation.getLocality();
                       	if(Validator.isEffective(adsLocation.getThoroughfare()))
                       		items[i] += adsLocation.getThoroughfare();

            	        if(Validator.isEffective(items[i]))
            	        {
                  	  		adsLocation.setPremises(items[i]);
            	        }
            	        else
            	        {
            	        	// Used when neither address lines nor locality and thoroughfare give
            	        	// any text, so every dialog item has a label.
            	        	items[i] = "其他";
                  	  		adsLocation.setPremises("其他");
            	        }
                	}
                	else
                    	items[i] = adsLocation.getPremises();
            	}

            	AlertDialog.Builder addressDialog = new AlertDialog.Builder(GeoMapActivity.this);
            	// Search cleared the markers, so cancelling the dialog re-marks the point stored
            	// in geo.
            	addressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

    				public void onCancel(DialogInterface dialog) 
    				{
    					updateGeo(geo.getPoint());
    				}});
                addressDialog.setTitle("请选择地区");
                addressDialog.setItems(items, new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int which) {
    					Address adsLocation = lstAddress.get(which);
    		    		updateViews(adsLocation);
    				}});
                addressDialog.show();
        	}
        	else if(size == 1)
        	{
        		Address adsLocation = lstAddress.get(0);
        		// Same text-building rules as the multi-result loop, but without a dialog.
        		if(!Validator.isEffective(adsLocation.getPremises()))
            	{
        			String tempAddr = "";
        			int index = adsLocation.getMaxAddressLineIndex();
        			if(index != -1)
	        		{
        				for(int pi = 0; pi < index + 1; pi++)
        					tempAddr += adsLocation.getAddressLine(pi);
        				// cut off the postal code part
        				int end = tempAddr.indexOf("邮政编码");
        				if(end == -1)
        					adsLocation.setPremises(tempAddr);
        				else
        					adsLocation.setPremises(tempAddr.substring(0, end));
	        		}
	        		else
	        		{
	                	if(Validator.isEffective(adsLocation.getLocality()))
	                	{
	                		tempAddr += adsLocation.getLocality();
	                	}
	                	if(Validator.isEffective(adsLocation.getThoroughfare()))
	                	{
	                		tempAddr += adsLocation.getThoroughfare();
	                	}

	            	    if(Validator.isEffective(tempAddr))
	            	    {
	            	    	adsLocation.setPremises(tempAddr);
	            	    }
                    	else
                    		adsLocation.setPremises("其他");
	        		}
            	}
        		
        		updateViews(adsLocation);
        	}
        	else
        	{
        		Toast.makeText(getApplicationContext(), "未查找到相似地名", Toast.LENGTH_SHORT).show();
        	}
    	}
    }
    
    /**
     * Shows geo in the fields; an empty address or label leaves the current field text as it is.
     */
    void updateViews()
    {
    	if(geo != null)
    	{
    		tLat.setText(geo.getdLat()+"");
        	tLng.setText(geo.getdLng()+"");
        	
        	if(Validator.isEffective(geo.getAddrLabel().getData()))
        		tAddrLabel.setText(geo.getAddrLabel().getData());
        	if(Validator.isEffective(geo.getAddr().getData()))
        		tAddr.setText(geo.getAddr().getData());
        	
    		updateGeo(geo.getPoint());
    	}
    }
    
    /**
     * Fills the coordinates, the label from the feature name and the address from the premises. A
     * country name outside the listed ones moves the map to the fixed center and shows a toast; a
     * null country counts as supported and marks geo's point.
     */
    void updateViews(Address addr)
    {
    	String country = addr.getCountryName();
    	if(addr != null)
    	{
    		tLat.setText(addr.getLatitude()+"");
        	tLng.setText(addr.getLongitude()+"");
        	
        	if(Validator.isEffective(addr.getFeatureName()))
        		tAddrLabel.setText(addr.getFeatureName());
        	if(Validator.isEffective(addr.getPremises()))
        		tAddr.setText(addr.getPremises());

        	if(country != null && !country.equals("中国") &&
        			!country.equals("China") && 
        			!country.equals("澳門") &&
        			!country.equals("Hong Kong") && 
            	    !country.equals("台灣"))
        	{
        		GeoPoint gpoint = new GeoPoint(31207880, 121626210);
        		updateGeo(gpoint);
        		
    			Toast.makeText(getApplicationContext(), "亲，图吧暂不支持国外地点定位", Toast.LENGTH_SHORT).show();
        	}
        	else
        		updateGeo(geo.getPoint());
    	}
    }

    /**
     * Passes search bar actions to the geocoder; storeKeywords is empty, so keywords are not
     * saved.
     */
    class AddrSearchListener extends WccSearchBar.SearchClickListener{

		AddrSearchListener(WccSearchBar wccSearchBar) {
			// SearchClickListener is an inner class of WccSearchBar, so it must be bound to the
			// bar instance it serves.
			wccSearchBar.super();
		}

		@Override
		public void storeKeywords(String keywords) {
		}

		@Override
		public void startSearch(String KeyWords,int type) {

			// The marker is dropped here, on the UI thread that draws the map. Geocoding blocks
			// on network I/O, so it runs on its own thread.
			mapOverlays.clear();
			new Thread(new GeocoderRunnable(KeyWords)).start();
		}
    	
    }
    /**
     * Which constructor is used sets the mode: a non-null Addr means forward geocoding by name,
     * otherwise Lat and Lng are reverse-geocoded. Each service is asked for up to 10 results, and
     * a null or empty result passes on to the next one.
     */
    public class GeocoderRunnable implements Runnable {
		String Addr,Lat,Lng;
		GeocoderRunnable(String SearchAddr){
			Addr = SearchAddr;
		}
		GeocoderRunnable(String lat,String lng){
			Lat = lat;
			Lng = lng;
		}
		@Override
		public void run() {
			List<Address> lstAddress;
			try 
			{
				if(Addr != null)
				{
					lstAddress = mapbargeocoder.getFromLocationName(Addr, 10);
			    	if(lstAddress == null || lstAddress.size() < 1)
			    	{
						lstAddress = googlegeocoder.getFromLocationName(Addr, 10);
				    	if(lstAddress == null || lstAddress.size() < 1)
				    	{
							lstAddress = new ArrayList<Address>();
							LocationServer.getGoogleMapLocationInfoByJSON(getApplicationContext(), lstAddress, Addr);
				    	}

			    	}			
				}
				else
				{
					// The coordinate strings come from intent extras and are converted with
					// DataConverter before the lookup.
					lstAddress = mapbargeocoder.getFromLocation(DataConverter.parseDouble(Lat), DataConverter.parseDouble(Lng), 10);
			    	if(lstAddress == null || lstAddress.size() < 1)
			    	{
						lstAddress = googlegeocoder.getFromLocation(DataConverter.parseDouble(Lat), DataConverter.parseDouble(Lng), 10);

				    	if(lstAddress == null || lstAddress.size() < 1)
				    	{
							lstAddress = new ArrayList<Address>();
							LocationServer.getGoogleMapLocationInfoByJSON(getApplicationContext(), lstAddress, Lat, Lng);
				    	}
			    	}
				}
				// The list is always posted, even when empty, so the UI thread either shows the
				// not-found toast or offers the results, and marks the search finished.
				HardWare.sendMessage(handler, 16712088, lstAddress);
			} 
			catch (Exception e1) 
			{
				// An exception from either geocoder skips any remaining geocoder and goes straight
				// to LocationServer, whose list is still posted so the search bar is released.
				e1.printStackTrace();
				
				lstAddress = new ArrayList<Address>();
				if(Addr != null)
				{
					LocationServer.getGoogleMapLocationInfoByJSON(getApplicationContext(), lstAddress, Addr);
				}
				else
					LocationServer.getGoogleMapLocationInfoByJSON(getApplicationContext(), lstAddress, Lat, Lng);
				
				HardWare.sendMessage(handler, 16712088, lstAddress);
			}

		}
	}

    @Override 
    protected void onDestroy() { 
    	super.onDestroy();
    	 
    	// Removes the handler under the same key it was registered with, so no more messages reach
    	// this finished activity.
    	HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
    }
    @Override 
    protected void onPause() { 
    	super.onPause();

    }   
    @Override
    protected void onResume(){
    	super.onResume();

    }
}
