/*
 * Holds app-wide settings and device facts in one eagerly created singleton reached through get().
 * init must run first: it keeps the application context, which the lazily opened private
 * preferences file needs, and captures display metrics once, so the screen sizes reflect the
 * display at that moment. Memory status is computed on first request and cached, and the image
 * view menu flag is the one preference read and written here.
 */
package com.albelio.hdwallpapers.Others;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SettingsManager {

  private static SettingsManager sSettingsManager = new SettingsManager();

  private static final String SETTINGS_NAME = "PixabaySettings";

  private static final String LOGIN_TOKEN = "LoginToken";
  private static final String LOGIN_LOGGED = "LoginLogged";
  private static final String LOGIN_LOGIN_TIMESTAMP = "LoginTimestamp";
  private static final String LOGIN_LOGOUT_TIMESTAMP = "LogoutTimestamp";
  private static final String LOGIN_NAME = "LoginName";
  private static final String LOGIN_ID = "LoginId";

  private static final String SETTING_BACKGROUND_COLOR = "backgroundColor";
  private static final String SETTING_IMAGEVIEW_MENU = "imageViewMenuVisible";
  private static final String SETTING_ORIENTATION = "orientation";
  private static final String SETTING_ORDER = "order";
  private static final String SETTING_IMAGE_TYPE = "imageType";
  private static final String SETTING_FILTER_BY = "filterBy";

  private SharedPreferences mSharedPreferences;

    private Context mContext;
    private Boolean mHasLowMemory;

    private DisplayMetrics mMetrics;



  public static SettingsManager get() {
    return sSettingsManager;
  }

  private SettingsManager() {
  }


  public void init(Context context) {
      // Keeping the application context instead of the caller's keeps the singleton from holding
      // on to an activity for the life of the process.
      mContext = context.getApplicationContext();

      mMetrics= new DisplayMetrics();
      WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getMetrics(mMetrics);
  }

  public void loadSettings() {}

  private SharedPreferences getSharedPreferences() {
    if (mSharedPreferences == null) {
      // Created on first use.
      mSharedPreferences = mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }
    return mSharedPreferences;
  }

    public int getMemoryInMB(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports the per-app heap limit in megabytes.
        return activityManager.getMemoryClass();
    }

    public boolean hasLowMemory(Context context) {
        if (mHasLowMemory == null) {
            // Only the first call's context is used and the answer is kept, so a class of 64 gives
            // true and 96 gives false for the rest of the process.
            mHasLowMemory = getMemoryInMB(context) <= 64;
        }
        return mHasLowMemory;
    }

    public int getScreenWidth() {
        return mMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return mMetrics.heightPixels;
    }




  public Boolean getImageViewMenuVisible() {
    // Defaults to true when the key has never been written.
    return getSharedPreferences().getBoolean(SETTING_IMAGEVIEW_MENU, true);
  }

  public void setImageViewMenuVisible(Boolean imageViewMenu) {
    SharedPreferences.Editor editor = getSharedPreferences().edit();
    editor.putBoolean(SETTING_IMAGEVIEW_MENU, imageViewMenu);
    // apply updates the in-memory values at once and writes the file in the background without
    // reporting errors.
    editor.apply();
  }

}
