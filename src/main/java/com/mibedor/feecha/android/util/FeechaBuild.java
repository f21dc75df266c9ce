package com.mibedor.feecha.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mibedor.feecha.android.FeechaApp;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * 
 * Decides from the device's API level, cores and screen whether the main build should be used
 */
public class FeechaBuild {
	
	private static FeechaBuild feechaBuild;
	
	private boolean isMainBuild = false;
	
	

	/**
	 * The first call runs the device checks. Later calls return that same instance, so the
	 * decision is fixed for the rest of the process.
	 */
	public static FeechaBuild getInstance(){
		if(feechaBuild == null){
			feechaBuild = new FeechaBuild();
		}
		return feechaBuild;
	}
	
	/**
	 * The checks run in order and the first match wins. Below API 14 is never main, and API 16 and
	 * up always is. On API 14–15, more than one core means main. Otherwise low or default density
	 * means light, and high density means light only on small or normal screens.
	 */
	private FeechaBuild(){
		Context context = FeechaApp.getAppContext();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		if(Build.VERSION.SDK_INT<14){ //lower than API level 14?
			this.setMainBuild(false);
		}
		else if(Build.VERSION.SDK_INT>=16){ //android 4.1 or higher
			this.setMainBuild(true);
		}
		else if(this.getNumCores()>1){ //more than one core?
			this.setMainBuild(true);
		}
		//check for densities that need the light version, otherwise, we're good
		else if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
			this.setMainBuild(false);
		}
		//other density that needs light version?
		else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
			// Keeps only the size bits of screenLayout; the other bits hold unrelated flags.
			int sizeOfScreen = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

			//Check if it's a small screen
			if(sizeOfScreen==Configuration.SCREENLAYOUT_SIZE_SMALL){
				this.setMainBuild(false);
			}
			//Check if it's a normal screen
			else if(sizeOfScreen==Configuration.SCREENLAYOUT_SIZE_NORMAL){
				this.setMainBuild(false);
			}
			else{
				this.setMainBuild(true);
			}
		}
		else{
			this.setMainBuild(true);
		}
	
	}
	
	
	

	/**
	 * Is it fine to display the main build?
	 */
	public boolean isMainBuild() {
		return isMainBuild;
	}

	private void setMainBuild(boolean isFeechaPro) {
		this.isMainBuild = isFeechaPro;
	}

	/** Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * @return The number of cores, or 1 if failed to get result
	 */
	private int getNumCores(){
	    try{
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");

	        //Filter to only list the devices we care about
	        class CpuFilter implements FileFilter {
	            @Override
	            public boolean accept(File pathname) {
	                //Check if filename is "cpu", followed by a single digit number
	                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                    return true;
	                }
	                return false;
	            }
	        }

	        //Return the number of cores (virtual CPU devices)
	        File[] files = dir.listFiles(new CpuFilter());
	        // listFiles returns null when the directory can't be listed, and the exception that
	        // follows falls through to the 1-core default.
	        return files.length;
	    }
	    catch(Exception e){
	        //Default to return 1 core
	        return 1;
	    }
	}
	
	
	
	
	
}
