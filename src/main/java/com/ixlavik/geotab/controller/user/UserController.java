/*
 * Each public method takes a request body from RequestParamsManager and sends it through post. A
 * Reply says how to read the result, and the converted value goes to the UserControllerCallback
 * given at construction. Transport failures and unreadable bodies go to httpFail, and error
 * replies go to the Reply's onError. listdatabase is the one method that does not use the async
 * client: it builds its ListDatabases request from the application's stored credentials and runs
 * it on a worker thread. login can change the server address that later calls post to.
 */
package com.ixlavik.geotab.controller.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlavik.geotab.GeoApplication;
import com.ixlavik.geotab.manager.RequestParamsManager;
import com.ixlavik.geotab.model.DeviceData;
import com.ixlavik.geotab.model.DriverNameList;
import com.ixlavik.geotab.model.Engine;
import com.ixlavik.geotab.model.EngineData;
import com.ixlavik.geotab.model.OdometerData;
import com.ixlavik.geotab.model.OdometerResponse;
import com.ixlavik.geotab.model.VehicleInfo;
import com.ixlavik.geotab.util.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Sends each request body of RequestParamsManager to the server as JSON-RPC and turns its reply
 * into the caller's callback, on the thread that made the call.
 */
public class UserController implements UserControllerInterface {

	/**
	 * Server name that keeps the address already held by HttpUtil; login rewrites the address for
	 * any other name.
	 */
	private static final String DEFAULT_SERVER = "my";
	/**
	 * Exact international mile in metres.
	 */
	private static final double METRES_PER_MILE = 1609.344;

	private final UserControllerCallback callback;
	/**
	 * Each controller has its own client, so cancleRequest stops only the requests that this
	 * instance started.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();
	private final RequestParamsManager paramsManager = new RequestParamsManager();
	private final Gson gson = new Gson();

	public UserController(UserControllerCallback callback) {
		this.callback = callback;
	}

	/**
	 * What a call does with a {"result": ...} reply. An {"error": ...} reply gives onError, by
	 * default httpFail; a failed request always gives httpFail.
	 */
	private abstract class Reply {
		abstract void onResult(JsonObject reply);

		void onError() {
			callback.httpFail();
		}
	}

