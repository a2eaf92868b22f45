/*
 * Static helpers over an Android Context or Activity. They resolve resources by name through
 * getIdentifier, read manifest application meta-data, URL-encode text, and check whether the
 * build's channelName string is in a comma-separated channel list. They also read the device's
 * ANDROID_ID, scan installed non-system packages for a given list and hide the soft keyboard.
 * Resource lookups all use the app's own package name, and getIdentifier returns 0 when a name is
 * missing. The methods share no state except the TAG used in log output.
 */
package com.dorvafen.mfsdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {

	/**
	 * Log tag for the warnings and errors these helpers write; it is public and not final, so any
	 * caller can change it.
	 */
	public static String TAG = "AndroidUtil";
	
	/**
	 * Looks up a string resource by name in the app's own package and returns its trimmed text;
	 * getIdentifier yields 0 for an unknown name, which is logged and turned into null before any
	 * getString call.
	 */
	public static String getStringResource(Context context, String name) {
		
		int stringId = context.getResources().getIdentifier(name, "string", context.getPackageName());

		if (stringId == 0) {
			Log.w(TAG, " Not found string resource " + name);
			return null;
		}
		String data = context.getResources().getString(stringId);
		return (data != null) ? data.trim() : data;
	}

    /**
     * Returns the raw string resource id, or 0 when no string resource of that name exists.
     */
    public static int getStringResourceID(Context context, String name) {

        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Resolves a string resource by name and returns its untrimmed text, without the zero-id check
     * that getStringResource makes.
     */
    public static String getID(Context context, String idStr) {
        int id = context.getResources().getIdentifier(idStr, "string", context.getPackageName());
        return  context.getResources().getString(id);
    }
	
	
	/**
	 * Reads the channel from the string resource named channelName, so the result is trimmed, or
	 * null when that resource is absent.
	 */
	public static String getChannelName(Context context) {

		return getStringResource(context, "channelName");
	}
	
	public static Drawable getDrawableResource(Context context, String name) {
		
		int drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		
		return context.getResources().getDrawable(drawableId);
	}

    public static int getDrawableResourceID(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
	
	public static int getResourceID(Context context, String name) {
		
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	public static int getLayoutId(Context context, String name) {
		
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	/**
	 * Form-style URL encoding as UTF-8, so "a b&c" becomes "a+b%26c"; if the charset were reported
	 * unsupported, the input is returned unchanged.
	 */
	public static String encode(String data) {
		
		try {
			return URLEncoder.encode(data, "Utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * Reads the integer manifest meta-data entry javGameID through getIntMataData.
	 */
	public static int getGameID(Activity activity) {
		
		return getIntMataData(activity, "javGameID");
	}
	
	
    /**
     * Loads this app's ApplicationInfo with GET_META_DATA and reads name as an int; Bundle.getInt
     * gives 0 for a missing key, and 0 is also returned when the package lookup fails.
     */
    public static int getIntMataData(Activity activity, String name) {  
        PackageManager packageManager = activity.getPackageManager();  
        ApplicationInfo applicationInfo;  
        try {  
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;  
            return bundle.getInt(name);  
        } catch (PackageManager.NameNotFoundException e) {  
            Log.e(TAG, e.toString(), e);  
        }  
        return 0;  
    } 
	
	
	
    /**
     * Same lookup as getIntMataData but reads a String; a missing key yields null from
     * Bundle.getString, while a failed package lookup yields the empty string.
     */
    public static String getMetaData(Activity activity, String name) {  
        PackageManager packageManager = activity.getPackageManager();  
        ApplicationInfo applicationInfo;  
        try {  
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;  
            return bundle.getString(name);  
        } catch (PackageManager.NameNotFoundException e) {  
            Log.e(TAG, e.toString(), e);  
        }  
        return "";  
    } 

    /**
     * Double variant of the same meta-data lookup; both a missing key and a failed package lookup
     * give 0.0.
     */
    public static double getDoubleMetaData(Activity activity, String name) {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            return bundle.getDouble(name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        }
        return 0.0;
    }
	
	/**
	 * Resolves the app label through its labelRes resource id.
	 */
	public static String getAppName(Activity activity) {
		return activity.getString(activity.getApplicationInfo().labelRes);
	}
	
	public static String getPackageName(Activity activity) {
		return activity.getApplicationInfo().packageName;
	}
	
	/**
	 * True only when the trimmed channel name equals one of the trimmed comma-separated entries of
	 * the named string resource; for example, resource " a, b " with channel "b" matches. A
	 * missing resource or a blank channel returns false.
	 */
	public static boolean isCustomChannel(Context context, String customChannelStringName) {
		
    	String customChannels = getStringResource(context, customChannelStringName);
    	if (customChannels == null) {
    		return false;
    	}
		
    	String channel = getChannelName(context);
    	if (channel == null || channel.trim().length() == 0) {
    		return false;
    	}
    	
    	channel = channel.trim();
    	
    	// split keeps inner empty entries, but they never match because the channel was checked to
    	// be non-blank.
    	String[] channels = customChannels.split(",");
    	
    	for (String channelItem : channels) {
    		if (channelItem.trim().equals(channel)) {
    			return true;
    		}
    	}
    	
    	return false;
	}

    /**
     * 设备硬编码
     */
	public static String getAndroidId(Context context) {
	    // Starts empty so that an exception while reading ANDROID_ID still returns the empty
	    // string.
	    String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        Log.d("ANDROID_ID", androidId + " ");			
		}catch (Exception e) {}
		return androidId;
	}


	/**
	 * Returns true if any name in jammingApp is installed as a non-system package. It also returns
	 * true, before any name is compared, when the installed list is empty or holds only this app's
	 * own package.
	 */
	public static boolean searchPackageName(Context context, List<String> jammingApp) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if(packages.size() < 1) {
			return true;
		}else if(packages.size() == 1 && packages.get(0).packageName.equals(context.getPackageName())) {
			return true;
		}
		List<String> appList = new ArrayList<>();
		//只收集非系统应用
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// A clear FLAG_SYSTEM bit marks a package outside the system image, so only those
			// names are collected for matching.
			if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 )) {
				appList.add(packageInfo.packageName);
			}
		}

		for(String item : jammingApp){
			if(appList.contains(item)){
				return true;
			}
		}
		return false;
	}

    /**
     * Context overload of getMetaData: it returns the empty string only when the package lookup
     * fails, and otherwise the Bundle value, which is null for a missing key.
     */
    public static String getMetaData(Context context, String metaName) {
        String metaData = "";
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null == ai) {
            return metaData;
        }
        metaData = ai.metaData.getString(metaName);
        return  metaData;
    }

  /**
   * Hides the keyboard using the window token of the focused view and does nothing when no view
   * has focus; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
   */
  public static void hideSoftKeyboard(Activity activity) {
    View view = activity.getCurrentFocus();
    if (view != null) {
      InputMethodManager inputManager = (InputMethodManager) activity
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(view.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }

  }

}
