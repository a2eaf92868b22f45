/*
 * Reads facts about an installed package through PackageManager. An instance captures the caller's
 * package name and PackageManager at construction, and its getters query them for icon, version
 * name, label and requested permissions. getAppSignature instead takes any package name. Each
 * instance getter catches NameNotFoundException and then returns null, while the static getAppInfo
 * reads a manifest meta-data string and keeps the empty string if anything throws.
 */
package com.dorvafen.mfsdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class AppInfo {
	private String mPackageName;
	private PackageManager pm;
	
	public AppInfo(Context c){
		mPackageName = c.getPackageName();
		pm = c.getPackageManager();		
	}
	
	public Drawable getAppIcon(){
		Drawable appIcon = null;
		try {
			appIcon = pm.getApplicationInfo(mPackageName,0).loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return appIcon;
	}
	
	/**
	 * 获取版本信息
	 * @return
	 */
	public String getAppVersion(){
		String version = null;
		try {
			version = pm.getPackageInfo(mPackageName, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * 获取应用名
	 * @return
	 */
	public String getAppName(){
		String name = null;
		try {
			name = pm.getApplicationInfo(mPackageName,0).loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * 获取应用需要的权限列表
	 * @return
	 */
	public String[] getAppPremission(){
		String[] premissions = null;
		try {
			// GET_PERMISSIONS is needed for requestedPermissions to be filled; the array is null
			// when the manifest requests no permissions.
			PackageInfo pkinfo = pm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
			premissions = pkinfo.requestedPermissions;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return premissions;
	}
	
	/**
	 * 获取应用签名
	 * @return
	 */
	public String getAppSignature(String packageName){
		String signature = null;
		try {
			// Uses only the first entry of the signatures array and renders it as a hex character
			// string with toCharsString.
			Signature sig = pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES).signatures[0];
			signature = sig.toCharsString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return signature;
	}


	/**
	 * Every exception is swallowed, leaving the empty string; a missing key instead returns the
	 * Bundle's null.
	 */
	public static String getAppInfo(Context context, String key) {
		String value = "";
		PackageManager pm = context.getPackageManager();
		ApplicationInfo app = null;
		try {
			app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			value = bundle.getString(key);
		} catch (Exception ignored) {
		}
		return value;
	}
}
