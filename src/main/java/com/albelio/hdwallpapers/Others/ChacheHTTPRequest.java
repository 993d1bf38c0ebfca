/*
 * Installs a process-wide HTTP response cache of 10 MiB in an "http" folder under the activity's
 * cache directory, so later HttpURLConnection requests can be answered from disk. Both version
 * branches use the same folder and size, and an IOException is only logged, leaving requests
 * uncached.
 */
package com.albelio.hdwallpapers.Others;

import android.app.Activity;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

//This class is to Enable caching for HTTP requests
public class ChacheHTTPRequest {

    Activity context;

    public ChacheHTTPRequest(Activity context){
        this.context =context;
    }


    public void enableHttpCaching() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            try {

                // code for Android 4.0 (ICS) and above

                File httpCacheDir = new File(context.getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {

                Log.i("HTTP response cache", "OVER ICS: HTTP response cache failed:" + e);
            }

        } else {
            try {
                // code for Android below 4.0 (ICS)
                File file = new File(context.getCacheDir(), "http");

                // Same folder and 10 MiB limit as the branch above; only the log message differs.
                HttpResponseCache.install(file, 10 * 1024 * 1024);
            } catch (IOException e) {
                Log.i("HTTP response cache", "UNDER ICS : HTTP response cache  failed:" + e);
            }
        }

    }
}
