/*
 * Receives media results as a bitmap plus a file path, with a separate method each for chosen and
 * taken photos and videos.
 */
package com.mibedor.feecha.android;

import android.graphics.Bitmap;

/**
 * Interface for callbacks expecting media (Images & Video)
 *
 */
public interface MediaResultReadyCallback {
    public void photoChosen(Bitmap mediaChosen, String filePath);
    public void photoTaken(Bitmap mediaChosen, String filePath);
    public void videoChosen(Bitmap mediaChosen, String filePath);
    public void videoTaken(Bitmap mediaChosen, String filePath);
}
