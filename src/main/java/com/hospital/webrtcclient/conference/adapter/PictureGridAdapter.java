/*
 * Backs a picture grid from a list of LocalMedia. Each compressed image is loaded with Picasso,
 * and a trailing add cell is added while the selection holds 1 to 8 pictures. getView reuses cells
 * through a ViewHolder and decides between the image and the add button by comparing the cell's
 * position with the list size. The list is kept by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hospital.webrtcclient.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 图片选择器
 */
public class PictureGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LocalMedia> medias;

    public PictureGridAdapter(Context context, ArrayList<LocalMedia> medias) {
        this.context = context;
        this.medias = medias;
    }

    @Override
    public int getCount() {
        // one extra cell for the "add" button while fewer than 9 pictures are selected
        if (medias.size() < 9 && medias.size() > 0) {
            return medias.size() + 1;
        } else {
            return medias.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return medias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the grid applies the root's
            // layout params from the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_picture, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions below the list size are pictures; the single position equal to the size is the
        // add cell.
        if (position < medias.size()) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.addImageView.setVisibility(View.GONE);

            LocalMedia imageBean = medias.get(position);
            Log.d("LocalMedia", "imageBean.isCompressed()   " + imageBean.isCompressed());
            String path = imageBean.getCompressPath();
            Log.d("LocalMedia", "imageBean.getPath()   " + imageBean.getPath());
            Log.d("LocalMedia", "imageBean.getCompressPath()   " + imageBean.getCompressPath());
            if (!path.trim().toString().startsWith("https://")
                    && !path.trim().toString().startsWith("http://")
                    && !path.trim().toString().startsWith("file://")) {
                path = "file://" + path.trim().toString();
            } else {
                path = path.trim().toString();
            }

            // 加载图片
            Picasso.get().load(path).into(holder.imageView);
        } else {
            // Hiding the image here resets a recycled cell that last showed a picture.
            holder.imageView.setVisibility(View.GONE);
            holder.addImageView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        private android.widget.ImageView imageView;
        private View addImageView;

        public ViewHolder(View view) {
            imageView = (android.widget.ImageView) view.findViewById(R.id.iv);
            addImageView = view.findViewById(R.id.add_img);
        }
    }
}
