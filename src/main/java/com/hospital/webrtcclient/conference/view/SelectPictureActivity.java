/*
 * Loads the file path of each image the MediaStore reports on external storage, newest first, and
 * shows them in a three-column grid. onCreate binds the views with Butter Knife and keeps the
 * Unbinder so onDestroy can release them. setupGrid then fills pictures in one resolver query
 * before handing that list to PictureGridAdapter2. The back button is wired to this activity's
 * onClick.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.PictureGridAdapter2;
import com.hospital.webrtcclient.conference.model.SelectedMedia;

import java.io.File;
import java.util.ArrayList;

public class SelectPictureActivity extends CCIBaseActivity implements View.OnClickListener{
    @BindView(R.id.title_text) public TextView title_text;
    @BindView(R.id.ok_text) public TextView ok_text;
    @BindView(R.id.back_button) public View back_button;

    @BindView(R.id.picture_rcview) public RecyclerView pictureRecyclerView;

    private Unbinder unbinder;
    private ContentResolver resolver;
    private ArrayList<SelectedMedia> pictures = new ArrayList<>();
    private PictureGridAdapter2 pictureAdapter;


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        // Kept so onDestroy can release the bindings before the activity goes away.
        unbinder = ButterKnife.bind(this);
        initPlaceholder();
        setupGrid();
    }

    @Override
    protected void onDestroy() {
        if ( unbinder != null ) unbinder.unbind();
        super.onDestroy();
    }

    private void initPlaceholder() {

    }

    private void setupGrid() {
        resolver = getContentResolver();
        // Fills pictures before the adapter is built, so the grid starts with the whole list.
        loadImages();
        back_button.setOnClickListener(this);
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        pictureRecyclerView.setLayoutManager(gridLayoutManager);
        pictureAdapter = new PictureGridAdapter2(pictures);
        pictureRecyclerView.setAdapter(pictureAdapter);
    }

    private void loadImages() {
        // DATE_ADDED descending puts the most recently added images first.
        final String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";
        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, "", null, orderBy);

        // moveToFirst returns false for an empty result, which leaves pictures empty and the grid
        // blank.
        if (imageCursor.moveToFirst()) {
            int columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);

            do {
                String path =  imageCursor.getString(columnIndex);
                SelectedMedia media=new SelectedMedia(path);
                pictures.add(media);

                File imageFile = new File(path);
                File parentFile = imageFile.getParentFile();


            } while (imageCursor.moveToNext());
        }

        // Closing the cursor releases the query's resources once every row has been read.
        imageCursor.close();
    }
}
