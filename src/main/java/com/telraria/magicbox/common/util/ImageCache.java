package com.telraria.magicbox.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.io.File;

/**
 * The images the library grid shows, kept in memory once loaded: drawables by resource id and
 * thumbnails by file path.
 */
public class ImageCache {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    /** The drawable drawn into a bitmap of its own size (shape drawables included). */
    public static Bitmap getImage(int drawableId, Resources resources) {
        String key = "res:" + drawableId;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            Drawable drawable = resources.getDrawable(drawableId, null);
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The image file at path, or null when there is none. A large image is read at a half, a
     * quarter... of its size while it stays at least 800 px wide, twice what a grid column shows.
     */
    public static Bitmap getImage(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null && new File(path).exists()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= 800) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Forgets the image of that file, so the next getImage reads the file again. */
    public static void deleteImage(String path) {
        cache.remove(path);
    }
}
