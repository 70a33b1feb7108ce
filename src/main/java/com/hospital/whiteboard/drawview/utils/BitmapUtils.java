package com.hospital.whiteboard.drawview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import com.hospital.whiteboard.drawview.types.ImageSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Helper class for decoding and scaling {@link Bitmap}s.
 *
 */
public class BitmapUtils {

    /**
     * Computes a sample size that brings the image near the requested dimensions.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // reqWidth and reqHeight must be positive because both are divisors. Example: a 4000x3000
        // source with a 1280x960 request gives round(3.125) = 3 on each axis. 12,000,000 / 9 is
        // 1,333,333, below the cap of 2,457,600, so the result is 3.
        float totalPixels, totalReqPixelsCap;
        int inSampleSize;


// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;


        inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            inSampleSize = Math.round((float) height / (float) reqHeight);

            final int halfWidth = Math.round((float) width / (float) reqWidth);


            // The smaller of the two axis ratios is kept, so neither axis drops below its request.
            if (inSampleSize > halfWidth) {
                inSampleSize = halfWidth;
            }
        }

        // An int product, computed before it is converted to float.
        totalPixels = width * height;

        totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Keeps the decoded area at no more than twice the requested area.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {

            inSampleSize++;
        }


        return inSampleSize;
    }

    /**
     * Converts a base64 encoded string to a bitmap image.
     *
     * @param data Base64 encoded string.
     * @return Decoded bitmap.
     */


    public static Bitmap decodeBase64(String data) {
        // Flag 0 is Base64.DEFAULT. decodeByteArray returns null if the bytes are not an image.
        byte[] imageBytes = Base64.decode(data, 0);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Encodes a {@link Bitmap} image to a base64 encoded string. It will be saved as a PNG encoded
     * image.
     *
     * @param image Bitmap to be encoded.
     * @return Encoded string, or null if failure.
     */
    public static String encodeToBase64(Bitmap image) {

        if (image == null) return null;

        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 50 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
            outputStream.flush();
            outputStream.close();
            return Base64.encodeToString(outputStream.toByteArray(), 0);
        } catch (java.io.IOException e) {
            e.printStackTrace();

        } finally {

            // Closing a ByteArrayOutputStream has no effect, so closing it again here changes
            // nothing.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static byte[] toPngBytes(Object imageData, ImageSource source, int quality) {
        Bitmap bitmap = null;

        // Determine dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // FILE and BYTES are only measured here and the bitmap stays null. For BITMAP the size is
        // copied in by hand.
        options.inJustDecodeBounds = true; // Set options to only get size, not full image

        int width, height;
        switch (source) {
            case FILE:
                File file = (File) imageData;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                break;
            case BYTES:
                byte[] imageBytes = (byte[]) imageData;
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                break;
            case BITMAP:
                bitmap = (Bitmap) imageData;
                options.outHeight = bitmap.getHeight();
                options.outWidth = bitmap.getWidth();
                break;
        }

        height = options.outHeight;
        width = options.outWidth;

        // Caps the longer side at 1280 and keeps the aspect ratio. For example, 4000x3000 becomes
        // 1280x960, and a square becomes 1280x1280.
        float ratio = (float) width / height;

        // Image resizing
        if (height > 1280 || width > 1280) {
            if (ratio < 1) {
                width = (int) (((float) 1280 / (float) height) * width);
                height = 1280;
            } else if (ratio > 1) {
                height = (int) (((float) 1280 / (float) width) * height);
                width = 1280;
            } else {
                height = 1280;
                width = 1280;
            }
        }
        // Compares the source size in options.out* with the capped target size.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];

        // Decode bitmap with scaling
        switch (source) {
            case FILE:
                File file = (File) imageData;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                break;
            case BYTES:
                byte[] imageBytes = (byte[]) imageData;
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                break;
            case BITMAP:
                bitmap = (Bitmap) imageData;
                break;
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // For a 4000x3000 BITMAP source, both ratios are 1280/4000 = 0.32.
        float ratioX = width / (float) options.outWidth;
        float ratioY = height / (float) options.outHeight;
        float middleX = width / 2.0f;
        float middleY = height / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred on the middle point and the matrix scales about that same
        // point, so the result fills the canvas. Integer division halves the width and height.
        canvas.drawBitmap(
                bitmap,
                middleX - bitmap.getWidth() / 2,
                middleY - bitmap.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG)
        );

        // Optionally Rotate image based on EXIF data
        try {
            Matrix matrix = new Matrix();
            // Only FILE sources are rotated. A missing tag reads as 0, which leaves the matrix as
            // the identity.
            if (source == ImageSource.FILE) {
                File file = (File) imageData;
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                Log.d("EXIF", "Exif: " + orientation);

                // EXIF codes 6, 3 and 8 mean rotations of 90, 180 and 270 degrees. A 90 or 270
                // rotation swaps width and height.
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bitmap to compressed byte array
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        // For a BITMAP source this recycles the caller's bitmap, so the caller must not use it
        // afterwards.
        bitmap.recycle();

        return out.toByteArray();
    }

    /**
     * Scales a potentially large bitmap image to a bitmap image safe for loading on a View. This is a
     * blocking call.
     *
     * @param imageData   Super sized image whose provider is determined by {@code source}.
     * @param source      Defines the provider of the large sized source image.
     * @param pngQuality1 PNG Compression quality within range [0,100].
     * @return Compressed bitmap image.
     */
    public static Bitmap toBitmap(Object imageData, ImageSource source, int pngQuality1) {
        // Round-trips through PNG bytes, so the result is a new bitmap of at most 1280 px per
        // side.
        byte[] decodedString = toPngBytes(imageData, source, pngQuality1);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }


}
