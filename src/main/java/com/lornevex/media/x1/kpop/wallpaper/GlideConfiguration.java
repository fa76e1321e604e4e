package com.lornevex.media.x1.kpop.wallpaper;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public void a(f_2 appGlideModule) {
        // Requests ARGB_8888 decoding, four bytes per pixel.
        appGlideModule.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
