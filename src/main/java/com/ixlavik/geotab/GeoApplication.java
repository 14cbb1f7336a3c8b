package com.ixlavik.geotab;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.ixlavik.geotab.constants.DataConsts;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GeoApplication extends Application {

	public static GeoApplication instance;

	/**
	 * Decoded marker images keyed by resource id, shared by every VehicleRenderer.
	 */
	public Map<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();

	private String sessionId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void setSessionid(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The signed-in user as the server expects it in every request after Authenticate.
	 */
	public JSONObject getCredentials() throws JSONException {
		SharedPreferences sp_user = getSharedPreferences(DataConsts.SP_USERINFO, 0);
		JSONObject credentials = new JSONObject();
		credentials.put("database", sp_user.getString("database", ""));
		credentials.put("userName", sp_user.getString("username", ""));
		credentials.put("sessionId", sessionId);
		return credentials;
	}
}
