// Stand-in for kbeanie image-chooser's ImageChooserListener (not served): hears, off the main thread, what was chosen.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
