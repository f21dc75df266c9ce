// Stand-in for kbeanie image-chooser's ImageChooserManager (not served): picks or takes a picture and keeps it in the app's files.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	private static final int THUMBNAIL_SIZE = 300;

	private final Activity activity;
	private final int type;
	private final File folder;
	private final boolean shouldCreateThumbnails;
	private ImageChooserListener listener;
	private String filePath;

	/**
	 * Images are kept in folderName under the app's external files, or its own files where there
	 * are none.
	 */
	public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		File root = activity.getExternalFilesDir(null);
		// The library does not use the app's folders; it keeps images under folderName in shared
		// external storage.
		this.folder = new File(root != null ? root : activity.getFilesDir(), folderName);
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the gallery or the camera for the activity's result, with the chooser type as the
	 * request code, and returns the path the image will be kept at.
	 */
	public String choose() throws Exception {
		if (listener == null) {
			throw new IllegalArgumentException("ImageChooserListener not set");
		}
		filePath = newFilePath();
		Intent intent;
		if (type == ChooserType.REQUEST_PICK_PICTURE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		} else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		} else {
			throw new IllegalArgumentException("Unknown chooser type " + type);
		}
		activity.startActivityForResult(intent, type);
		return filePath;
	}

	/**
	 * Takes back the path that choose returned, for a manager made anew after the activity was.
	 */
	public void reinitialize(String path) {
		filePath = path;
	}

	/**
	 * Keeps the image the result brings (a picked one is copied in) and hands it to the listener
	 * from a background thread.
	 */
	public void submit(final int requestCode, final Intent data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
						filePath = filePath != null ? filePath : newFilePath();
						copy(activity.getContentResolver().openInputStream(data.getData()), filePath);
					}
					String thumbnail = shouldCreateThumbnails ? createThumbnail(filePath) : filePath;
					listener.onImageChosen(new ChosenImage(filePath, thumbnail));
				} catch (IOException e) {
					listener.onError(e.getMessage());
				}
			}
		}).start();
	}

	private String newFilePath() {
		folder.mkdirs();
		return new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	private static void copy(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Scales the image to fit THUMBNAIL_SIZE pixels and keeps it beside the original.
	 */
	private static String createThumbnail(String path) throws IOException {
		Bitmap image = BitmapFactory.decodeFile(path);
		if (image == null) {
			throw new IOException("Not an image: " + path);
		}
		// A 1200 by 900 image gives scale 300/1200 = 0.25 and a 300 by 225 thumbnail, while one
		// smaller than 300 on both sides keeps its size.
		float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
		Bitmap thumbnail = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
		File original = new File(path);
		String thumbnailPath = new File(original.getParentFile(), "thumb_" + original.getName()).getAbsolutePath();
		OutputStream out = new FileOutputStream(thumbnailPath);
		try {
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return thumbnailPath;
	}
}
