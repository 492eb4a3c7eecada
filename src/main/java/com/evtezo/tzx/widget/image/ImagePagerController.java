/*
 * Shows a swipeable full-screen pager of images handed over through a signal. handleSignal stores
 * the signal in a static field, and init later reads from it a list of URI strings and a start
 * index. init builds one PhotoView per string, picking the loading method by substring checks, and
 * gives the finished list to an adapter that only attaches and detaches those views. The signal
 * therefore has to arrive before init runs; if it is absent, the pager is empty and opens at item
 * 0.
 */
package com.evtezo.tzx.widget.image;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtezo.tzx.R;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.widget.image.photoview.PhotoView;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;

import java.util.ArrayList;
import java.util.List;

@C(Layout = R.layout.c_image_pager)
public class ImagePagerController extends BaseController {
    public static final String TAG = "ImagePagerController";

    private ImageViewPager TT_pager;
    private List<View> views = new ArrayList<>();

    /**
     * Static, so the last signal received is shared by every instance and stays set after this
     * screen closes.
     */
    private static Signal signal = null;
    private List<String> uri;
    private int index = 0;

    @Override
    @S(name = "ImagePagerController")
    public boolean handleSignal(Signal mSignal) {
        signal = mSignal;
        return true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "");
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (signal != null && signal.objectValue != null) {
            // The sender must put a List of String in objectValue, or this cast fails when the
            // list is iterated.
            uri = (List<String>) signal.objectValue;
            index = signal.intValue;

            for (String u : uri) {
                PhotoView photoView = new PhotoView(this);
                if (u.contains("xxt")) {
                    photoView.loadImage(this, "http://www.media-host.example" + u);
                } else if(u.contains("http://")){
                    photoView.loadImage(this, u);
                } else if(u.contains("file://")){
                    photoView.setImageBitmap(BitmapFactory.decodeFile(u.substring(7, u.length())));
                } else {
                    ImageLoader.getInstance().displayImage(u, photoView);
                }

                views.add(photoView);
            }
        }

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        TT_pager.setAdapter(pagerAdapter);
        TT_pager.setCurrentItem(index);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // getCount equals views.size(), so positions stay below the size and the modulo leaves
            // them unchanged; with an empty list this method is never reached.
            container.removeView(views.get(position % views.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(views.get(position % views.size()));

            // Returns the same view object that was added, which is what makes the identity check
            // in isViewFromObject match.
            return views.get(position);
        }

    }

}
