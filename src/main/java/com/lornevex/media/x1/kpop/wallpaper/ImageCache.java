package com.lornevex.media.x1.kpop.wallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Caches the decoded photos of the galleries, shared by the photo index and the photo viewer.
 */
public final class ImageCache {

    /**
     * Returns the app's image cache.
     *
     * @param context A valid context.
     * @return The image cache.
     */
    public static synchronized ImageCache getInstance (Context context) {
        if(instance == null){
            instance = new ImageCache();
        }
        return instance;
    }

    private ImageCache () {
        // An eighth of the memory available, counted in kilobytes.
        images = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf (String assetPath, BitmapDrawable image) {
                return image.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns the cached image of an asset, or starts the task that loads it.
     *
     * @param assetPath The path of the image in the assets.
     * @param task      The task that decodes and caches the image when it isn't cached.
     * @return The cached image, or <code>null</code> while the task loads it.
     */
    public BitmapDrawable loadImage (String assetPath, ImageLoadTask task) {
        BitmapDrawable image = images.get(assetPath);
        if(image == null){
            task.execute();
        }
        return image;
    }

    /**
     * Stores a decoded image.
     *
     * @param assetPath The path of the image in the assets.
     * @param image     The decoded image.
     */
    void putImage (String assetPath, BitmapDrawable image) {
        images.put(assetPath, image);
    }

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> images;
}
