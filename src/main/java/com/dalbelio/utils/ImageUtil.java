package com.dalbelio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for pictures picked or taken by the user.
 */
public class ImageUtil {

    /**
     * Decodes the image at uri, turned upright by its EXIF orientation and scaled down so its
     * longer side is at most maxSide pixels. Returns null when the image cannot be read.
     */
    public static Bitmap getFormattedBitmap(Context context, Uri uri, int maxSide) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A size of zero or less means the stream could not be decoded as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Power-of-two subsampling first keeps large photos out of memory.
            int sample = 1;
            // Doubles the sample while half the longer side still reaches maxSide, so the decoded
            // side never drops below maxSide. Example: 4000 px with maxSide 1000 gives sample 4
            // and a 1000 px decode.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            // Each pass opens a new stream, since the one read before is closed and cannot be
            // rewound.
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }

            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try (InputStream in = resolver.openInputStream(uri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
            } catch (IOException e) {
                // No EXIF data (not a JPEG): the picture stays as it is.
            }
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // The rest of the way to maxSide is scaled exactly; scale never exceeds 1, so small
            // images are not enlarged.
            float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.postScale(scale, scale);
            // With no rotation and no scaling, the decoded bitmap is returned without a copy.
            if (matrix.isIdentity()) {
                return bitmap;
            }
            // filter true smooths the scaled result.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | SecurityException e) {
            Log.e("MPLOG", "cannot read image: " + uri, e);
            return null;
        }
    }
}
