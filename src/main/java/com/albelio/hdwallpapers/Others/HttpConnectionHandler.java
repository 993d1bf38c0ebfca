/*
 * Offers one blocking call that turns a URL into a JSON object. Any base-URL swap happens first,
 * so the URL logged on failure is the rewritten one.
 */
package com.albelio.hdwallpapers.Others;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionHandler {

    /**
     * Base URL that takes the place of https://pixabay.com in every request, when the system
     * property pixabay.url is set (e.g. to a local server).
     */
    static final String BASE_URL_PROPERTY = "pixabay.url";

    /**
     * Fetches the URL and returns its body as JSON, or null when the request or the parsing
     * fails. It goes through HttpURLConnection, so an installed HttpResponseCache applies.
     */
    public JSONObject getJson(String url) {
        // The property is read on every call and never cached, so TestSupport.pixabayReachable can
        // switch hosts between two requests.
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base != null) {
            // Only that scheme-and-host prefix is replaced; the path and query stay as they were,
            // and URLs without the prefix pass unchanged.
            url = url.replace("https://pixabay.com", base);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // For an HTTP error status, getInputStream throws an IOException, so such
                // responses end up in the catch and return null.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads to end of stream into memory in 8 KB chunks. A body whose top level is not
                // an object makes JSONObject throw, which also returns null.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("HttpConnectionHandler", "Request failed: " + url, e);
            return null;
        }
    }
}
