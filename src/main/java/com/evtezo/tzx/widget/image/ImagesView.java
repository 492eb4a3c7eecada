/*
 * Shows a grid of MediaItem thumbnails in one of two modes. In publish mode items load from their
 * origin URI and each cell has a delete button that calls a listener. In show mode the host prefix
 * is added and delete is hidden. Tapping any cell sends a signal to ImagePagerController with all
 * origin URIs and the tapped position, then opens that screen. The adapter reads imageList and the
 * mode flag at getView time, so each mode switch takes effect through notifyDataSetChanged. The
 * context must be an Activity, and in show mode also a Controller.
 */
package com.evtezo.tzx.widget.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtezo.tzx.R;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.widget.imageview.AsyImageView;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;

public class ImagesView extends LinearLayout {

    private ImageGridView imgGrid;

    private List<MediaItem> imageList = new ArrayList<>();
    private ImageGirdAdapter imageAdapter;
    private Context mContext;
    private boolean uploadOrdownload = true; //true为上传 false为下载
    private boolean isLoading = false;
    private DeleteClickListener deleteClickListener;

    public ImagesView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.v_images, this);

        imgGrid = (ImageGridView) findViewById(R.id.image_image);

        imageAdapter = new ImageGirdAdapter();
        imgGrid.setAdapter(imageAdapter);

        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Collects the URIs of every item rather than only the tapped one, so the pager
                // can swipe through all of them starting at the tapped position.
                List<String> mSelectPath = new ArrayList<String>();
                for (MediaItem mi : imageList) {
                    mSelectPath.add(mi.getUriOrigin().toString());
                }

                // Sent before startActivity so the pager's handleSignal has stored the list by the
                // time its init reads it.
                SignalManager.sendSignal(new Signal.Bulider().setTarget(ImagePagerController.TAG).setIntValue(position).setObjectValue(mSelectPath).Build());
                mContext.startActivity(new Intent(mContext, ImagePagerController.class));
            }
        });
    }

    public void publish(List<MediaItem> paths, DeleteClickListener listener) {
        imgGrid.setVisibility(View.VISIBLE);
        uploadOrdownload = true;
        // Keeps the caller's list itself, so the delete buttons below remove entries from that
        // same list.
        imageList = paths;
        imageAdapter.notifyDataSetChanged();
        deleteClickListener = listener;
    }

    public void show(List<MediaItem> paths) {
        imgGrid.setVisibility(View.VISIBLE);
        uploadOrdownload = false;
        imageList = paths;
        imageAdapter.notifyDataSetChanged();
    }

    public class ImageGirdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call without reusing convertView; the cast requires
            // mContext to be an Activity.
            View itemView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.v_image_item, null);
            AsyImageView imageView = (AsyImageView) itemView.findViewById(R.id.image_item_image);
            ImageView itemDelete = (ImageView) itemView.findViewById(R.id.image_item_delete);
            final ProgressBar itemProgress = (ProgressBar) itemView.findViewById(R.id.image_item_progressbar);

            if(isLoading){
                itemProgress.setVisibility(VISIBLE);
            } else {
                itemProgress.setVisibility(GONE);
            }

            if (uploadOrdownload) {
                ImageLoader.getInstance().displayImage(imageList.get(position).getUriOrigin().toString(), imageView);
                itemDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the listener set in publish, which must not be null, and reads the
                        // item before removing it so the position still points at the tapped
                        // entry.
                        deleteClickListener.deleteImage(imageList.get(position).
                                getPathOrigin(mContext));
                        imageList.remove(position);
                        // Rebuilds the grid so the positions captured by the remaining cells match
                        // the shortened list.
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Here the URI is treated as a path relative to the media host, e.g. "/a.jpg"
                // becomes the host URL plus "/a.jpg"; the cast requires a Controller context.
                imageView.loadImage((Controller) mContext, "http://www.media-host.example" + imageList.get(position).getUriOrigin().toString());
                itemDelete.setVisibility(GONE);
            }

            return itemView;
        }
    }

    /**
     * Called by a publish-mode delete tap with the item's origin path, before the item leaves the
     * list.
     */
    public interface DeleteClickListener{
        public void deleteImage(String path);
    }

    public boolean isLoading(){
        return isLoading;
    }
}
