/*
 * Finds the device's position from the GPS or network provider, and measures distances between
 * coordinates. getLocation registers the held listener with both providers and then reads their
 * last known fixes, so its result depends on a fix that some earlier update already stored.
 * getDistance does not touch the location state and uses only its arguments.
 */
package com.ixlavik.geotab.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class GeoTabLocationManager {
	private Context mContext;
	/**
	 * Earth radius in kilometres; getDistance multiplies the central angle by it before converting
	 * to miles.
	 */
	private static double EARTH_RADIUS = 6378.137;
	public GeoTabLocationManager(Context context) {
		mContext = context;
	}
	
	public LocationListener getLocListener() {
		return locListener;
	}

	public void setLocListener(LocationListener locListener) {
		this.locListener = locListener;
	}

	/**
	 * getLocation passes this listener to requestLocationUpdates. Replacing it through
	 * setLocListener before that call changes which listener receives the updates.
	 */
	LocationListener locListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
           
        }
        
        @Override
        public void onProviderEnabled(String provider) {
            
        }
        
        @Override
        public void onProviderDisabled(String provider) {
           
        }
        
        @Override
        public void onLocationChanged(Location location) {
            
        }
    };
	
	public LatLng getLocation() {
		LatLng latLng = new LatLng(0, 0);
		LocationManager locm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		 // A minimum time and distance of 0 ask for every update. The call needs location
		 // permission at runtime, or it throws SecurityException.
		 locm.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, locListener);
       
		locm.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
		
		Location gps_mLocation = locm
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location net_mLocation = locm
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location mLocation = null;
		// prefer the GPS fix, fall back to the network one
		if (gps_mLocation != null) {
			mLocation = gps_mLocation;
			Log.d("test", "mLocation is " + "GPSlocation");
		} else {
			mLocation = net_mLocation;
			Log.d("test", "mLocation is " + "NETlocation");
		}
		// Returns null when neither provider has a stored fix, so callers must check for null; the
		// initial (0,0) value is never returned.
		if (mLocation != null) {
			Log.d("test", "mLocation: " + mLocation.toString());
			double latitude = mLocation.getLatitude();
			double longitude = mLocation.getLongitude();
			latLng = new LatLng(latitude, longitude);
			return latLng;
		} else {
			return null;
		}
	}
	
	// great-circle distance in miles
	public double getDistance(double lat1, double lng1, double lat2, double lng2) {  
		double radLat1 = rad(lat1);  
        double radLat2 = rad(lat2);  
        double a = radLat1 - radLat2;   // 两点纬度之差  
        double b = rad(lng1) - rad(lng2);   // 两点经度之差  
        // Haversine formula, where s is the central angle in radians. For example, two points one
        // degree of latitude apart on the same meridian give s ≈ 0.017453, which is about 111.32
        // km or 69.17 miles.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));  
        s = s * EARTH_RADIUS;  
        // Converts kilometres to statute miles.
        s = s * 0.621371192;  
        return s; 
	}
	private double rad(double d)  
	{  
	       return d * Math.PI / 180.0;  
	}
}
