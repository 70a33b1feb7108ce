/*
 * Builds the "new feature" pages for one app version. Each page is a FeatherInfo holding text
 * items and drawable ids. getItems reads the version number from the view's intent extras through
 * getType, picks one page builder for that number and returns a fresh list. Unknown numbers give
 * an empty list. The builders share no state; each one assembles its pages from fixed string and
 * drawable resources through createItem and createPage. The only state kept between calls is the
 * type field.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.loginhomepage.model.FeatherInfo;
import com.hospital.webrtcclient.loginhomepage.view.IntentProvider;

import java.util.ArrayList;

/**
 * Provides new feature pages built from string resources and drawables.
 * Each page holds text items, each with a color, and a list of pictures.
 */
public class FeatherListProvider implements FeatherProvider {
    /**
     * The view
     */
    private IntentProvider view;

    /**
     * The type of new app feather
     */
    private int type = 0;

    /**
     * Creates a text item with the given string resource and color.
     */
    @NonNull
    private FeatherInfo.FeatherItem createItem(Context context, int resourceId, int color) {
        FeatherInfo.FeatherItem item = new FeatherInfo.FeatherItem();
        // The text is resolved from the resource here, so it uses the locale of the given context.
        // The color argument is a color resource id, stored as given and not resolved.
        item.setText(context.getResources().getString(resourceId));
        item.setColor(color);
        return item;
    }

    /**
     * Used to construct a single page of new feature information such as text items
     * and/or graphical icons.
     */
    @NonNull
    private FeatherInfo createPage(ArrayList<FeatherInfo.FeatherItem> items, ArrayList<Integer> icons) {
        FeatherInfo info = new FeatherInfo();
        // The page keeps whatever lists the caller passes in, which is why each builder makes new
        // lists before starting the next page.
        info.setItems(items);
        info.setIcons(icons);
        return info;
    }

    /**
     * Gives two pages, each with one black text item and no icons.
     */
    private ArrayList<FeatherInfo> buildPages256(Context context) {
        ArrayList<FeatherInfo> info = new ArrayList<FeatherInfo>();
        FeatherInfo.FeatherItem item;
        ArrayList<FeatherInfo.FeatherItem> mData = new ArrayList<FeatherInfo.FeatherItem>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        {
            item = createItem(context, R.string.feather_256_1, R.color.ccitextblack);
            mData.add(item);
            info.add(createPage(mData, icons));
        }

        {
            // New lists are made so this page is handed its own list objects rather than those of
            // the previous page; every later block repeats this for the same reason.
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();
            item = createItem(context, R.string.feather_256_2, R.color.ccitextblack);
            mData.add(item);
            info.add(createPage(mData, icons));
        }
        return info;
    }

    /**
     * Gives four pages. Page n has the text feather_253_n and the single drawable feather_253_n.
     */
    private ArrayList<FeatherInfo> buildPages253(Context context) {
        ArrayList<FeatherInfo> info = new ArrayList<FeatherInfo>();
        FeatherInfo.FeatherItem item;

        ArrayList<FeatherInfo.FeatherItem> mData = new ArrayList<FeatherInfo.FeatherItem>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        {
            item = createItem(context, R.string.feather_253_1, R.color.ccitextblack);
            mData.add(item);
            icons.add(R.drawable.feather_253_1);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();
            item = createItem(context, R.string.feather_253_2, R.color.ccitextblack);
            mData.add(item);
            icons.add(R.drawable.feather_253_2);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();
            item = createItem(context, R.string.feather_253_3, R.color.ccitextblack);
            mData.add(item);
            icons.add(R.drawable.feather_253_3);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();
            item = createItem(context, R.string.feather_253_4, R.color.ccitextblack);
            mData.add(item);
            icons.add(R.drawable.feather_253_4);
            info.add(createPage(mData, icons));
        }
        return info;
    }

    /**
     * Gives three pages. The first two each have one text and one drawable; the third has text
     * only, with an empty icon list.
     */
    private ArrayList<FeatherInfo> buildPages252(Context context) {
        ArrayList<FeatherInfo> info = new ArrayList<FeatherInfo>();
        FeatherInfo.FeatherItem item;
        ArrayList<FeatherInfo.FeatherItem> mData = new ArrayList<FeatherInfo.FeatherItem>();
        ArrayList<Integer> icons = new ArrayList<Integer>();

        {
            item = createItem(context, R.string.feather_252_1, R.color.ccitextblack);
            mData.add(item);
            icons.add(R.drawable.feather_252_1);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();
            item = createItem(context, R.string.feather_252_2, R.color.ccitextblack);
            mData.add(item);
            icons.add(R.drawable.feather_252_2);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();
            item = createItem(context, R.string.feather_252_3, R.color.ccitextblack);
            mData.add(item);
            info.add(createPage(mData, icons));
        }
        return info;
    }

