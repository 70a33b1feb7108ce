package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class PicturePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<LocalMedia> medias;

    public PicturePagerAdapter(Context context, ArrayList<LocalMedia> medias) {
        this.context = context;
        this.medias = medias;
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String path = medias.get(position).getCompressPath();
        if (!path.trim().toString().startsWith("https://")
                && !path.trim().toString().startsWith("http://")
                && !path.trim().toString().startsWith("file://")) {
            path = "file://" + path.trim().toString();
        } else {
            path = path.trim().toString();
        }
        ImageView imageView = new ImageView(context);
        CommonUtils.loadHeadImage(path,
                BroadcastConstants.EXTRA_TAG_HEAD,
                imageView,
                null);
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(imageView);
        }
        // The adapter must add the page view to the container itself before returning it, or the
        // pager shows an empty page.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // list edits show at once, at the cost of reloading each image.
        return POSITION_NONE;
    }
}
