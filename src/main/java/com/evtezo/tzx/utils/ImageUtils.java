package com.evtezo.tzx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures made ready for upload.
 */
public class ImageUtils {

    /** Longest side, in pixels, of a picture sent to the server. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Returns a JPEG copy of the picture at path in the temp folder, scaled down by powers of two
     * until its longest side is at most MAX_SIDE. A file that cannot be decoded or written is
     * returned as it is.
     */
    public static File getImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new File(path);
        }
        File file = new File(CacheManager.getTempDic() + "/" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return file;
        } catch (IOException e) {
            L.e("ImageUtils", "cannot write " + file + ": " + e.getMessage());
            return new File(path);
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
