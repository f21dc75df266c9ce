// Stand-in for kbeanie image-chooser's ChosenImage (not served): where a chosen image and its thumbnail were kept.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;
	private final String fileThumbnail;

	ChosenImage(String filePathOriginal, String fileThumbnail) {
		this.filePathOriginal = filePathOriginal;
		this.fileThumbnail = fileThumbnail;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}
}
