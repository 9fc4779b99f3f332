/*
 * Wraps one Activity to launch other apps, copy text to the clipboard, show short toasts and check
 * whether a package is installed. getInstance must be called before any helper; it keeps one
 * shared object whose Activity field each call overwrites, so every helper acts on the most
 * recently passed Activity.
 */
package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class Utils {
	private Activity activity;
	private static Utils mInstance;
	
	/**
	 * One instance; it works on the Activity passed last, so a new launch replaces a finished one.
	 */
	public static Utils getInstance(Activity act){
		if(mInstance == null){
			mInstance = new Utils(act);
		}else{
			mInstance.activity = act;
		}
		return mInstance;
	}
	
	private Utils(Activity act){
		activity = act;
	}
	
	public void awakeApp(String packageName){
		try {
			// Any exception from looking up or starting the launch intent drops into the
			// store-page fallback below.
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// App cannot be launched: open its store page instead
			final String gpUrl = "market://details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException notFound) {
				// No app store to open it either
				notFound.printStackTrace();
			}
		}
	}
	
	public void copyToPasteboard(final String content){
		try {  
			  
			Runnable copyTask = new Runnable()  
			{  
			  
			@Override  
			public void run() {  
			  
			ClipboardManager clipboard =  (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", content);
			clipboard.setPrimaryClip(clip);
			  
			}  
			  
			};  
			  
			// runOnUiThread runs the copy at once on the UI thread, otherwise posts it, so the
			// clipboard may change only after this method returns.
			activity.runOnUiThread(copyTask);  
			  
			} catch (Exception e) {  
			  
			e.printStackTrace();  
			  
			} 
	}
	
	public void showToast(CharSequence message){
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
	
	public boolean isAppInstalled(String packageName){
		PackageManager pm = activity.getPackageManager();
		boolean app_installed = false;
	    PackageInfo pi = null;
		try {
			// Flags 0 asks for basic package info only; NameNotFoundException leaves pi null, so
			// the method returns false.
			pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    if(pi != null){
	    	app_installed = true;
	    }
	    
	    return app_installed;
	}
}