    /**
     * Gives four pages. Page 1 has two text items (black, then red) and one icon. Pages 2 and 4
     * have one text and one icon. Page 3 has one text and two icons, so the view must handle pages
     * with more than one picture.
     */
    private ArrayList<FeatherInfo> buildPages250(Context context) {
        ArrayList<FeatherInfo> info = new ArrayList<FeatherInfo>();
        FeatherInfo.FeatherItem item;
        ArrayList<FeatherInfo.FeatherItem> mData = new ArrayList<FeatherInfo.FeatherItem>();
        ArrayList<Integer> icons = new ArrayList<Integer>();

        {
            item = createItem(context, R.string.feather_250_1_1, R.color.ccitextblack);
            mData.add(item);

            item = createItem(context, R.string.feather_250_1_2, R.color.ccired);
            mData.add(item);

            icons.add(R.drawable.feather_250_1);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();

            item = createItem(context, R.string.feather_250_2, R.color.ccitextblack);
            mData.add(item);

            icons.add(R.drawable.feather_250_2);
            info.add(createPage(mData, icons));
        }

        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();

            item = createItem(context, R.string.feather_250_3, R.color.ccitextblack);
            mData.add(item);

            icons.add(R.drawable.feather_250_3_1);
            icons.add(R.drawable.feather_250_3_2);
            info.add(createPage(mData, icons));
        }


        {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();

            item = createItem(context, R.string.feather_250_4, R.color.ccitextblack);
            mData.add(item);

            icons.add(R.drawable.sfb);
            info.add(createPage(mData, icons));
        }
        return info;
    }

    /**
     * Gives seven pages, pairing stringIds[i] with drawableIds[i]. For example, i = 2 gives
     * new_feather3 with version_pic3.
     */
    private ArrayList<FeatherInfo> buildVersionPages(Context context) {
        ArrayList<FeatherInfo> info = new ArrayList<FeatherInfo>();
        FeatherInfo.FeatherItem item;
        ArrayList<FeatherInfo.FeatherItem> mData;
        ArrayList<Integer> icons;

        int[] stringIds = new int[]{R.string.new_feather1, R.string.new_feather2, R.string.new_feather3, R.string.new_feather4, R.string.new_feather5, R.string.new_feather6, R.string.new_feather7};
        int[] drawableIds = new int[]{R.drawable.version_pic1, R.drawable.version_pic2, R.drawable.version_pic3, R.drawable.version_pic4, R.drawable.version_pic5, R.drawable.version_pic6, R.drawable.version_pic7};

        // The loop is bounded by drawableIds, so stringIds must be at least as long. Adding a
        // drawable without its string would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < drawableIds.length; i++) {
            mData = new ArrayList<FeatherInfo.FeatherItem>();
            icons = new ArrayList<Integer>();

            item = createItem(context, stringIds[i], R.color.ccitextblack);
            mData.add(item);
            icons.add(drawableIds[i]);
            info.add(createPage(mData, icons));
        }
        return info;
    }


    @Override
    public int getType() {
        // A fresh intent is requested on every call, so the value comes from whatever the view
        // supplies at that moment.
        Intent intent = view.createIntent();
        Bundle bundle = intent.getExtras();
        // If there are no extras, type keeps its previous value instead of being reset. A missing
        // key inside a present bundle yields 0.
        if (bundle != null) {
            type = bundle.getInt(BroadcastConstants.EXTRA_VERSION_NUM, 0);
        }
        return type;
    }

    @Override
    public ArrayList<FeatherInfo> getItems(Context context) {
        // Once a non-zero type has been read it is cached, so later calls skip the intent lookup.
        if (type == 0) {
            getType();
        }
        // For example, an EXTRA_VERSION_NUM of 253 gives four pages, 240 gives seven, and 0 or any
        // number not listed here gives an empty list.
        switch (type) {
            case 256:
                return buildPages256(context);
            case 253:
                return buildPages253(context);
            case 252:
                return buildPages252(context);
            case 250:
                return buildPages250(context);
            case 240:
                return buildVersionPages(context);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * getType and getItems both dereference the view, so it has to be set before either is called.
     */
    public FeatherListProvider(IntentProvider view) {
        this.view = view;
    }
}
