/*
 * Shows one recording's title, duration and start time, and pages the files that belong to it into
 * a list. onCreate reads the TransferTask and query type from the intent, builds the views, fills
 * the header, then issues the first query. Each later page is fetched when the user loads more at
 * the bottom. lastSeq is the paging cursor carried from one query to the next.
 */
package com.hospital.webrtcclient.conference;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.conference.adapter.VideoFileAdapter;
import com.hospital.webrtcclient.conference.model.ParticipantRecord;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingVideoFileActivity extends CCIBaseActivity implements View.OnClickListener,OnLoadMoreListener{
	
	public static String recordVideoKey="RECORDVIDEOBEAN";
	public static String queryTypeKey="QUERYTYPE";
	
	private TextView durationText,startTimeText,titleText;
	
	private TransferTask recordVideo;
	
	private ArrayList<ParticipantRecord> recordFiles=new ArrayList<ParticipantRecord>();
	
	private SmartRefreshLayout refreshLayout;
	
	/**
	 * Paging cursor sent with each query: 0 for the first page, then the seat number of the last
	 * record received so far.
	 */
	private int lastSeq=0;
	
	private VideoFileAdapter adapter;
	
	private String queryType="";
	
	private void loadIntentExtras(){
		Bundle extras=getIntent().getExtras();
		
		// Defaults to "whole" when the caller supplies no query type; only "single" changes what
		// queryRecordFiles sends.
		this.queryType=extras.getString(queryTypeKey,"whole");
		
		this.recordVideo=(TransferTask) extras.get(recordVideoKey);
	}
	
	
	private void initViews(){
		
		refreshLayout=(SmartRefreshLayout) findViewById(R.id.mysmartrefreshlayout);
		// Pull-to-refresh is off, so only load-more at the bottom triggers further queries through
		// onLoadMore.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnLoadMoreListener(this);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		
		titleText=(TextView) findViewById(R.id.title_text);
		
		durationText=(TextView) findViewById(R.id.duration_text);
		startTimeText=(TextView) findViewById(R.id.start_time_text);
		
		ListView fileListview=(ListView) findViewById(R.id.video_file_listview);
		// The adapter holds recordFiles itself, so appending to that list and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter=new VideoFileAdapter(MeetingVideoFileActivity.this, recordFiles,1);
		fileListview.setAdapter(adapter);
		
		ImageView moreImage=(ImageView) findViewById(R.id.more_image);
		moreImage.setOnClickListener(this);
		
	}
	
	
	private void showRecordInfo(){
		
		titleText.setText(recordVideo.getLocalName());
		
		// The duration shown is the value of getRetryCount() formatted as hours and minutes inside
		// the total-time string.
		durationText.setText(String.format(getString(R.string.str_meeting_totaltime),DateTimeUtils.formatHoursMinutesCn(recordVideo.getRetryCount())));
		
		startTimeText.setText(DateTimeUtils.formatMonthDayTime(recordVideo.getStartTime()));
		
	}
	
	
	private void queryRecordFiles(){
		
		String summary="";
		String errmsg="";
		
		// In "single" mode the record's status text and error message go to the server as the
		// summary and error arguments; otherwise both stay empty.
		if("single".equals(queryType)){
			summary=recordVideo.getStatusText();
			errmsg=recordVideo.getErrorMessage();
		}
		
		ConferenceApi2.queryRecordFiles(recordVideo.getChecksum(), lastSeq,summary,errmsg, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(Object data) {
				Logger.t("queryRecordFile").d(data.toString());
				JSONObject json = (JSONObject)data;
				
				try {
					if(json.getBoolean("success")){
						refreshLayout.finishLoadMore(true);
						
						JSONArray array = json.getJSONArray("data");
						// Results are appended, not replaced, so each page extends the list
						// already shown.
						recordFiles.addAll(ConferenceParser2.parseTranscripts(array));
						if(recordFiles.size()>0){
							// Moves the cursor to the last record's seat number; while nothing has
							// been loaded it stays 0.
							lastSeq=recordFiles.get(recordFiles.size()-1).getSeatNo();
						}
						Log.d("seq",lastSeq+"");
						refreshList();
					}else{ 
						// A response with success false ends the load-more spinner as failed and
						// leaves the list and cursor unchanged.
						refreshLayout.finishLoadMore(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errMessage) {
				refreshLayout.finishLoadMore(false);
				CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_error_request));
			}
			});
	}
	
	private void refreshList(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onLoadMore(RefreshLayout layout) {
		queryRecordFiles();
	}
	
	private void goBack(){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			this.goBack();
			break;
		case R.id.more_image:
			String permission=getString(R.string.str_permission_storage);
			// The export runs only after storage write permission is granted, and it writes just
			// the files loaded so far.
			PermissionActivity.launchForPermission(this, permission, Manifest.permission.WRITE_EXTERNAL_STORAGE,  new PermissionActivity.PermissionCallbackAdapter(){
				@Override
				public void onGranted(String... permissions) {
					DocMethodUtils.writeTransferFile(MeetingVideoFileActivity.this,recordVideo, recordFiles,1);
				}
			});
			
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_video_file);
		
		// Extras must be read first because showRecordInfo and queryRecordFiles both use
		// recordVideo, and the views must exist before query callbacks touch refreshLayout.
		loadIntentExtras();
		
		initViews();
		
		showRecordInfo();
		
		queryRecordFiles();
	}
		
	
}
