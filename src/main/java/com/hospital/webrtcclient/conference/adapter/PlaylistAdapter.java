/*
 * Shows a list of TransferTask items in a RecyclerView, one ImageView per row, and passes taps on
 * that image to the OnItemClickListener given to the constructor. The adapter reads directly from
 * the list it was given, so changes to that list appear only after the caller notifies the
 * adapter. Each bound holder keeps its item and position so its click handler can report them.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.model.TransferTask;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private ArrayList<TransferTask> items;
    private LruCache<String, Bitmap> bitmapCache;

    private OnItemClickListener listener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, TransferTask item, int position);
    }

    public PlaylistAdapter(Context context, ArrayList<TransferTask> items, OnItemClickListener listener){
        this.items = items;
        this.listener = listener;
        this.context = context;
        // maxMemory is in bytes, and a quarter of it becomes the cache limit: with a 256 MB heap
        // limit, the cache holds up to 64 MB of bitmaps.
        int cacheSize = (int) Runtime.getRuntime().maxMemory();
        // cache entries are weighed by their bitmap byte count
        bitmapCache = new LruCache<String,Bitmap>(cacheSize/4){
            protected int bitmapSize(String key, Bitmap bitmap){
                return bitmap.getByteCount();
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }
        };
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist_layout, parent, false);
        return new PlaylistAdapter.PlaylistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlaylistAdapter.PlaylistViewHolder holder, int position) {
        holder.item = items.get(position);
        // The position is captured at bind time, so a click reports where the row was when it was
        // last bound.
        holder.position = position;
        String img_url = context.getString(R.string.newportalserver_tmp_test)+holder.item.getPath();

        // The background is set or cleared on every bind because holders are recycled; without the
        // else branch, a reused row would keep the background of a cancelled item.
        if(holder.item.isCancelled()){
            holder.imageView.setBackground(context.getResources().getDrawable(R.drawable.circle_10rad_50e3c2));
        }else {
            holder.imageView.setBackground(null);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private TransferTask item;
        private int position;


        public PlaylistViewHolder(View itemView){
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.playlist_img);

            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // listener must not be null, because every tap on the image calls it directly.
            listener.onItemClick(v, item, position);
        }
    }
}
