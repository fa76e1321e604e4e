package com.lornevex.media.x1.kpop.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one photo of the viewer with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Creates the page of a photo.
     *
     * @param assetPath       The path of the photo in the assets.
     * @param title           The title of the photo.
     * @param caption         The caption of the photo.
     * @param captionsVisible Whether the title and caption are shown.
     * @param imageCache      The cache the photo is loaded through.
     * @return The page.
     */
    public static PhotoViewerFragment newInstance (String assetPath, String title, String caption,
                                                   boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metaDataVisible = getArguments().getBoolean(CAPTIONS_VISIBLE);
        if(imageCache == null){
            // A page restored by the pager comes back without its cache.
            imageCache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(getArguments().getString(TITLE));
        captionView.setText(getArguments().getString(CAPTION));

        String assetPath = getArguments().getString(ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        photo.setTag(assetPath);
        BitmapDrawable image = imageCache.loadImage(assetPath, new ImageLoadTask(photo, assetPath));
        if(image != null){
            photo.setImageDrawable(image);
            photo.setTag(null);
        }
        // A long-press on the photo opens the activity's context menu.
        registerForContextMenu(photo);

        setMetaDataVisible(metaDataVisible, false);
        return view;
    }

    /**
     * Shows or hides the title and caption of the photo.
     *
     * @param visible  Whether the title and caption are shown.
     * @param relayout Whether the page is laid out again at once.
     */
    public void setMetaDataVisible (boolean visible, boolean relayout) {
        metaDataVisible = visible;
        if(titleView != null){
            int visibility = visible? View.VISIBLE: View.GONE;
            titleView.setVisibility(visibility);
            captionView.setVisibility(visibility);
            if(relayout){
                getView().requestLayout();
            }
        }
    }

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    private boolean metaDataVisible;
    private TextView titleView;
    private TextView captionView;
}
