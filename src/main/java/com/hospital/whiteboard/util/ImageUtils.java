/*
 * Handles camera and gallery images: reading the EXIF rotation of an image Uri, rotating,
 * downsampling and centre-cropping bitmaps, and naming timestamped photo or video files under
 * DCIM/camera. getImageDegree and rotateBitmap pair up to turn a picture upright.
 * decodeSampledBitmap expects options whose outWidth and outHeight were measured beforehand.
 * getMediaUri wraps getMediaFile to give a Uri. No state is kept between calls.
 */
package com.hospital.whiteboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * Returns 90, 180 or 270 for those orientation tags. For NORMAL, a missing tag, or any other
     * value such as a flipped orientation, the degree passed in comes back unchanged.
     */
    private static int readExifRotation(int degree,ExifInterface exifInterface){
        int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (tag) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }

        return degree;
    }

    public static int getImageDegree(Context context, Uri imageUri) {
        int degree = 0;

        try {

            // From API 24, ExifInterface reads a stream, which works for content Uris. Older
            // versions read getPath as a file path. An IOException leaves the degree at 0.
            if (Build.VERSION.SDK_INT >= 24) {
                InputStream inputStream = context.getContentResolver().openInputStream(imageUri) ;
                ExifInterface exifInterface = new ExifInterface(inputStream);
                degree = readExifRotation(degree,exifInterface);
                inputStream.close();
            } else {
                ExifInterface exifInterface = new ExifInterface(imageUri.getPath()) ;
                degree = readExifRotation(degree,exifInterface);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.t("degree").d(degree);
        return degree;
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so 90 degrees on a 400x300 bitmap gives
     * a new 300x400 bitmap.
     */
    public static Bitmap rotateBitmap(int degree,Bitmap mBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        // 创建新的图片

        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                matrix, true);
    }

    /**
     * Reads outWidth and outHeight without measuring them, so the caller must fill them first, for
     * example with an inJustDecodeBounds pass. That flag must be cleared again, or decodeStream
     * returns no bitmap. The options object is changed in place. Any exception is swallowed and
     * null comes back.
     */
    public static Bitmap decodeSampledBitmap(Context context,Uri originUri, String croppedFile, BitmapFactory.Options options, float requestHeight, float requestWidth){
        Bitmap resultBitmap = null;
        InputStream inputStream = null;
        try {

            inputStream = context.getContentResolver().openInputStream(originUri);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            // no dimensions?
            if (originalWidth == -1 || originalHeight == -1)
                return null;

            // get scaling factor
            int inSampleS = 1;

            // The longer side is divided by its request and truncated, so 4000x3000 with
            // requestWidth 1000 gives 4. BitmapFactory rounds this down to a power of two, so 3
            // decodes like 2. Square images keep a factor of 1.
            if (originalWidth > originalHeight
                    && originalWidth > requestWidth) {
                inSampleS = (int) ((float) originalWidth / requestWidth);
            } else if (originalWidth < originalHeight
                    && originalHeight > requestHeight) {
                inSampleS = (int)((float) originalHeight / requestHeight);
            }
            // A negative request size would give a negative factor; this keeps the factor at least
            // 1.
            if(inSampleS <= 0 )
                inSampleS  = 1;

            options.inSampleSize = inSampleS;
            options.inDither = true;
            // RGB_565 uses two bytes per pixel and drops alpha; dithering softens the reduced
            // colour depth.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // decode the file
            resultBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

        }catch (Exception e) {
            // keep whatever was decoded before the failure
        }
        return resultBitmap;
    }

    /**
     * Takes a centred square with the shorter edge as its side, so 400x300 yields 300x300 starting
     * at x 50, y 0. A null input or a createBitmap exception gives null.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {

        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth = (width > height) ? height : width;

        int cropWidth = (width - newWidth) / 2;
        int cropHeight = (height - newWidth) / 2;
        Bitmap cropBitmap = null;

        try {
            cropBitmap = Bitmap.createBitmap(bitmap, cropWidth, cropHeight, newWidth, newWidth);
        } catch (Exception e) {

        }

        return cropBitmap;

    }

    /**
     * Whether a camera or album result carries the image itself: a content Uri, or on KitKat a
     * "data" thumbnail. A camera that wrote its picture to EXTRA_OUTPUT returns none.
     */
    public static boolean carriesImage(Intent data) {
        return data != null && (data.getData() != null || (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                && data.getParcelableExtra("data") != null));
    }

    /**
     * From Android 7, a file Uri sent out in an Intent throws, so the file is wrapped by the
     * FileProvider whose authority must match the manifest.
     */
    public static Uri getMediaUri(Context context, int type) {
        File mediaFile = getMediaFile(context, type);
        if (mediaFile == null)
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                    context,
                    "com.hospital.webrtcclient.provider",
                    mediaFile);
        } else {
            return Uri.fromFile(mediaFile);
        }
    }

    /**
     * The timestamp has one-second resolution, so two calls within the same second produce the
     * same path. Any type other than 91 or 92 gives null.
     */
    private static String createMediaFileName(File storageDir, int type) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String mediaFileName = storageDir.getPath() + File.separator;

        // 91: photo, 92: video
        if (type == 91) {
            mediaFileName += "IMG_" + timeStamp + ".jpg";
        } else if (type == 92) {
            mediaFileName += "VIDEO_" + timeStamp + ".mp4";
        } else {
            return null;
        }

        return mediaFileName;
    }

    /**
     * Only MEDIA_REMOVED is refused; other storage states go on. The folder is created when
     * absent. Null is returned only if creating it fails. The file itself is not written here.
     */
    public static File getMediaFile(Context context, int type) {

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_REMOVED)) {
            Toast.makeText(context, "oh,no, SD卡不存在", Toast.LENGTH_SHORT).show();

            return null;
        }

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.i("MyPictures", "mediaStorageDir : " + mediaStorageDir.getPath());

            return null;
        } else {
            return new File(createMediaFileName(mediaStorageDir, type));
        }
    }

}
