/*
 * Builds each row of a display-only list from a FeatherInfo. Its text items become stacked
 * TextViews in one column, and its icons become centred ImageViews in another. Both columns are
 * rebuilt from scratch on every getView call, because a recycled row still holds the children
 * added for the entry it showed before. Colours and icons arrive as resource ids and are resolved
 * through the context's resources.
 */
package com.hospital.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.loginhomepage.model.FeatherInfo;

import java.util.ArrayList;

public class FeatherAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FeatherInfo> feathers;

    public FeatherAdapter(Context context, ArrayList<FeatherInfo> carouselItemList) {
        this.context = context;
        this.feathers = carouselItemList;
    }

    /**
     * 返回个数
     */
    @Override
    public int getCount() {
        int count = feathers.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return feathers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * 绘制列表View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeatherViewHolder holder = null;
        if (null == convertView) {
            // Inflated against the parent without attaching, so the row keeps its layout params;
            // the ListView attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feather, parent, false);
            holder = new FeatherViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeatherViewHolder)convertView.getTag();
        }
        FeatherInfo feather = feathers.get(position);
        // Clears the previous entry's text views; without this a recycled row would show old and
        // new lines together.
        holder.contentLayout.removeAllViews();
        for (FeatherInfo.FeatherItem item : feather.getItems()) {
            TextView textView = new TextView(context);
            // Concatenating with an empty string always hands setText a non-null value, so a null
            // text is shown as "null".
            textView.setText("" + item.getText());
            // item.getColor() is a colour resource id, not an ARGB value, so it is resolved
            // through resources here.
            textView.setTextColor(context.getResources().getColor(item.getColor()));
            textView.setTextSize(14);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves a 15 dp gap below each line, converted to pixels for this device by
            // CommonUtils.dpToPx.
            layoutParams.bottomMargin = CommonUtils.dpToPx(context, 15);
            holder.contentLayout.addView(textView, layoutParams);
        }
        // Same reset for the icon column, for the same reason as the text column.
        holder.imageLayout.removeAllViews();
        for (Integer iconId : feather.getIcons()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(context.getResources().getDrawable(iconId));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Centres each icon across the column's width.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = CommonUtils.dpToPx(context, 15);
            holder.imageLayout.addView(imageView, layoutParams);
        }
        return convertView;
    }
    /**
     * 列表项内容
     */
    class FeatherViewHolder {
        /**
         * Column holding one TextView per FeatherItem.
         */
        private LinearLayout contentLayout;
        /**
         * Column holding one ImageView per icon resource id.
         */
        private LinearLayout imageLayout;
        public FeatherViewHolder(View view) {
            this.contentLayout = (LinearLayout)view.findViewById(R.id.content_linear);
            this.imageLayout = (LinearLayout)view.findViewById(R.id.image_linear);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
