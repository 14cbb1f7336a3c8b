/*
 * Builds the request bodies the app sends to the fleet server, plus the query for a driving route.
 * Each JSON builder wraps a method name and a params object as {"method": ..., "params": {...}}
 * and returns it as a UTF-8 application/json StringEntity. The Get and GetAddresses bodies read
 * credentials from GeoApplication.instance, so login must have stored them first.
 * getDirectionParams returns form parameters instead. Failures are only printed, so a caller can
 * get a partly filled body or null.
 */
package com.ixlavik.geotab.manager;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ixlavik.geotab.GeoApplication;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamsManager {

	/**
	 * Puts database, userName and password under params for the Authenticate method. For example,
	 * user "a", pwd "b" and server "c" give
	 * {"method":"Authenticate","params":{"database":"c","userName":"a","password":"b"}}, though
	 * key order is not fixed.
	 */
	public StringEntity getLogRequestParams(String user, String pwd, String server) {
		StringEntity entity = null;
		JSONObject mJson = new JSONObject();
		JSONObject mJson2 = new JSONObject();
		try {
			mJson.put("method", "Authenticate");
			mJson2.put("database", server);
			mJson2.put("userName", user);
			mJson2.put("password", pwd);
			mJson.put("params", mJson2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// If the charset is unsupported, the exception is printed and null is returned, so
			// callers must check for null before posting.
			entity = new StringEntity(mJson.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * Requests entities of type Device. No search object is added, so the request filters only by
	 * type name.
	 */
	public StringEntity getMyFleetDataRequestParams() {
		StringEntity entity = null;
		JSONObject mJson = new JSONObject();
		JSONObject mJson2 = new JSONObject();
		try {
			mJson2.put("typeName", "Device");
			// This is the value the application stored after login. If it is null, Android's
			// JSONObject.put removes the key instead of sending null.
			mJson2.put("credentials", GeoApplication.instance.getCredentials());
			mJson.put("method", "Get");
			mJson.put("params", mJson2);

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		try {
			entity = new StringEntity(mJson.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Same envelope as getMyFleetDataRequestParams, with typeName DeviceStatusInfo. Its catch
	 * takes any Exception, not only JSONException.
	 */
	public StringEntity getMyFleetCoordinateDataRequestParams() {
		StringEntity entity = null;
		JSONObject mJson = new JSONObject();
		JSONObject mJson2 = new JSONObject();
		try {
			mJson2.put("typeName", "DeviceStatusInfo");
			mJson2.put("credentials", GeoApplication.instance.getCredentials());
			mJson.put("method", "Get");
			mJson.put("params", mJson2);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		try {
			entity = new StringEntity(mJson.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Coordinates arrive as strings and are parsed here. Longitude goes to x and latitude to y,
	 * the reverse of the argument order: lat "45.5" with lng "-73.6" gives coordinates
	 * [{"x":-73.6,"y":45.5}].
	 */
	public StringEntity getVehicleAddressRequstParams(String lat, String lng, String rad) {
		StringEntity entity = null;
		JSONObject mJson = new JSONObject();
		JSONObject mJson2 = new JSONObject();
		JSONArray mJsonArray = new JSONArray();
		JSONObject latlng = new JSONObject();
		// A non-numeric or null string throws from parseDouble before anything is added. The broad
		// catch then lets the method send the body {}.
		try {
			latlng.put("x", Double.parseDouble(lng));
			latlng.put("y", Double.parseDouble(lat));
			mJsonArray.put(0, latlng);
			mJson2.put("coordinates", mJsonArray);
			mJson2.put("credentials", GeoApplication.instance.getCredentials());
			mJson.put("method", "GetAddresses");
			mJson.put("params", mJson2);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		try {
			Log.d("test", "request params: " + latlng.toString());
			entity = new StringEntity(mJson.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Fetches SystemSettings with the same envelope and credentials as the other Get builders.
	 */
	public StringEntity getSystemRequestParams() {
		StringEntity entity = null;
		JSONObject mJson = new JSONObject();
		JSONObject mJson2 = new JSONObject();
		
		try {
			
			mJson2.put("typeName", "SystemSettings");
			mJson2.put("credentials", GeoApplication.instance.getCredentials());
			mJson.put("method", "Get");
			mJson.put("params", mJson2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			entity = new StringEntity(mJson.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Formats each point as "lat,lng" using Java's double-to-string conversion, so (45.5, -73.6)
	 * becomes "45.5,-73.6". A null src or des throws NullPointerException here.
	 */
	public RequestParams getDirectionParams(LatLng src, LatLng des) {
		RequestParams params = new RequestParams();
		params.put("origin", src.latitude + "," + src.longitude);
		params.put("destination", des.latitude + "," + des.longitude);
		params.put("sensor", "false");
		params.put("mode", "driving");
		return params;
	}
	
	/**
	 * Asks for StatusData of one device for the diagnostic DiagnosticOdometerAdjustmentId.
	 * fromDate and toDate are both set to date, so the range starts and ends at the same value.
	 * date is passed through unchanged, so its format must be one the server accepts.
	 */
	public StringEntity getOdometerRequestParams(String id, String date) {
		StringEntity entity = null;
		JSONObject odometerRequest = new JSONObject();
		JSONObject odometerRequest2 = new JSONObject();
		
		try {
			JSONObject mJson = new JSONObject();
			JSONObject deviceSearch = new JSONObject();
			deviceSearch.put("id", id);
			mJson.put("deviceSearch", deviceSearch);
			mJson.put("fromDate", date);
			mJson.put("toDate", date);
			
			JSONObject diagnosticSearch = new JSONObject();
			diagnosticSearch.put("id", "DiagnosticOdometerAdjustmentId");
			mJson.put("diagnosticSearch", diagnosticSearch);
			
			odometerRequest2.put("typeName", "StatusData");
			odometerRequest2.put("search", mJson);
			odometerRequest2.put("credentials", GeoApplication.instance.getCredentials());
			odometerRequest.put("method", "Get");
			odometerRequest.put("params", odometerRequest2);
			Log.d("odometer", "odometer request params: " + mJson.toString());
			// Entity creation sits inside the JSON try block, so a JSONException skips it and the
			// method returns null rather than a partial body.
			try {
				entity = new StringEntity(odometerRequest.toString(), "application/json", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	} 
	
	/**
	 * Same as getOdometerRequestParams except for the diagnostic id, which is
	 * DiagnosticEngineHoursAdjustmentId; it also shares the same log tag.
	 */
	public StringEntity getEngineParams(String id, String date) {
		StringEntity entity = null;
		JSONObject odometerRequest = new JSONObject();
		JSONObject odometerRequest2 = new JSONObject();
		
		try {
			JSONObject mJson = new JSONObject();
			JSONObject deviceSearch = new JSONObject();
			deviceSearch.put("id", id);
			mJson.put("deviceSearch", deviceSearch);
			mJson.put("fromDate", date);
			mJson.put("toDate", date);
			
			JSONObject diagnosticSearch = new JSONObject();
			diagnosticSearch.put("id", "DiagnosticEngineHoursAdjustmentId");
			mJson.put("diagnosticSearch", diagnosticSearch);
			
			odometerRequest2.put("typeName", "StatusData");
			odometerRequest2.put("search", mJson);
			odometerRequest2.put("credentials", GeoApplication.instance.getCredentials());
			odometerRequest.put("method", "Get");
			odometerRequest.put("params", odometerRequest2);
			Log.d("odometer", "odometer request params: " + mJson.toString());
			try {
				entity = new StringEntity(odometerRequest.toString(), "application/json", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	} 
	
	/**
	 * Queries User entities with a search object whose isDriver is true. Entity creation is nested
	 * in the JSON try block, so a JSON failure returns null.
	 */
	public StringEntity getDriverNameParams() {
		StringEntity entity = null;
		JSONObject mJson = new JSONObject();
		JSONObject mJson2 = new JSONObject();
		JSONObject mJson3 = new JSONObject();
		try {
			mJson3.put("isDriver", true);
			mJson2.put("typeName", "User");
			mJson2.put("search", mJson3);
			mJson2.put("credentials", GeoApplication.instance.getCredentials());
			mJson.put("method", "Get");
			mJson.put("params", mJson2);
			try {
				Log.d("driver", "request params: " + mJson3.toString());
				entity = new StringEntity(mJson.toString(), "application/json", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return entity;
	}
}
