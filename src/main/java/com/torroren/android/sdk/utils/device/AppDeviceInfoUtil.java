/*
 * Static helpers that read the running app's label, version and package from the PackageManager
 * and the device maker and model from Build, and combine them with fixed SDK version literals and
 * the system "http.agent" property into text for logs and a user-agent string. getApplicationInfo
 * and getApplicationUserAgent both find the package through getPackageName, and if that lookup
 * fails they log the error and leave the version fields empty. getAppInfoLog builds on
 * getApplicationInfo and adds the core library version and values read at call time from the
 * shared preferences reached through CheckIfReal.
 */
package com.torroren.android.sdk.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;

public class AppDeviceInfoUtil
{

	/**
	 * extract the application name as defined by the developer in the strings.xml
	 * @return the application label, or the non-localized label if no label resource is set
	 */
	public static String getApplicationName(Context _context)
	{
		ApplicationInfo applicationInfo = _context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A labelRes of 0 means no label resource is set, so the plain label from the manifest is
		// used instead, or the package name when there is none.
		return stringId == 0 ? String.valueOf(applicationInfo.loadLabel(_context.getPackageManager())) : _context.getString(stringId);
	}
	
	public static String getDeviceName() {
		// No separator is added between the two parts, so manufacturer "M" and model "X1" give
		// "MX1".
		return Build.MANUFACTURER + Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Only a model that starts with the manufacturer is changed. replace removes every
		// occurrence of the manufacturer, not just the prefix, and keeps any space, so "M" and "M
		// X1" give " X1".
		if (model.startsWith(manufacturer)) {
			return model.replace(manufacturer, "");
		}
		return model;
	}

	public static String getApplicationInfo(Context _context)
	{
		String applicationInfo = "";

		applicationInfo += "\nSDK: " + "5.15.0" +
				"(" + "2004200808" + ") - " +
				"2020-04-20T08:08:32Z" + "\n";

		String buildTime = CheckIfReal.builtTime;
		String versionName = "";
		String versionCode = "";
		try {
			// Each field makes its own getPackageInfo call. If the lookup throws, the exception is
			// logged and any field not yet set stays empty, so the line then reads "SDK based
			// app:() - " followed by the build time.
			versionName = _context.getPackageManager().getPackageInfo(getPackageName(_context), 0).versionName;
			versionCode = String.valueOf(_context.getPackageManager().getPackageInfo(getPackageName(_context), 0).versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			LogAV.e(e.getMessage());
		}

		applicationInfo += "SDK based app:" + versionName + "(" + versionCode + ") - " + buildTime + "\n";
		// If the property is unset, string concatenation writes the text "null".
		applicationInfo += "\n Device Agent: "+ System.getProperty("http.agent");
		applicationInfo += "\n Device Info :"+ getDeviceName();

		return applicationInfo;
	}

	public static String getApplicationUserAgent(Context _context){
		String appUA = "";
		// Sections are separated by "###" and fields within a section by ":". The order is
		// package, SDK section, app section (build time, version name, version code), then the
		// http agent.
		appUA += getPackageName(_context) + "###";
		appUA += "SDK:" + "2020-04-20T08:08:32Z" + ":" + "5.15.0" + ":" + "2004200808" + "###";
		String buildTime = CheckIfReal.builtTime;
		String versionName = "";
		String versionCode = "";
		try {
			versionName = _context.getPackageManager().getPackageInfo(getPackageName(_context), 0).versionName;
			versionCode = String.valueOf(_context.getPackageManager().getPackageInfo(getPackageName(_context), 0).versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			LogAV.e(e.getMessage());
		}
		appUA += "App::" + buildTime + ":" + versionName + ":" + versionCode + "###";
		appUA += ""+ System.getProperty("http.agent");
		return appUA;
	}
    
    public static String getVersion(Context _context)
	{
		// The placeholder is returned only when an exception occurs; a missing versionName is
		// returned as it is.
		String version = "(Non-retrievable)";
		try
		{
			PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			version =  pInfo.versionName ;
		}
		catch (Exception e)
		{
			LogAV.e(e.getMessage());
		}
		return version;
	}
    
    public static String getVersionForCoreSetup(Context _context)
	{
		String version = "(Non-retrievable)";
		try
		{
			PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);			
		    // The fixed revision suffix is appended only on success; the fallback placeholder has
		    // no suffix.
		    version =  pInfo.versionName + " (Rev. b62cf28f9)";
		}
		catch (Exception e)
		{
			LogAV.e(e.getMessage());
		}
		return version;
	}
    
	public static String getPackageName(Context _context)
	{
		return _context.getPackageName();
	}
	
	
	public static String getAppInfoLog()
	{
		String appLog = "";
		// Requires the CheckIfReal application context to be set before this is called.
		appLog += "App-Entity: " + AppDeviceInfoUtil.getPackageName(CheckIfReal.getApplicationContext()) +"\n";
		appLog += "App-Info: " + AppDeviceInfoUtil.getApplicationInfo(CheckIfReal.getApplicationContext()) +"\n";
		// The version and the build information are joined with no separator between them.
		appLog += "Core-Info: " + Core.getVersion() +  Core.getBuildInformation() + "\n";
		// Each preference is read when the log is built, so the text shows the values stored at
		// that moment.
		appLog += "Core-Settings: " + CheckIfReal.getCheckIfReal().getSharedPreferences().coreSettings().get() +"\n";
		appLog += "Firebase-ID: " + CheckIfReal.getCheckIfReal().getSharedPreferences().pushNotificationID().get() + "\n\n";

		appLog += "Session-ID: " + CheckIfReal.getCheckIfReal().getSharedPreferences().sessionID().get() + "\n";
		appLog += "Last-scanned-SLID: " + CheckIfReal.getCheckIfReal().getSharedPreferences().savedSLID().get() + "\n\n\n";

		return appLog;
	}
}
