/*
 * Bitmap helpers for cropping, rotating, downscaling and encoding photos. decodeScaled and
 * compressToBytes each read a file twice. A bounds-only decode learns the dimensions, then a real
 * decode uses a sample size chosen from them, on a reopened stream because the first pass consumes
 * the first one. saveAsJpeg has FileUtils create the target file first and rethrows failures
 * unchecked through sneakyThrow.
 */
package com.elrerex.tool.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Longest side, in pixels, that compressToBytes samples toward.
     */
    private static int MAX_SIDE = 720;

    public static Bitmap centerCropSquare(Bitmap bitmap){
        int w = bitmap.getWidth(),h = bitmap.getHeight();
        int min = Math.min(w, h), max = Math.max(w, h);
        Bitmap scaledBitmap;
        // The middle square of side min is cut along the longer axis: 400x600 gives a 400x400 crop
        // starting at y=100, and square input takes this branch with offset 0.
        if(min == w){
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, (max-min)/2, min, min);
        }else{
            scaledBitmap = Bitmap.createBitmap(bitmap, (max-min)/2, 0, min, min);
        }
        return scaledBitmap;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees){
        Bitmap rotatedBitmap = bitmap;
        // With zero degrees the input instance itself is returned, not a copy.
        if(degrees != 0){
            Matrix matrix = new Matrix();  
            matrix.setRotate(degrees);    
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return rotatedBitmap;
    }

    public static Bitmap decodeScaled(String path, int shortSideLength) {
        Bitmap bmp = null;
        // target pixel count of the decoded bitmap
        double maxPixels = 100 * 100;
        InputStream is = null;
        try{
            is = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int width = options.outWidth;
            int height = options.outHeight;

            int scale = 1;
            // Raises the step until the pixel count divided by step squared fits 10000: a
            // 4000x3000 image stops at 35, since 34 still leaves about 10380 pixels.
            while(width * height * (1.0 / Math.pow(scale, 2)) > maxPixels){
                scale++;
            }
            
            Logger.warn(TAG, "scale = " + scale + ", orig-width: " + options.outWidth + ", orig-height: " + options.outHeight);
            is = new FileInputStream(path);
            if(scale > 1){
                // Backing off one step keeps the sampled decode above the target, so the exact
                // resize below only shrinks; the decoder may also apply a smaller power-of-two
                // factor.
                scale--;
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                Bitmap resizedBmp = BitmapFactory.decodeStream(is, null, options);
                int outWidth = resizedBmp.getWidth();
                int outHeight = resizedBmp.getHeight();
                Logger.debug(TAG, "1th scale operation dimenions - width: "+outWidth + ", height: " + outHeight);
                
                // Keeps the aspect ratio at about 10000 pixels: height = sqrt(10000 * h / w) and
                // width = height * w / h, so 4:3 gives 86 high and 115 wide after truncation.
                double factor = maxPixels / ((double) outWidth / outHeight);
                double newTargetPixels = Math.sqrt(factor);
                int newTargetWidth = (int)(newTargetPixels / outHeight * outWidth);
                int newTargetHeight = (int)newTargetPixels;
                bmp = Bitmap.createScaledBitmap(resizedBmp, newTargetWidth, newTargetHeight, true);
                resizedBmp.recycle();
            }else{
                bmp = BitmapFactory.decodeStream(is);
            }
            is.close();
            Logger.debug(TAG, "bitmap size - width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
        }catch(Throwable t){
            // Any failure, including a null bitmap from the decoder, yields null after the current
            // stream is closed.
            Logger.error(TAG, "resize bitmap failed: " + t.getMessage(), t);
            bmp = null;
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
        }
        return bmp;
    }

    /**
     * The checked failure escapes undeclared through sneakyThrow.
     */
    public static void saveAsJpeg(Bitmap bitmap,File file){
        try {
            FileUtils.prepareFile(file);
            FileOutputStream fileoutstream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileoutstream);
            fileoutstream.close();
        } catch (Throwable e) {
            throw sneakyThrow(new Exception("saveBitmapToFile failed.",e));
        }
    }

    private static boolean endsWithIgnoreCase(String strToParse, String endStr){
        // False for null or empty input; a string shorter than endStr makes substring throw. The
        // match includes no dot, so any name ending in those letters counts.
        return !TextUtils.isEmpty(strToParse) && strToParse.substring(strToParse.length() - endStr.length()).equalsIgnoreCase(endStr);
    }

    
    public static byte[] compressToBytes(LocalPhoto photo) throws IOException {
        File file =  new File(photo.filePath);
        InputStream is = new FileInputStream(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        int width = options.outWidth;
        int height = options.outHeight;
        // For quarter-turn orientations width and height swap, so the 720 limit applies to the
        // upright image.
        if (photo.orientation == 90 || photo.orientation == 270) {
            width = options.outHeight;
            height = options.outWidth;
        }
        is = new FileInputStream(file);
        Bitmap bitmap;
        if ((width <= MAX_SIDE) && (height <= MAX_SIDE)) {
            bitmap =BitmapFactory.decodeStream(is);
        }else{
            // The ratio is truncated to int: 4000x3000 gives 5.56, so inSampleSize is 5 and the
            // result is roughly 800x600, which can still exceed 720. A ratio below 2 truncates to
            // 1 and decodes at full size.
            float sampleRatio = Math.max((float) width / MAX_SIDE, (float) height / MAX_SIDE);
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = (int)sampleRatio;
            bitmap = BitmapFactory.decodeStream(is, null, sampleOptions);
        }
        is.close();
        int orientation = photo.orientation;
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The encoder follows the path suffix, and an unrecognised suffix throws only after
        // decoding and rotating; quality 100 has no effect on lossless PNG.
        if (endsWithIgnoreCase(photo.filePath, "png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } else if (endsWithIgnoreCase(photo.filePath, "jpeg") || endsWithIgnoreCase(photo.filePath, "jpg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } else {
            throw new IllegalArgumentException("file is unknown " + photo.filePath);
        }
        byte[] bytes = bos.toByteArray();
        bos.close();
        return bytes;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original checked exception is thrown as
        // is, and the RuntimeException return type lets callers write throw sneakyThrow(...) so
        // the compiler sees that path end.
        throw (T) thrown;
    }

}
