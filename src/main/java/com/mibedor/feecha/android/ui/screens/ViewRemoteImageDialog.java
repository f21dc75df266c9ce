/*
 * Shows one image in a dialog, choosing its source in the constructor: a supplied drawable first,
 * else the remote URL through Universal Image Loader, else a default drawable resource. The dialog
 * is its own loader listener and keeps in loadingFailed whether the last remote load failed. A tap
 * then either dismisses the dialog or, after a failure, starts the same load again. On show, the
 * image view is sized to the full screen.
 */
package com.mibedor.feecha.android.ui.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.mibedor.feecha.android.util.Screen;

public class ViewRemoteImageDialog extends ViewImageDialog implements ImageLoadingListener
{
    private String 		fullImageUrl;
    private ImageLoader	imageLoader;
    /**
     * Stays null unless the URL branch runs; retries in onPhotoTap pass these same options.
     */
    DisplayImageOptions options;
    private boolean     loadingFailed = false;

    public ViewRemoteImageDialog(final Context context, final ImageLoader imageLoader, final String fullImageUrl, int defaultImageId, Drawable feechaImage)
    {
    	super(context);
        this.fullImageUrl = fullImageUrl;
        this.imageLoader = imageLoader;

        if (feechaImage != null)
        {
            imageView.setImageDrawable(feechaImage);
        } else if (fullImageUrl != null && !fullImageUrl.equals(""))
        {
            // Disk caching is always on; memory caching is added only above API level 10.
            if (Build.VERSION.SDK_INT > 10) {
                options =   new DisplayImageOptions.Builder()
                                .cacheOnDisc()
                                .cacheInMemory()
                                .build();
            } else {
                options =   new DisplayImageOptions.Builder()
                                .cacheOnDisc()
                                .build();
            }
        	this.imageLoader.displayImage(fullImageUrl, imageView, options, this);
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(defaultImageId));
        }
    }

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		/* do nothing */
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Set here so that the next tap retries the load instead of closing the dialog.
		loadingFailed = true;
        System.err.println("Image loading falied at ViewImageDialog. Due to " + failReason);
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadingFailed = false;
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
        /* do nothing */
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// When a drawable or the default image was shown, no load ran and the flag stays false, so
		// a tap dismisses.
		if (!loadingFailed)
			this.dismiss();
		else
            imageLoader.displayImage(fullImageUrl, imageView, options, this);
	}
	
	@Override
	public void show()
	{
		super.show();
		// The cast assumes the image view's layout params are LinearLayout params; null params
		// leave the size unchanged.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		if (lp != null)
		{
			lp.width = Screen.getInstance().width();
			lp.height = Screen.getInstance().height();
		}
	}
}
