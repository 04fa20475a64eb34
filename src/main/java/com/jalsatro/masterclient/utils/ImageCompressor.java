/*
 * Shrinks an image for upload. A bounds-only decode picks a power-of-two sample size, and the
 * subsampled bitmap is JPEG-encoded at falling quality toward 200 KB. The bytes then go to a new
 * file in the app cache directory.
 */
package com.jalsatro.masterclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsatro.masterclient.global.MasterClientApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 上传前压缩图片：缩小尺寸并降低JPEG质量，写入缓存目录中的新文件
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * Runs off the main thread. The source file is left as it is; every call writes a file of
     * its own, so a compressed file can be compressed again.
     */
    public static File compress(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // Integer division: a 4000x3000 image gives 4000, 2000, then 1000, so sampleSize ends at
        // 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Stops at quality 10 even if the result is still too large; that last encoding is the one
        // kept.
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            // Cleared so each try measures only its own output.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The encoded bytes are already in out, so the pixels can be freed here.
        bitmap.recycle();

        try {
            File file = File.createTempFile("compress_", ".jpg", MasterClientApplication.getAppContext().getCacheDir());
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            // Write failures surface unchecked, so callers handle no checked exception.
            throw new RuntimeException("cannot write the compressed image", e);
        }
    }
}
