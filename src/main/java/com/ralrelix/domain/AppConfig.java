/*
 * Holds process-wide settings in static fields that the rest of the app reads directly. The static
 * initializer sets fixed defaults, builds the external-storage paths, clears the flags and creates
 * the empty DRM map. initialize(Context) must run next: it stores the context, reads a saved
 * storage folder and fills in the package name and version. buildSignature and buildRequestHeaders
 * depend on those values, so calling them earlier gives a missing context or null and zero header
 * values.
 */
package com.ralrelix.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralrelix.vo.CommonUtils;

import util.StringUtils;

import java.io.File;
import java.util.HashMap;

public abstract class AppConfig 
{

    public static String appDirName,appName,buildChannel,
                         cacheDir,cacheRoot,databaseName,
                         filesDirPath,freeEdition, language,
                         packageName,appFolderPath, sdcardPath,
                         sharedKey,tempDir,trialEdition,versionName;
    public static boolean debugFlag,logFlag,networkFlag,syncFlag; 
    /** Set once a borrow went through. */
    public static boolean borrowSucceeded;
    /** The app's code at the library directory (SSO login); brandCode "" means no brand. */
    public static String appCode, brandCode = "";
    /** Licence of the PDF library; the build carries none. */
    public static String pdfCompany, pdfEmail, pdfKey;
    public static Context appContext;
    public static long versionCode;
    public static int downloadState, readyState; 

    /**
     * Raw map from vendor key to DrmInfo; DrmContent.setVendor reads it and falls back to the
     * "default" key when a vendor has no entry.
     */
    public static final HashMap drmInfoMap;    
    static 
    {
        appName = "HyReader3";
        appDirName = "ralrelix3";
        freeEdition = "free";
        language = "zh-TW";
        databaseName = "hyreader.db";
        sharedKey = "YOUR_SHARED_KEY";
        trialEdition = "trial";
    	// sdcardPath always ends with "/", so appending appName and "/" gives a folder path; for a
    	// storage directory "/storage/emulated/0" the results are "/storage/emulated/0/" and
    	// "/storage/emulated/0/HyReader3/".
    	File file = Environment.getExternalStorageDirectory();
    	sdcardPath = file.getParent() + "/" + file.getName() + "/";
    	appFolderPath = StringUtils.appendAll(new StringBuilder().append(sdcardPath), appName, "/");
        downloadState = 0;
        readyState = 0;
        debugFlag = false;
        networkFlag = false;
        syncFlag = false;
        logFlag = false;
        drmInfoMap = new HashMap();
    }

    /**
     * A null input is returned as null; otherwise the bytes of s followed by the device's unique
     * id go to e_2.g, so appContext must already be set by initialize.
     */
    public static String buildSignature(String s) 
    {
    	return s == null ? s : com.bumptech.glide.e_2.g((s + CommonUtils.getUniqueId(appContext)).getBytes());
    }

    /**
     * Builds five name/value header pairs in a fixed order; before initialize succeeds the bundle
     * id and build version are null and the build number is "0".
     */
    public static String[][] buildRequestHeaders(String s)
    {
        return (new String[][] {
            new String[] {
                "Reader-Domain-Id", s
            }, new String[] {
                "Reader-Bundle-Id", packageName
            }, new String[] {
                "Reader-App-Runtime", "android"
            }, new String[] {
                "Reader-Build-Version", versionName
            }, new String[] {
                "Reader-Build-Number", Long.toString(versionCode)
            }
        });
    }

    public static void initialize(Context context)
    {
        appContext = context;
        filesDirPath = context.getFilesDir().getAbsolutePath();
        // A folder saved under the "sdcard_folder" preference replaces the default path, and
        // appFolderPath is rebuilt so that it follows the saved folder.
        SharedPreferences shared = appContext.getSharedPreferences("sdcard_folder", 0);
    	sdcardPath = shared.getString("sdcard_folder", sdcardPath);
    	appFolderPath = StringUtils.appendAll(new StringBuilder().append(sdcardPath), appName, "/");
        try
        {
            
        	// If the package lookup throws, the next three assignments are all skipped, so
        	// packageName, versionName and versionCode keep their earlier values; only the stack
        	// trace is printed.
        	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	versionName = packageInfo.versionName;
        	versionCode = packageInfo.versionCode;
            
            packageName = context.getPackageName();
            
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }   
    }

    public static void setLanguage(String s)
    {
    	// Matching ignores case, so "CN" gives "zh-CN" and "En" gives "en-US"; any other code
    	// gives "zh-TW", and a null s throws NullPointerException.
    	language = "cn".equals(s.toLowerCase()) ? "zh-CN" : "en".equals(s.toLowerCase()) ? "en-US" : "zh-TW";
    }

    public AppConfig()
    {
    }
}
