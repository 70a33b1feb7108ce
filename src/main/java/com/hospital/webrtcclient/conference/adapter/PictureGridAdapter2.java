/*
 * Fills a grid of picture cells by loading each selected media path into an ImageView with
 * Picasso.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.model.SelectedMedia;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PictureGridAdapter2 extends BaseQuickAdapter<SelectedMedia, BaseViewHolder> {

    public PictureGridAdapter2(List<SelectedMedia> datas) {
        super(R.layout.grid_item_picture, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedMedia item) {
        ImageView iv = helper.getView(R.id.iv);
        String itemPath = item.getPath();

        if (!itemPath.trim().toString().startsWith("https://") &&
                !itemPath.trim().toString().startsWith("http://") &&
                !itemPath.trim().toString().startsWith("file://")) {
            itemPath = "file://" + itemPath.trim().toString();
        } else {
            itemPath = itemPath.trim().toString();
        }

        // Loads the image at the view's size in RGB_565, which uses half the memory per pixel of
        // ARGB_8888, and shows the launcher icon while loading and on failure.
        Picasso.get().load(itemPath)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .fit().config(Bitmap.Config.RGB_565).into(iv);

    }
}
