/*
 * Lists the kinds of media an item can carry, with none meaning no media.
 */
package com.mibedor.feecha.android.data;

public enum FeechaMediaType {
	video, image, link, none;

}
