// Stand-in for kbeanie image-chooser's ChooserType (not served): what to choose with, used as the request code.
package com.kbeanie.imagechooser.api;

public class ChooserType {

	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
}
