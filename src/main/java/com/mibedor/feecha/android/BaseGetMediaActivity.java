/*
 * Contract for launching photo and video capture or picking.
 */
package com.mibedor.feecha.android;

import android.os.Bundle;

public interface BaseGetMediaActivity {
	
	public void startActivityToTakePhoto(Bundle metaData);
	
	public void startActivityToTakeVideo();
	
	public void startActivityToChooseExisitingPhoto(Bundle metaData);
	
	public void startActivityToChooseExisitingVideo();
}
