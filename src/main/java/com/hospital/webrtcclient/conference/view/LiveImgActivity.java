/*
 * Full-screen pager for browsing picked images, letting the user delete them and then handing the
 * edited list back to the caller. onCreate binds the views, reads the media list and a matching id
 * list from the intent, then sets up the pager and its page counter. The back button, or deleting
 * the last image, returns the remaining media and the deleted ids through setResult and closes the
 * screen.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.PicturePagerAdapter;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/**
 * 查看图片
 */

public class LiveImgActivity extends CCIBaseActivity implements View.OnClickListener{
    /**
     * Sent as the result code in returnResult in place of a standard one such as RESULT_OK.
     */
    public static int resultCode = 875;
    @BindView(R.id.img_viewpager)
    public ViewPager viewPager;
    @BindView(R.id.back_img)
    public ImageView back_btn;
    @BindView(R.id.delete_img)
    public ImageView delete_btn;
    @BindView(R.id.page_text)
    public TextView page_text;

    private ArrayList<LocalMedia> mediaList;
    /**
     * Ids for the images in mediaList, aligned by index from position 0. The size check in onClick
     * lets it be shorter than mediaList, in which case the trailing images have no id.
     */
    private ArrayList<String> imagePaths;
    private ArrayList<String> deletedPaths = new ArrayList<String>();
    private PicturePagerAdapter adapter;

    private Unbinder unbinder;


    private void loadExtras() {

        Bundle bundle = getIntent().getExtras();
        mediaList = (ArrayList) bundle.get(BroadcastConstants.EXTRA_LOCAL_MEDIA_LIST);
        imagePaths = (ArrayList) bundle.get(BroadcastConstants.EXTRA_IMG_PID_LIST);
    }


    private void setupViews() {
        updatePageText();
        adapter = new PicturePagerAdapter(this, mediaList);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("viewPager", "onPageScrolled   " + position);
                // onPageScrolled fires repeatedly while dragging, so the counter follows the
                // current item as soon as the pager changes it.
                updatePageText();
            }

            @Override
            public void onPageSelected(int position) {

                Log.d("viewPager", "onPageSelected   " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("viewPager", "onPageScrollStateChanged   " + state);
            }
        });

        back_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
    }

    /**
     * Shows the 1-based position over the total. For example, current item 0 with three images
     * gives "1/3".
     */
    private void updatePageText() {
        page_text.setText(viewPager.getCurrentItem() + 1 + "/" + mediaList.size());
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_LOCAL_MEDIA_LIST, mediaList);
        intent.putExtra(BroadcastConstants.EXTRA_DELETE_PID_LIST, deletedPaths);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_img:

                returnResult();

                break;
            case R.id.delete_img:

                // Removes by index, so the item after the deleted one shifts into the current
                // position.
                mediaList.remove(viewPager.getCurrentItem());

                // Only positions that have an id are recorded. With two ids and four images,
                // deleting index 3 changes mediaList but adds nothing to deletedPaths.
                if (imagePaths.size() >= viewPager.getCurrentItem() + 1) {
                    String id = imagePaths.get(viewPager.getCurrentItem());
                    deletedPaths.add(id);
                    // remove(Object) drops the first entry equal to id, which is not necessarily
                    // the one at the current index if ids repeat.
                    imagePaths.remove(id);
                }


                // Once the last image is gone, the screen returns and finishes instead of showing
                // an empty pager.
                if (mediaList.size() <= 0) {
                    returnResult();
                }

                refreshAdapter();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_img);
        // Binding must come before setupViews, which uses the bound fields. loadExtras must also
        // come first, because updatePageText reads mediaList.
        unbinder = ButterKnife.bind(this);


        loadExtras();
        setupViews();
    }


    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

}
