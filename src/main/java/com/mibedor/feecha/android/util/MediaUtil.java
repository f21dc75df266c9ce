/*
 * Static helpers that turn a picked image's Uri into a file path, read a file's extension, MIME
 * type and EXIF location, check for a camera and name uploads. The extension from getFileExtension
 * feeds the JPEG check, the content type and the upload name.
 */
package com.mibedor.feecha.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.mibedor.feecha.android.data.LatLonPoint;

import java.io.IOException;
import java.util.Locale;

/**
 * Helpers for the photos a user picks or takes and then uploads.
 */
public class MediaUtil {

	/**
	 * The file path behind a picked image, or null when it is not a file stored on the device.
	 */
	public static String convertMediaStoreUriToFilepath(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path, so no query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}

		String path = null;
		// Other Uris are asked for the DATA column, and a null cursor, an empty result or a null
		// value all end as null.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// getColumnIndexOrThrow throws if the result has no DATA column.
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	public static boolean isFileJpeg(String fileName) {
		String extension = getFileExtension(fileName);
		// Only the extension is checked, not the file's content.
		return extension.equals("jpg") || extension.equals("jpeg");
	}

	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Where the photo was taken, from its EXIF tags, or null when it carries no location.
	 */
	public static LatLonPoint getLocationFromImageMeta(String path) {
		try {
			float[] latLong = new float[2];
			// A null path skips ExifInterface; getLatLong fills the array with latitude and then
			// longitude and returns false when the tags are missing.
			if (path != null && new ExifInterface(path).getLatLong(latLong)) {
				return new LatLonPoint(latLong[0], latLong[1]);
			}
		} catch (IOException e) {
			// A file that cannot be read counts the same as one without a location.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A name no other upload of this user has: for example "42_feecha_1400000000000.jpg".
	 */
	public static String generateFilenameForUpload(String userId, String filePath, String mediaCategory) {
		// The extension comes from the source path, so a path without one gives a name ending in a
		// dot.
		return userId + "_" + mediaCategory + "_" + System.currentTimeMillis() + "." + getFileExtension(filePath);
	}

	public static String getContentType(String fileName) {
		String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName));
		// An unknown extension, or the empty one, falls back to the generic binary type.
		return contentType != null ? contentType : "application/octet-stream";
	}

	/**
	 * The lower-case extension without its dot: "photo.JPG" gives "jpg". "" when there is none.
	 */
	public static String getFileExtension(String fileName) {
		// A dot anywhere counts, so "a.b/c" gives "b/c", and a trailing dot gives ""; Locale.US
		// keeps the lower-casing the same whatever the device locale.
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}
}
