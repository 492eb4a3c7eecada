package com.tp.evtezo.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tp.evtezo.controller.Controller;

/**
 * ImageView that loads its picture from a URL through Universal Image Loader (set up by
 * Evtezo.init). The default image is shown until the picture arrives.
 */
public class AsyImageView extends ImageView {

    /** Pictures are kept in memory and on disk, so rebinding a list row does not fetch again. */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Drawable resource shown while loading and when no picture comes; 0 shows nothing.
     */
    public int default_image = 0;

    public AsyImageView(Context context) {
        super(context);
    }

    public AsyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads url with default_image as the placeholder.
     */
    public void loadImage(Controller controller, String url) {
        loadImage(controller, url, default_image);
    }

    /**
     * Shows defaultRes, then the picture at url once it is loaded. The view's tag is set to url.
     * The loader keys its work by view, so a picture asked for earlier by this view (a recycled row
     * now showing another URL) is dropped, while other views loading the same URL each get it. A
     * failed load leaves defaultRes in place. The loader is shared by the whole app, so controller
     * only names the screen that asks.
     */
    public void loadImage(Controller controller, String url, int defaultRes) {
        setImageResource(defaultRes);
        // 以图片地址作为标记，防止错位
        setTag(url);
        ImageLoader.getInstance().displayImage(url, this, OPTIONS);
    }
}
