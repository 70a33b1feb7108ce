/*
 * Screen that lists the logged-in user's call history. onResume reloads the rows from
 * CallHistoryDao every time, so changes made elsewhere show up when the user returns. The clear
 * button asks for confirmation, deletes the user's rows through CallLogManager and empties the
 * visible list. The return button finishes the screen.
 */
package com.hospital.webrtcclient.p2pcall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.util.ArrayList;

public class P2pCallHistoryActivity extends CCIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {


	private ListView listView;
	private ImageView returnButton;
	private TextView clearButton;
	/**
	 * Replaced on every onResume and shared by reference with the adapter built from it.
	 */
	private ArrayList<CallLogEntry> callLogs;


	private void bindViews() {
		listView = (ListView) findViewById(R.id.meetinghistory_list);
		listView.setOnItemClickListener(this);

		returnButton = (ImageView) findViewById(R.id.return_image);
		returnButton.setOnClickListener(this);

		clearButton = (TextView) findViewById(R.id.history_clear_btn);
		clearButton.setOnClickListener(this);
	}

    private void showClearDialog(){
	    // Builds a fresh adapter over the same callLogs list; it is installed only if the user
	    // confirms.
	    final CallHistoryAdapter adapter = new CallHistoryAdapter(P2pCallHistoryActivity.this, callLogs);
	    AlertDialog.Builder builder = new AlertDialog.Builder(P2pCallHistoryActivity.this);
	    builder.setMessage(getString(R.string.str_confirm_clear));
	    builder.setTitle(getString(R.string.app_name));
	    builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    listView.setAdapter(adapter);
			    // clearAll deletes the user's rows and broadcasts. Clearing callLogs then empties
			    // the list the adapter reads, and notifyDataSetChanged redraws it as empty.
			    CallLogManager.clearAll(getApplicationContext());
			    callLogs.clear();
			    adapter.notifyDataSetChanged();
		    }
	    });
	    builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
		    }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
    }

	private void closeScreen(){
		finish();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.history_clear_btn:
			showClearDialog();
			break;
		case R.id.return_image:
			closeScreen();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p2p_call_history);
		// bindViews must follow setContentView, because findViewById returns null before the
		// layout is set.
		bindViews();
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			   CallLogEntry callLogEntry=callLogs.get(position);
	}

	@Override
	protected void onResume() {
		// onResume runs after onCreate, so listView is already bound when the adapter is set.
		this.callLogs = (new CallHistoryDao(this)).listByUser(MyApplication.getInstance().getUserInfo().getEmail());
		final CallHistoryAdapter adapter = new CallHistoryAdapter(this, callLogs);
		listView.setAdapter(adapter);
		super.onResume();
	}
}
