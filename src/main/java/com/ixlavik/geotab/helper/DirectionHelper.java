/*
 * Declares a type that is built from an origin point, a destination point and a map.
 */
package com.ixlavik.geotab.helper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class DirectionHelper {
	
	public DirectionHelper(LatLng origin,LatLng destination,GoogleMap map){
	}
}
