/*
 * Loads Android images from resources, files and the MediaStore and transforms them as bitmaps:
 * scaling, cropping, recoloring, layering, flipping, rotating and encoding to bytes or Base64.
 * Most methods cast the Drawable to BitmapDrawable, take its Bitmap, build a new Bitmap and wrap
 * it again with the caller's Resources, while drawBorder writes into the given bitmap itself. The
 * ratio-based loaders call getDrawable and then scaleImage, and take density and ratios from
 * Screen when they are passed 0. getImageFromFile and getImageThumbnailFromMediaStore apply EXIF
 * orientation through getRotatedBitmapFromExif for JPEG paths. Every method is static and no state
 * is shared between calls.
 */
package com.mibedor.feecha.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.mibedor.feecha.android.data.BoxScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtil {


    /*
     * 获取数字资源，转化为Drawable
     */
    public static Drawable getDrawable(Context context, int res, int dpi) {
        // A dpi of 0 means no density was given, so one is taken from Screen for the default
        // display; any other value is used as given.
        if(dpi == 0) {
            WindowManager windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            dpi = Screen.getScreenDensity(windowManager);
        }

        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPurgeable = true;   // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        // The decoded bitmap carries this density, and the BitmapDrawable built below reports an
        // intrinsic size scaled from it to the display density, so a 100-pixel-wide image at dpi
        // 160 reports 200 on a 320-dpi display; the scaling helpers below work from these
        // intrinsic sizes.
        options.inDensity = dpi;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(res), null, options);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
    /**
     * Reads only the image header and returns {width, height} in that order; no pixel memory is
     * allocated, and BitmapFactory sets the sizes to -1 if decoding fails.
     */
    public static int[] getImageDimensions(Context context, int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;   // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        int[] dimensions = new int[2];
        dimensions[0] = options.outWidth;
        dimensions[1] = options.outHeight;
        return dimensions;
    }

    /*
    * 两个参数的getDrawable函数,传递0,int dpi作为函数参数
    */
    public static Drawable getDrawable(Context context, int res) {
        return getDrawable(context, res, 0);
    }

    /**
     * Returns true for any pixel whose alpha byte is nonzero, so only fully transparent pixels
     * give false: 0x01000000 gives true and 0x00FFFFFF gives false.
     */
    public static boolean isPixelAlpha(int pixel) {
        int c = Color.alpha(pixel);
        if (c != 0) {
            return true;
        } else {
            return false;
        }
    }


    /*
     * 改变图片尺寸
     */
    public static Bitmap scaleImageReturnBitmap(Resources res, Drawable img, int newWidth, int newHeight) {
        // A target size of zero or less, or a drawable holding no bitmap, skips scaling, and the
        // original bitmap is returned from the last line.
        if (newWidth > 0 && newHeight > 0) {
            Bitmap d = ((BitmapDrawable) img).getBitmap();
            if (d != null) {
                try {
                    // With filter false the scaling samples the nearest pixels and keeps hard
                    // edges; if the size already matches, createScaledBitmap returns the source
                    // bitmap itself.
                    d = Bitmap.createScaledBitmap(d, newWidth, newHeight, false);
                    return d;
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return ((BitmapDrawable) img).getBitmap();
    }
    /**
     * Follows the same fallback rules, but always wraps the result in a new BitmapDrawable, even
     * when no scaling happened.
     */
    public static Drawable scaleImage(Resources res, Drawable img, int newWidth, int newHeight) {
        Bitmap d = scaleImageReturnBitmap(res, img, newWidth, newHeight);
        return new BitmapDrawable(res, d);
    }

    /*
    *  Scale the image based on a new width
   */
    public static Drawable scaleImageBasedOnWidth(Resources res, Drawable img, int newWidth) {
        int imageHeight = img.getIntrinsicHeight();
        int imageWidth = img.getIntrinsicWidth();
        // The height follows the same ratio: a 200x100 image with newWidth 300 gives ratio 1.5 and
        // height 150.
        double ratio = (double) newWidth / imageWidth;
        int newHeight = (int) (Math.round(imageHeight * ratio));
        return scaleImage(res, img, newWidth, newHeight);
    }


    /*
    *  Scale the image based on a new height
    */
    public static Drawable scaleImageBasedOnHeight(Resources res, Drawable img, int newHeight) {
        int imageHeight = img.getIntrinsicHeight();
        int imageWidth = img.getIntrinsicWidth();
        // The width follows the ratio of heights: a 200x100 image with newHeight 50 gives ratio
        // 0.5 and width 100.
        double ratio = (double) newHeight / imageHeight;
        int newWidth = (int) (Math.round(imageWidth * ratio));
        return scaleImage(res, img, newWidth, newHeight);
    }


    /*
     * 裁剪图片
     */
    public static Drawable cropImage(Resources res, Drawable img, BoxScreen box) {
        BitmapDrawable bd = (BitmapDrawable) img;
        Bitmap d = bd.getBitmap();
        // The box is read as left, top, width and height in bitmap pixels; createBitmap throws if
        // that rectangle reaches outside the source.
        d = Bitmap.createBitmap(d, box.left(), box.top(), box.width(), box.height());
        return new BitmapDrawable(res, d);
    }


    /*
     * 改变图片的颜色
     * (不考虑图片patterns)
     */
    public static Drawable fillDrawableIgnoreAlpha(Resources res, Drawable img, int filingColor) {
        BitmapDrawable bd = (BitmapDrawable) img;
        Bitmap bitmapOrig = bd.getBitmap();
        // The copy starts unpainted and only non-transparent source pixels are written to it, so
        // the result is the source's outline in one flat color.
        Bitmap newBitmap = Bitmap.createBitmap(bitmapOrig.getWidth(), bitmapOrig.getHeight(),
                Bitmap.Config.ARGB_8888);


        for (int x = 0; x < bitmapOrig.getWidth(); x++) {
            for (int y = 0; y < bitmapOrig.getHeight(); y++) {
                int pixel = bitmapOrig.getPixel(x, y);
                // Any nonzero alpha counts, so a half-transparent pixel takes the fill color with
                // the fill color's own alpha.
                if (isPixelAlpha(pixel)) {
                    newBitmap.setPixel(x, y, filingColor);
                }
            }
        }
        return new BitmapDrawable(res, newBitmap);
    }

    /*
     * To replace any pixel of color colorToReplace by color newColor
     */
    public static Drawable replaceColorDrawable(Resources res, Drawable img, int newColor, int colorToReplace) {
        BitmapDrawable bd = (BitmapDrawable) img;
        Bitmap bitmapOrig = bd.getBitmap();
        Bitmap newBitmap = Bitmap.createBitmap(bitmapOrig.getWidth(), bitmapOrig.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmapOrig.getWidth(); x++) {
            for (int y = 0; y < bitmapOrig.getHeight(); y++) {
                int pixel = bitmapOrig.getPixel(x, y);
                // The match is on the full ARGB value including alpha: replacing 0xFFFFFFFF leaves
                // 0xFEFFFFFF unchanged.
                if (pixel == colorToReplace) {
                    newBitmap.setPixel(x, y, newColor);
                } else {
                    // All other pixels are copied, so the result is a full copy apart from the
                    // replaced color.
                    newBitmap.setPixel(x, y, bitmapOrig.getPixel(x, y));
                }
            }
        }
        return new BitmapDrawable(res, newBitmap);
    }

    /*
     * Apply the mask represented by the drawable : drawableMask
     * to the drawable representing the image : drawableImage
     *
     * With the offset of distance xOffset and yOffset
     *
     * Return a Drawable which is the merge result
     */
    public static Drawable applyMaskToImage(Context context, Drawable drawableImage, Drawable drawableMask) {
        return applyMaskToImage(context, drawableImage, drawableMask, 0, 0);
    }

    public static Drawable applyMaskToImage(Context context, Drawable drawableImage, Drawable drawableMask,
                                            int xOffset, int yOffset) {

        Bitmap image = ((BitmapDrawable) drawableImage).getBitmap();
        Bitmap mask = ((BitmapDrawable) drawableMask).getBitmap();
        // The result always has the image's size; any part of the mask shifted past its edges is
        // clipped.
        Bitmap tempBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        Matrix m = new Matrix();
        // The translation moves the mask by the offsets in pixels, so (10, 5) puts its corner at x
        // 10, y 5 of the image.
        m.postTranslate(xOffset, yOffset);

        Canvas tempCanvas = new Canvas(tempBitmap);
        // The image must be drawn first so the mask is painted over it with default paint; opaque
        // mask pixels cover the image and transparent ones let it show through.
        tempCanvas.drawBitmap(image, 0, 0, null);
        tempCanvas.drawBitmap(mask, m, null);
        return new BitmapDrawable(context.getResources(), tempBitmap);
    }



    /*
     * Draw the border on the image
     */
    public static Drawable drawBorder(Drawable img, int borderColor) {
        BitmapDrawable bd = (BitmapDrawable) img;
        Bitmap bitmap = bd.getBitmap();
        // Writes into the drawable's own bitmap, so the caller's drawable changes too, and the
        // bitmap must be mutable because setPixel throws on an immutable one.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only the outer one-pixel ring is colored: the first and last row and the first
                // and last column.
                if (y == 0 || y == (bitmap.getHeight() - 1) ||
                        x == 0 || x == (bitmap.getWidth() - 1)) {
                    bitmap.setPixel(x, y, borderColor);
                }
            }
        }
        return new BitmapDrawable(bitmap);
    }


    /*
     * Take Drawable and returns it byte file size
     */
    public static long getDrawableFileSize(Drawable img) {
        // The result is the byte length of the PNG encoding, not of a file; it stays 0 if an
        // exception is thrown first, because the catch block ignores it.
        long fileLength = 0;
        try {
            BitmapDrawable bd = (BitmapDrawable) img;
            Bitmap bitmap = bd.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument, so the 10 does not change the
            // size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
            fileLength = baos.toByteArray().length;

            // The bytes are also written to a file named tempFile, which is resolved against the
            // process working directory and then deleted; the returned length was already taken
            // from the array.
            File tempFile = new File("tempFile");
            tempFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(tempFile);
            fOut.write(baos.toByteArray());
            baos.flush();
            fOut.flush();
            baos.close();
            fOut.close();
            tempFile.delete();
        } catch (Exception e) {
        }

        return fileLength;
    }


    /*
     * Convert a drawable to base64 string
     */
    public static String drawableToBase64(Drawable drawable, Bitmap.CompressFormat compressFormat) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 40 affects only lossy formats such as JPEG and WEBP; PNG ignores it.
        bitmap.compress(compressFormat, 40, baos);

        // The source bitmap is recycled after encoding, so the passed drawable must not be drawn
        // or used after this call.
        bitmap.recycle();
        // URL_SAFE puts '-' and '_' in place of '+' and '/'; since NO_WRAP is not set, the output
        // still contains line breaks.
        String base64 = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.URL_SAFE);
        return base64;
    }


    /*
     * Get the Drawable and scale it with the ratio (widthRatio, heightRatio)
     */
    public static Drawable getScaledDrawableByRatio(Context context, int resource, double widthRatio,
                                                    double heightRatio, int dpi) {
        Screen screen = Screen.getInstance();
        // A ratio of 0 means Screen's image ratio for that axis; each axis is checked on its own,
        // so one can be given while the other takes the default.
        if (widthRatio == 0) {
            widthRatio = screen.imageWidthRatio();
        }
        if (heightRatio == 0) {
            heightRatio = screen.imageHeightRatio();
        }

        // getDrawable looks the screen density up itself when dpi is 0.
        Drawable image = getDrawable(context, resource, dpi);
        // The sizes are rounded, not truncated: an intrinsic 100x50 image with ratios 1.5 and 2.0
        // becomes 150x100.
        int newWidth = (int) (Math.round(image.getIntrinsicWidth() * widthRatio));
        int newHeight = (int) (Math.round(image.getIntrinsicHeight() * heightRatio));
        image = scaleImage(context.getResources(), image, newWidth, newHeight);
        return image;
    }


    public static Drawable getScaledDrawableByRatio(Context context, int resource, double widthRatio,
                                                    double heightRatio) {
        return getScaledDrawableByRatio(context, resource, widthRatio, heightRatio, 0);
    }


    public static Bitmap getScaledBitmapByRatio(Context context, int resource, double widthRatio,
                                                double heightRatio, int dpi) {
        Drawable image = getScaledDrawableByRatio(context, resource, widthRatio, heightRatio, dpi);
        return ((BitmapDrawable) image).getBitmap();
    }


    public static Bitmap getScaledBitmapByRatio(Context context, int resource, double widthRatio,
                                                double heightRatio) {
        return getScaledBitmapByRatio(context, resource, widthRatio, heightRatio, 0);
    }

    public static Bitmap getScaledBitmapToDeviceScreenRatio(Context context, int resource) {
        // Passing both ratios as 0, and dpi 0 through the four-argument form, makes Screen supply
        // the density and both ratios.
        return getScaledBitmapByRatio(context, resource, 0, 0);
    }

    public static Bitmap flipBitmapVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A scale of (1, -1) mirrors the rows, so the top row ends up at the bottom.
        matrix.setScale(1, -1);
        matrix.postTranslate(0, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static Bitmap flipBitmapHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A scale of (-1, 1) mirrors the columns, so the leftmost column ends up on the right.
        matrix.setScale(-1, 1);
        matrix.postTranslate(0, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        // createBitmap sizes the output to the rotated bounds, so 90 or 270 degrees turns 400x300
        // into 300x400.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }


    /*
    *  Scale the dimensions based on a new size, keeping the aspect ratio
    */
    public static int[] scaleDimensionKeepAspect(int imageWidth, int imageHeight, int newWidth, int newHeight) {
        // The longer side sets the scale: landscape sizes fit newWidth, and all others, squares
        // included, fit newHeight. 400x300 into 200x200 gives ratio 0.5 and {200, 150}. Only that
        // one side is matched, so 400x300 into 200x100 still gives {200, 150}.
        if (imageWidth > imageHeight) { //keep aspectRatio and fit images inside image Rectangle
            double ratio = (double) newWidth / imageWidth;
            int toSetImageHeight = (int) (Math.round(imageHeight * ratio));
            int toSetImageWidth = newWidth;
            return new int[]{toSetImageWidth, toSetImageHeight};
        } else {
            double ratio = (double) newHeight / imageHeight;
            int toSetImageHeight = newHeight;
            int toSetImageWidth = (int) (Math.round(imageWidth * ratio));
            return new int[]{toSetImageWidth, toSetImageHeight};
        }
    }

    public static Bitmap getImageThumbnailFromMediaStore(Uri mediaStoreUri, Context context, Activity activity) {
        // The last path segment must be the numeric media id; a non-numeric segment makes
        // Long.parseLong throw NumberFormatException.
        List<String> segs = mediaStoreUri.getPathSegments(); //get uri path segments
        String lastSegs = segs.get(segs.size() - 1); // take last item of path segment, which is the media id
        long id = Long.parseLong(lastSegs);

        // getThumbnail can return null when the image is gone or memory runs short.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,  MediaStore.Images.Thumbnails.MINI_KIND, null);
        // The file path is needed because the EXIF orientation is read from the original file, not
        // from the thumbnail.
        String fileName = MediaUtil.convertMediaStoreUriToFilepath(mediaStoreUri, activity);
        if(MediaUtil.isFileJpeg(fileName)) {
            try {
                ExifInterface exif = new ExifInterface(fileName);
                bitmap = getRotatedBitmapFromExif(bitmap, exif);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static Bitmap getRotatedBitmapFromExif(Bitmap realImage, ExifInterface exif) {
        // EXIF orientation 6 takes a 90-degree turn, 8 takes 270 and 3 takes 180. Any other value,
        // or a missing tag, returns the bitmap unchanged, because getAttribute gives null and
        // equalsIgnoreCase returns false.
        if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            realImage = ImageUtil.rotateBitmap(realImage, 90);
        } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            realImage = ImageUtil.rotateBitmap(realImage, 270);
        } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            realImage = ImageUtil.rotateBitmap(realImage, 180);
        }
        return realImage;
    }


    public static Bitmap getImageFromMediaStore(Context context, Uri mediaStoreUri) {
        List<String> segs = mediaStoreUri.getPathSegments(); //get uri path segments
        String lastSegs = segs.get(segs.size() - 1); // take last item of path segment, which is the media id
        long id = Long.parseLong(lastSegs);

        // Returns the small MINI_KIND thumbnail with no EXIF rotation.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,  MediaStore.Images.Thumbnails.MINI_KIND, null);
        return bitmap;
    }

    public static Bitmap getVideoThumbnailFromMediaStore(String fileName) {

        // Takes a frame from the video file at this path; the result can be null for a corrupt or
        // unsupported video.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Images.Thumbnails.MINI_KIND);

        return bitmap;
    }


    public static byte[] drawableToBytes(Drawable drawable) {
        // A null drawable gives null rather than an empty array.
        if(drawable == null) return null;

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas lose their transparency in the returned
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static Drawable getImageFromFile(Resources res, String fileName, int maxWidth) {
        if(fileName == null || fileName.equals("")) {
            return null;
        }

        Drawable drawable;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Compute sampleSize
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        // In this bounds-only pass just outWidth and outHeight are filled in.
        BitmapFactory.decodeFile(fileName, options);
        int sampleSize = 1;
        // The longer side is divided by maxWidth with integer division. A 1600x1200 file with
        // maxWidth 500 gives 3, which the decoder rounds down to 2, so it decodes at 800x600; a
        // 900x400 file gives 1 and decodes at full size.
        if(options.outWidth > maxWidth || options.outHeight > maxWidth) {
            if(options.outWidth > options.outHeight) {
                sampleSize = options.outWidth/maxWidth;
            } else {
                sampleSize = options.outHeight/maxWidth;
            }
        }

        // Create Bitmap
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        // The fresh options leave out inJustDecodeBounds, so this pass decodes real pixels at the
        // computed sample size; the result is null if the file cannot be decoded.
        Bitmap realImage = BitmapFactory.decodeFile(fileName, options);

        // Only paths that MediaUtil reports as JPEG get EXIF rotation, and a failed EXIF read
        // falls back to the unrotated image.
        if(!MediaUtil.isFileJpeg(fileName)) {
            drawable = new BitmapDrawable(res, realImage);
        } else {
            try {
                ExifInterface exif = new ExifInterface(fileName);
                drawable = new BitmapDrawable(res, getRotatedBitmapFromExif(realImage, exif));
            } catch (IOException e) {
                e.printStackTrace();
                drawable = new BitmapDrawable(res, realImage);
            }
        }
        return drawable;
    }

    public static Drawable getImageFromFile(Resources res, String fileName) {
        return getImageFromFile(res, fileName, 500);
    }


    /*
    * Merge image represented by the image drawable1 and drawable2
    * With the offset of distance xOffset and yOffset
    *
    * Return a Drawable which is the merge result
    */
    public static Drawable mergeDrawable(Resources res, Drawable drawable1, Drawable drawable2, int xOffset, int yOffset) {
        Bitmap bitmap1 = ((BitmapDrawable) drawable1).getBitmap();
        Bitmap bitmap2 = ((BitmapDrawable) drawable2).getBitmap();
        // The result has drawable1's size; drawable2 is drawn over it at the offset, and anything
        // past the edges is clipped.
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        tempCanvas.drawBitmap(bitmap1, 0, 0, new Paint());
        tempCanvas.drawBitmap(bitmap2, xOffset, yOffset, new Paint());
        return new BitmapDrawable(res, tempBitmap);
    }


    public static Drawable extendDrawableWidth(Resources res, Drawable drawable1, int toWidth) {
        Bitmap bitmap1 = ((BitmapDrawable) drawable1).getBitmap();
        // Only the width changes: the original stays at the top-left, the added area is left
        // unpainted, and a smaller toWidth crops the right side.
        Bitmap tempBitmap = Bitmap.createBitmap(toWidth, bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        tempCanvas.drawBitmap(bitmap1, 0, 0, new Paint());
        return new BitmapDrawable(res, tempBitmap);
    }

    public static Drawable extendDrawableHeight(Resources res, Drawable drawable1, int toHeight) {
        Bitmap bitmap1 = ((BitmapDrawable) drawable1).getBitmap();
        // Only the height changes, with the original at the top; a smaller toHeight crops the
        // bottom.
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap1.getWidth(), toHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        tempCanvas.drawBitmap(bitmap1, 0, 0, new Paint());
        return new BitmapDrawable(res, tempBitmap);
    }

    public static Drawable extendDrawable(Resources res, Drawable drawable1, int toWidth, int toHeight) {
        Bitmap bitmap1 = ((BitmapDrawable) drawable1).getBitmap();
        // Each axis can grow or be cropped, and the original stays anchored at the top-left.
        Bitmap tempBitmap = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        tempCanvas.drawBitmap(bitmap1, 0, 0, new Paint());
        return new BitmapDrawable(res, tempBitmap);
    }

    public static void recycleDrawable(Drawable drawable) {
        if(drawable != null) {
            final Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            // Checking isRecycled lets this be called twice on the same drawable; after recycling,
            // no drawable that shares this bitmap can be drawn.
            if (!bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    public static float[] initLineArray(int arrayId, double heightRatio, double widthRatio, Context context) {
        // The array holds interleaved x,y values: even indices scale by widthRatio and odd ones by
        // heightRatio, which is the second parameter. {10, 20} with widthRatio 2 and heightRatio
        // 0.5 gives {20.0, 10.0}.
        int[] array = context.getResources().getIntArray(arrayId);
        float[] arrayToReturn = new float[array.length];
        for(int i = 0; i < array.length; i++) {
            if(i%2 == 0) {
                arrayToReturn[i] = (float)widthRatio * array[i];
            } else {
                arrayToReturn[i] = (float)heightRatio * array[i];
            }
        }
        return arrayToReturn;
    }

    // 获得合适的inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // A 1000x600 image with a 300x300 target gives a height ratio of 2 and a width ratio
            // of 3 (3.33 rounded), so the result is 2; an image that already fits keeps 1.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    // 获得缩放后的bitmap
    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes the whole resource without sampling, then stretches it to exactly reqWidth by
        // reqHeight, so the aspect ratio is not kept.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight,
                false);

        return bitmap;
    }

}
