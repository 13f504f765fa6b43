/*
 * Device and asset helpers reached through a lazily created singleton, whose methods take Object
 * parameters and cast them to AssetManager or Activity inside, so a wrong type throws
 * ClassCastException. Asset copying and unzipping each have a form that hands its arguments to a
 * copythread or zipthread runnable on a new thread, next to the synchronous CopyFile and
 * UnZipFileTemp. Other methods read the CPU hardware line, memory figures, a whole asset file, the
 * SIM carrier and the network type, and install an APK through an intent. InitCatchException sets
 * up a single exceptioncatch instance, which SetAccount then feeds.
 */
package com.zp.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class api {
    /**
     * Created by the first instance() call without locking.
     */
    private static api _instance;
    public static api instance()
    {
        if (_instance == null)
        {
            _instance = new api();
        }
        return _instance;
    }
    /**
     * Reads /proc/cpuinfo line by line and returns the part after the first colon of the first
     * line containing "Hardware", with the leading space kept: "Hardware\t: X1" gives " X1".
     * Returns null when no line matches or reading throws an IOException.
     */
    public String GetCpuInfo()
    {
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text;
			while(true)
			{
				text = br.readLine();
			    if(text == null)
			    	break;
			    else if(text.contains("Hardware"))
			    {
			    	fr.close();
					br.close();
					return text.split(":")[1];
			    }
			}
			br.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
        return null;
    }

    /**
     * Returns at once; the copy runs on a new thread with these arguments, and no result reaches
     * the caller.
     */
    public void CopyFileThread(Object context, String filename, String newPath, boolean cover)
    {
    	copythread run = new copythread();
    	run.SetData(context, filename, newPath ,cover);
    	Log.e("ZP", "newPath: " + newPath);
    	new Thread(run).start();
    }

    /**
     * context must be an AssetManager. Copies the asset filename to newPath in 1024-byte chunks,
     * creating missing parent directories. Returns false when the asset lists child entries, when
     * newPath exists and cover is false, or on IOException, and true after a full copy. Both
     * streams are closed in finally.
     */
    public boolean CopyFile(Object context, String filename, String newPath, boolean cover){
       AssetManager assetManager = (AssetManager)context;
        if(assetManager == null){
            Log.v("ZP", "AssetManager Is Null");
            return false;
        }
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = assetManager.open(filename);
            if(myInput == null)
            	return false;
            String files[] = assetManager.list(filename);
            if (files.length > 0)
            {
            	return false;
            }
            else
            {
                File file = new File(newPath);
                if (!file.exists()) {
                	File parentFile = file.getParentFile();
                    if(!parentFile.exists())
                    	parentFile.mkdirs();
                	file.createNewFile();
                }
                else
                {
                	// With cover the old file is deleted and recreated, so newPath ends up holding
                	// only the asset's bytes.
                	if (cover)
                	{
                        file.delete();
                        file.createNewFile();
                	}
                	else
                	{
                		return false;
                	}
                }
                myOutput = new FileOutputStream(file);
            }
            int size = 1024;
            byte[] buffer = new byte[size];
            int length;
            while ((length = myInput.read(buffer)) != -1){
                myOutput.write(buffer, 0 ,length);
            }
            myOutput.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
            	Log.e("ZP", e.toString());
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Returns the VM's maximum heap in whole megabytes, truncated: 268435456 bytes gives 256.
     * Total and free heap are only logged.
     */
    public int GetMaxMemory(Object context)
    {
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024);
        int totalMemory = (int)(Runtime.getRuntime().totalMemory() / 1024 / 1024);
        int freeMemory = (int)(Runtime.getRuntime().freeMemory() / 1024 / 1024);
        Log.e("ZP", "maxMemory: " + maxMemory + "--" + "totalMemory: " + totalMemory + "--" + "freeMemory: " + freeMemory);
         return maxMemory;
    	
    }
    
    
    /**
     * context must be an Activity. Returns the system's available memory in whole megabytes from
     * MemoryInfo.availMem, 1610612736 bytes giving 1536, or -1 when context is null.
     */
    public int GetAndroidRemianMemory(Object context)
    {
    	Activity activity = (Activity)context;
    	int freeMemory = -1;
    	if (activity != null)
    	{
    		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    		activityManager.getMemoryInfo(memoryInfo);
    		freeMemory = (int)(memoryInfo.availMem / 1024 / 1024);
    		Log.e("ZP", "memoryInfo.totalMem: " + memoryInfo.totalMem + "--" + "memoryInfo.availMem: " + memoryInfo.availMem + "--" + "memoryInfo.lowMemory: " + memoryInfo.lowMemory);
    	}
    	return freeMemory;
    }
    
    /**
     * Returns at once; extraction runs on a new thread and no success flag reaches the caller.
     */
    public void UnZipFile(Object context, String file, String outputDirectory, boolean cover)
    {
    	zipthread run = new zipthread();
    	run.SetData(context, file, outputDirectory, cover);
    	Log.e("ZP", "newPath: " + outputDirectory);
    	new Thread(run).start();
    }
    
    /**
     * Returns true when every entry is extracted, false when the archive can't be read.
     */
    public boolean UnZipFileTemp(Object context, String file, String outputDirectory){
        AssetManager assetManager = (AssetManager)context;
        if(assetManager == null){
            Log.v("ZP", "AssetManager Is Null");
            return false;
        }
    	// The output directory is created first, even if the archive later fails to open.
    	File fileDir = new File(outputDirectory);
        if(!fileDir.exists()){
        	fileDir.mkdirs();
        }
        InputStream myInput;
        ZipInputStream zipInputStream;
		try {
			myInput = assetManager.open(file);
			if(myInput == null)
				return false;
			zipInputStream = new ZipInputStream(myInput);
			ZipEntry zipEntry = null;
            byte[] buffer = new byte[1024];
            while((zipEntry = zipInputStream.getNextEntry()) != null){
                String entryName = zipEntry.getName();
                // Entry names are appended to outputDirectory with no separator added, so it needs
                // a trailing one: "out" and "a/b.txt" give "outa/b.txt".
                entryName = outputDirectory + entryName;
                if(zipEntry.isDirectory()){
                    // The whole path is turned into ISO-8859-1 bytes and decoded as GB2312; ASCII
                    // paths come out unchanged, since both charsets share the ASCII range.
                    entryName = new String(entryName.getBytes("8859_1"), "GB2312");
                    File dir = new File(entryName);
                    if(!dir.exists()){
                        //noinspection ResultOfMethodCallIgnored
                        dir.mkdirs();
                    }
                    // Directories only need creating; the entry is closed and the loop moves to
                    // the next.
                    zipInputStream.closeEntry();
                    continue;
                }else{
                    entryName = new String(entryName.getBytes("8859_1"), "GB2312");
                    File targetFile = new File(entryName);
                    // A file that already exists is skipped, not overwritten; its entry is closed
                    // unread.
                    if(!targetFile.exists()){
                        File parentFile = targetFile.getParentFile();
                        if(!parentFile.exists()){
                            parentFile.mkdirs();
                        }
                        //noinspection ResultOfMethodCallIgnored
                        targetFile.createNewFile();
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(entryName));
                        int len;
                        // Reads in 1024-byte steps until read returns -1 at the end of this entry,
                        // not of the archive.
                        while ((len = zipInputStream.read(buffer, 0, 1024)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        zipInputStream.closeEntry();
                        os.close();
                    }else {
                        zipInputStream.closeEntry();
                    }
                }
            }
            zipInputStream.close();
            
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;	
    }
    
    /**
     * Holds the single exceptioncatch instance; InitCatchException creates it once and later calls
     * return early.
     */
    private exceptioncatch crashCatcher;
    public void InitCatchException(Object context)
    {
    	if (crashCatcher != null)
    	{
    		return;
    	}
    	crashCatcher = new exceptioncatch();
    	crashCatcher.Init(context);
    }
    /**
     * Forwards the account to the catcher; before InitCatchException has run it does nothing.
     */
    public void SetAccount(String account)
    {
    	if (crashCatcher != null)
    	{
    		crashCatcher.SetAccount(account);
    	}
    }
    
    /**
     * context must be an Activity; null does nothing. Opens the system installer for the APK at
     * path. From Android N the file is shared through a FileProvider whose authority is the
     * package name plus ".fileprovider", which the manifest must declare, with read permission
     * granted, as file URIs can't leave the app there; older versions use a file URI.
     */
    @SuppressLint("NewApi")
    public void InstallAPK(Object context, String path)
    {
    	Activity activity = (Activity)context;
        if (activity != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the start goes through the application context rather
            // than the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(path);
            Uri uri;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName()+".fileprovider",file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            activity.getApplicationContext().startActivity(intent);
        }
    }
    /**
     * Returns whether the package manager reports the named vendor screen feature, or false when
     * context is null.
     */
    @SuppressLint("NewApi")
    public boolean IsHeteromorphism(Object context)
    {
    	Activity activity = (Activity)context;
    	if (activity != null)
    	{
	    	PackageManager pm = activity.getPackageManager();
	    	return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    	}
    	else
    	{
    		return false;
    	}
    }
    /**
     * Returns the whole asset as a byte array, or null when the AssetManager is null, open fails
     * or reading throws.
     */
    public byte[] ReadFile(Object assetManager, String filename)
    {
        AssetManager assetmanager = (AssetManager)assetManager;
        if(assetmanager == null){
            Log.v("ZP", "AssetManager Is Null");
            return null;
        }
        InputStream input = null;
        byte[] buffer = null;
        try {
            input = assetmanager.open(filename);
            if(input == null)
            	return null;
        	// Read to the end of the stream, as available() and one read may cover only part of it.
        	ByteArrayOutputStream output = new ByteArrayOutputStream();
        	byte[] chunk = new byte[1024];
        	for (int length; (length = input.read(chunk)) != -1; ) {
        		output.write(chunk, 0, length);
        	}
        	buffer = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) {
                	input.close();
                }
            } catch (IOException e) {
            	Log.e("ZP", e.toString());
                e.printStackTrace();
            }
        }
        return buffer;
    }
    /**
     * Matches the SIM operator code against three fixed code groups and returns the matching
     * carrier name; an unlisted code, a null operator or a null context gives the no-carrier
     * string.
     */
    public String GetMobileCarrier(Object context)
    {
    	Activity activity = (Activity)context;
        if (activity != null)
        {
        	TelephonyManager phoneManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        	String operator = phoneManager.getSimOperator();
        	if (operator != null)
        	{
        		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007") || operator.equals("46008"))
        			return "中国移动";
        		else if(operator.equals("46001") || operator.equals("46006") || operator.equals("46009"))
        			return "中国联通";
        		else if(operator.equals("46003") || operator.equals("46005") || operator.equals("46011"))
        			return "中国电信";
        	}
        }
        return "无运营商";
    }
    /**
     * Returns "Wifi" for an active Wi-Fi network; for any other active network the telephony
     * network type decides the result. A null context, a missing ConnectivityManager or no active
     * network all give "无服务".
     */
    public String GetNetworkType(Object context)
    {
    	Activity activity = (Activity)context;
		if (activity != null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null)
				{
					boolean isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
					if (isWifi)
					{
						return "Wifi";
					}
					else
					{
						TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
						// LTE gives "4G", the listed 2G and 3G codes "2G" and "3G". Any other mobile
						// code falls through to "无服务", the same result as having no network.
						switch (tm.getNetworkType())
						{
						case TelephonyManager.NETWORK_TYPE_LTE:
							return "4G";
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							return "2G";
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							return "3G";
						default:
							break;
						}
					}
				}
			}
		}
		return "无服务";
    }
}
