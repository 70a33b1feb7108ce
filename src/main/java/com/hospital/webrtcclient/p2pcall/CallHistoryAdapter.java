/*
 * Binds a list of CallLogEntry objects to ListView rows. The ViewHolder is cached on each row's
 * tag, so recycled rows skip the view lookups. Each bind sets every piece of row state again: name
 * color, direction icon, relative time, delete-icon visibility, scroll offset and call buttons.
 * The video and voice buttons ask for camera and audio permission, then start CallActivity as an
 * outgoing call, unless a call is already active. The constructor keeps the caller's list by
 * reference, so the caller sees any change made to that list, and the rows redraw only after
 * notifyDataSetChanged.
 */
package com.hospital.webrtcclient.p2pcall;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.view.CallActivity;

import java.util.ArrayList;

public class CallHistoryAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<CallLogEntry> entries;
	/**
	 * Receives the row position when a delete icon is tapped. It must be set before any tap,
	 * because the click handler calls it without a null check.
	 */
	private DeleteListener deleteListener;
	private MyApplication app;
	/**
	 * setEditMode does not redraw anything; rows pick up the flag only the next time getView binds
	 * them.
	 */
	private boolean editMode=false;


	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Holds the row's child views so a recycled convertView needs no further findViewById calls.
	 */
	class ViewHolder {
		private TextView nameText;
		private TextView addressText;
		private ImageView directionImage;

		private TextView timestampText;
		private ImageView deleteImage;

		private RelativeLayout mainLayout;
		private ImageView placeholderImage;
		private ImageView videoCallImage;
		private ImageView voiceCallImage;
		private LinearLayout callLayout;

		public ViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.name_text);
			addressText = (TextView) view.findViewById(R.id.address_text);
			timestampText = (TextView) view.findViewById(R.id.timestamp_text);
			directionImage = (ImageView) view.findViewById(R.id.call_direction_image);
			deleteImage = (ImageView) view.findViewById(R.id.del_image);
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative);
			placeholderImage=(ImageView)view.findViewById(R.id.null_image);
			videoCallImage=(ImageView)view.findViewById(R.id.video_call_image);
			voiceCallImage=(ImageView)view.findViewById(R.id.voice_call_image);
			callLayout=(LinearLayout)view.findViewById(R.id.call_viewgroup);

		}
	}

	public CallHistoryAdapter(Context context, ArrayList<CallLogEntry> entries) {
		this.context = context;
		this.entries = entries;
		app=MyApplication.getInstance();
	}

	public void setEditMode(boolean editMode){
		this.editMode=editMode;
	}
	public boolean isEditMode(){
		return editMode;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CallLogEntry entry = entries.get(position);
		ViewHolder viewHolder = null;
		// Passing parent with attachToRoot false applies the ListView's layout params without
		// attaching the row, because ListView attaches rows itself.
		if (null == convertView) {
			LayoutInflater inflter = LayoutInflater.from(context);
			convertView =  inflter.inflate(R.layout.item_p2p_call, parent,false);
			//创建ViewHolder，并实例化
			viewHolder = new ViewHolder(convertView);
			//ViewHolder与convertView建立关联
			convertView.setTag(viewHolder);
		} else {
			//已经建立关联，无需再次创建
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Sets the main layout to the full screen width in pixels, so the 250-pixel scroll below
		// shifts its content partly off-screen.
		int pixels=context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams layoutParams= viewHolder.mainLayout.getLayoutParams();
		layoutParams.width=pixels;
		Log.d("getStatus","getStatus         "+entry.getStatus());
		// Missed calls show the name in red and every other status shows black. Both branches must
		// set the color, because a recycled row keeps the color from its last entry.
		if(entry.getStatus().equals(CallStatus.Missed)){
			viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.ccired));
		}else{
			viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.ccitextblack));
		}
		viewHolder.nameText.setText(entry.getDisplayName());
		viewHolder.addressText.setText(entry.getJcid());
		// Incoming rows hide the icon with INVISIBLE, which keeps its space so columns stay
		// aligned. Outgoing rows show call_up.
		if(CallDirection.Incoming.equals(entry.getDirection())){
			viewHolder.directionImage.setImageResource(R.drawable.call_in);
			viewHolder.directionImage.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.directionImage.setVisibility(View.VISIBLE);
			viewHolder.directionImage.setImageResource(R.drawable.call_up);
		}


		viewHolder.timestampText.setText(DateTimeUtils.formatRelativeDate(entry.getTime()));
		// Outside edit mode the delete icon is GONE, so it takes no space in the row.
		if (isEditMode()){
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.deleteImage.setVisibility(View.GONE);
		}
		viewHolder.deleteImage.setOnClickListener(this);
		// The handler captures this bind's final position and passes it to the delete listener.
		viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.openRecordItem(position);
			}
		});
		// An opened entry scrolls the main layout 250 pixels left and shows the call buttons. A
		// closed entry resets the scroll to 0, because recycled rows keep their last scroll
		// offset.
		if(entry.isOpened()){

			viewHolder.mainLayout.scrollTo(250,0);
			viewHolder.callLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mainLayout.scrollTo(0,0);
			viewHolder.callLayout.setVisibility(View.GONE);
		}
		// One intent per bind is shared by both buttons. It carries the Serializable entry and the
		// outgoing call type. FLAG_ACTIVITY_NEW_TASK is required because it is started from the
		// application context, not from an Activity.
		final  Intent intent=new Intent(app.getApplicationContext(), CallActivity.class);
		intent.putExtra(BroadcastConstants.EXTRA_CALL_LOG,entry);
		intent.putExtra(BroadcastConstants.EXTRA_CALL_TYPE, "OUTCOMING");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewHolder.videoCallImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				PermissionActivity.launchForPermissions(context,  context.getResources().getString(R.string.str_permission_camera_audio), PermissionConstants.CAMERA_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
					@Override
					public void onGranted(String... permissions) {
						// Either the app-level flag or the SDK's state blocks a second call; the
						// user gets a warning toast instead.
						if(MyApplication.getInstance().callActive || app.getWebRtcSdk().isCallActive()){
							CommonUtils.showToast(app.getApplicationContext(),app.getApplicationContext().getResources().getString(R.string.str_call_warning));
						}else{
							// putExtra overwrites the key on the shared intent, so the button
							// tapped last decides the call type.
							intent.putExtra("calltype", "video");
							app.getApplicationContext().startActivity(intent);
						}
					}
				});

			}
		});
		viewHolder.voiceCallImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PermissionActivity.launchForPermissions(context,  context.getResources().getString(R.string.str_permission_camera_audio), PermissionConstants.CAMERA_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
					@Override
					public void onGranted(String... permissions) {
						if(MyApplication.getInstance().callActive || app.getWebRtcSdk().isCallActive()){
							CommonUtils.showToast(app.getApplicationContext(),app.getApplicationContext().getResources().getString(R.string.str_call_warning));
						}else{
							intent.putExtra("calltype", "audio");
							app.getApplicationContext().startActivity(intent);
						}
					}
				});





			}
		});
		// Stores the position on the delete icon so that onClick(View) can read it back from the
		// tag.
		viewHolder.deleteImage.setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View view) {
		int position=(int)view.getTag();

	}



	/**
	 * 删除
	 */
	public interface DeleteListener {
		/**
		 * Called with the adapter position of the row whose delete icon was tapped.
		 */
		void openRecordItem(int position);
	}



}
