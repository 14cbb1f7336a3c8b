/*
 * Sends a JSON body by HTTP POST and parses a successful reply as a JSON object, using a new
 * Apache client for each call. A public static server URL with a getter and setter sits alongside;
 * requestJobResult takes its URL from the caller.
 */
package com.ixlavik.geotab.util;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求处理类
 */
public class HttpUtil {

    /**
     * Static and public, so a setLOG_SERVER call changes the value for every later reader in the
     * process.
     */
    public static String LOG_SERVER = "https://my.geotab.com/apiv1";

    public static String getLOG_SERVER() {
        return LOG_SERVER;
    }

    public static void setLOG_SERVER(String lOG_SERVER) {
        HttpUtil.LOG_SERVER = lOG_SERVER;
    }

    public static JSONObject requestJobResult(String url, JSONObject param) throws ClientProtocolException, IOException, JSONException {

        HttpClient client = new DefaultHttpClient();
        // Only connection setup is limited, to 200000 ms (200 s); no read timeout is set here.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 200000);
        HttpPost httpPost = new HttpPost(url);
        JSONObject result = null;
        // The client's connections are released when the call ends, whatever its outcome.
        try {
            // A null or empty param sends no request, and the method returns null.
            if (param != null && param.length() > 0) {
                StringEntity strEntity = new StringEntity(param.toString(), "UTF-8");
                strEntity.setContentType("application/json");
                httpPost.setEntity(strEntity);

                Log.v("request url:", url);
                Log.v("request parameter:", param.toString());

                HttpResponse httpResponse = client.execute(httpPost);
                // Any status other than 200 returns null without reading the body; a 200 body that
                // is not a JSON object throws JSONException instead.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    Log.v("return result:", strResult);
                    result = new JSONObject(strResult);
                }
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

}
