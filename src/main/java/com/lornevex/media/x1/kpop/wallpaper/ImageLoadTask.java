package com.lornevex.media.x1.kpop.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an image from the assets off the main thread, caches it and shows it in its view.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    /**
     * Creates a new instance of <code>ImageLoadTask</code>.
     *
     * @param imageView The view to show the image in, as long as its tag names the asset path.
     * @param assetPath The path of the image in the assets.
     */
    public ImageLoadTask (ImageView imageView, String assetPath) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
        this.imageCache = ImageCache.getInstance(imageView.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground (Void... params) {
        try(InputStream inputStream = resources.getAssets().open(assetPath)){
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if(bitmap == null){
                return null;
            }
            BitmapDrawable image = new BitmapDrawable(resources, bitmap);
            imageCache.putImage(assetPath, image);
            return image;
        }catch(IOException e){
            return null;
        }
    }

    @Override
    protected void onPostExecute (BitmapDrawable image) {
        ImageView imageView = imageViewRef.get();
        // A recycled view names another path by now, and keeps the image it was given since.
        if(image != null && imageView != null && assetPath.equals(imageView.getTag())){
            imageView.setImageDrawable(image);
            imageView.setTag(null);
        }
    }

    private final WeakReference<ImageView> imageViewRef;
    private final String assetPath;
    private final Resources resources;
    private final ImageCache imageCache;
}