	/**
	 * A body that does not parse, or whose top level is not an object, ends in httpFail before the
	 * Reply sees it. A reply that carries both result and error counts as an error.
	 */
	private void post(Context context, StringEntity body, final Reply reply) {
		client.post(context, HttpUtil.getLOG_SERVER(), body, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JsonObject json;
				try {
					json = JsonParser.parseString(responseString).getAsJsonObject();
				} catch (RuntimeException e) {
					callback.httpFail();
					return;
				}
				if (json.has("result") && !json.has("error")) {
					reply.onResult(json);
				} else {
					reply.onError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callback.httpFail();
			}
		});
	}

	/**
	 * The string values of one object of a reply.
	 */
	private static Map<String, String> toMap(JsonObject object) {
		Map<String, String> map = new HashMap<String, String>();
		for (Entry<String, JsonElement> entry : object.entrySet()) {
			// Nested objects, arrays and JSON nulls are dropped. Numbers and booleans keep their
			// text, so 3 becomes "3".
			if (entry.getValue().isJsonPrimitive()) {
				map.put(entry.getKey(), entry.getValue().getAsString());
			}
		}
		return map;
	}

	/**
	 * The first item of a list reply, or null when the list is empty.
	 */
	private static Map<String, String> firstItem(JsonObject reply) {
		// Expects result to be an array whose first element is an object.
		JsonArray result = reply.getAsJsonArray("result");
		return result.size() == 0 ? null : toMap(result.get(0).getAsJsonObject());
	}

	@Override
	public void login(Context context, String user, String pwd, String database, String server) {
		if (!DEFAULT_SERVER.equals(server)) {
			HttpUtil.setLOG_SERVER("https://" + server + ".geotab.com/apiv1");
		}
		post(context, paramsManager.getLogRequestParams(user, pwd, database), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				// Only the primitive fields of result.credentials reach the callback.
				callback.onLoginResult(toMap(reply.getAsJsonObject("result").getAsJsonObject("credentials")));
			}

			@Override
			void onError() {
				// An error reply gives null here rather than httpFail, so callers can tell a
				// refusal from a network failure.
				callback.onLoginResult(null);
			}
		});
	}

	/**
	 * Asks for the customers' databases without a Context, on a thread of its own; the names, or
	 * null when they can't be had, reach onListdatabase on the main thread.
	 */
	@Override
	public void listdatabase() {
		// Runs off the main thread because HttpUtil.requestJobResult returns only once the reply
		// is read. The credentials carry the session id passed to setSessionid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] names = null;
				try {
					JSONObject params = new JSONObject();
					params.put("credentials", GeoApplication.instance.getCredentials());
					JSONObject request = new JSONObject();
					request.put("method", "ListDatabases");
					request.put("params", params);
					JSONArray result = HttpUtil.requestJobResult(HttpUtil.getLOG_SERVER(), request).getJSONArray("result");
					names = new String[result.length()];
					for (int i = 0; i < names.length; i++) {
						names[i] = result.getString(i);
					}
				} catch (Exception e) {
					// Any failure, including a reply without a result array, leaves names null,
					// and the callback still runs.
					e.printStackTrace();
				}
				// Copied into a final local because the posted Runnable can only capture
				// effectively final variables, and names is reassigned.
				final String[] databases = names;
				// Posting to the main looper makes onListdatabase run on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onListdatabase(databases);
					}
				});
			}
		}).start();
	}

	@Override
	public void getDriverName(Context context, final String driverId) {
		post(context, paramsManager.getDriverNameParams(), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				// driverId is handed back unchanged so that the callback can match the list
				// against the driver it asked about.
				callback.onGetDriverName(gson.fromJson(reply, DriverNameList.class), driverId);
			}
		});
	}

	@Override
	public void getSystemSettings(Context context) {
		post(context, paramsManager.getSystemRequestParams(), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				callback.onGetSystemSettings(firstItem(reply));
			}
		});
	}

	@Override
	public void getMyFleetCoordinateData(Context context) {
		post(context, paramsManager.getMyFleetCoordinateDataRequestParams(), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				callback.onGetMyFleetCoordinateData(gson.fromJson(reply, VehicleInfo.class));
			}
		});
	}

	@Override
	public void getMyFleetData(Context context) {
		post(context, paramsManager.getMyFleetDataRequestParams(), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				callback.onGetMyFleetDataResult(gson.fromJson(reply, DeviceData.class));
			}
		});
	}

	@Override
	public void getVehicleAddress(Context context, String lat, String lng, String id) {
		post(context, paramsManager.getVehicleAddressRequstParams(lat, lng, id), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				callback.onGetVehicleAddress(firstItem(reply));
			}
		});
	}

	/**
	 * The latest engine-hours record, in seconds, reaches onGetEngine as whole hours.
	 */
	@Override
	public void getEngine(Context context, String id, String date) {
		post(context, paramsManager.getEngineParams(id, date), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				// Uses the last record. For example, 721800 s / 3600 = 200.5, which the int cast
				// cuts to 200. An empty list calls nothing, neither onGetEngine nor httpFail.
				List<Engine> result = gson.fromJson(reply, EngineData.class).getResult();
				if (!result.isEmpty()) {
					callback.onGetEngine((int) (result.get(result.size() - 1).getData() / 3600));
				}
			}
		});
	}

	/**
	 * The latest odometer record, in metres, reaches onGetOdometer in miles.
	 */
	@Override
	public void getOdometer(Context context, String id, String date) {
		post(context, paramsManager.getOdometerRequestParams(id, date), new Reply() {
			@Override
			void onResult(JsonObject reply) {
				List<OdometerData> result = gson.fromJson(reply, OdometerResponse.class).getResult();
				if (!result.isEmpty()) {
					// An empty list makes no callback at all; 200000 m gives 200000 / 1609.344 ≈
					// 124.27 miles.
					callback.onGetOdometer(result.get(result.size() - 1).getData() / METRES_PER_MILE);
				}
			}
		});
	}

	@Override
	public void cancleRequest() {
		// true also lets requests already in progress be interrupted.
		client.cancelAllRequests(true);
	}
}
