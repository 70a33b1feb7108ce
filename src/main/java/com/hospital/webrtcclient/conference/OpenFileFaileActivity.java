/*
 * Displays the name of a file that could not be opened, with an icon chosen from its extension and
 * a back button that closes the screen. The file comes from the intent either as a DocumentItem,
 * when the document flag is set, or otherwise as a RecordInfo whose summary serves as the name.
 * readExtras must run before showFileIcon, which depends on the flag and the chosen object.
 */
package com.hospital.webrtcclient.conference;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.RecordInfo;
import com.hospital.webrtcclient.document.model.DocumentItem;

public class OpenFileFaileActivity extends CCIBaseActivity implements View.OnClickListener{

	private TextView fileNameText;
	private ImageView fileTypeImage;
	
	/**
	 * Decides which of docFile or downloadFile gets filled; the other stays null.
	 */
	private boolean fromDocument=false;
	
	private DocumentItem docFile;
	
	private RecordInfo downloadFile;
	
	private void readExtras(){
		Bundle extras=getIntent().getExtras();
		
		// A missing flag defaults to false, so the RecordInfo path is taken unless a caller sets
		// it.
		fromDocument=extras.getBoolean(BroadcastConstants.EXTRA_IS_DOCUMENT,false);
		if(fromDocument){
			docFile=(DocumentItem) extras.get(BroadcastConstants.EXTRA_MY_DOCUMENT);
		}else{
			downloadFile=(RecordInfo) extras.get(DownLoadActivity.EXTRA_FILE_BEAN);
		}
	}
	
	private void initViews(){
		
		LinearLayout backButton=(LinearLayout) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		fileNameText=(TextView) findViewById(R.id.filename_text);
		fileTypeImage=(ImageView) findViewById(R.id.filetype_img);
	}
	
	
	private void showFileIcon(){
		String type="";
		String fileName="";
		if(fromDocument){
			fileName = docFile.getFileName();
		}else{
			// For a downloaded record the displayed name is its summary text.
			fileName=downloadFile.getSummary();
		}
		fileNameText.setText(fileName);
		
		// a name without an extension falls through to the unknown icon
		int dotIndex = fileName.lastIndexOf(".");
		// The extension is taken from the last dot, so "report.v2.pdf" gives ".pdf"; the dot is
		// kept because the cases below include it.
		type = dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
		// Matching is exact and case-sensitive, so ".PDF" or ".Jpg" falls to the unknown icon.
		switch(type){
		case ".doc":
			fileTypeImage.setImageResource(R.drawable.word);
			break;
		case ".docx":
			fileTypeImage.setImageResource(R.drawable.word);
			break;
		case ".pdf":
			fileTypeImage.setImageResource(R.drawable.pdf);
			break;
		case ".ppt":
			fileTypeImage.setImageResource(R.drawable.ppt);
			break;
		case ".pptx":
			fileTypeImage.setImageResource(R.drawable.ppt);
			break;
		case ".pps":
			fileTypeImage.setImageResource(R.drawable.ppt);
			break;
		case ".txt":
			fileTypeImage.setImageResource(R.drawable.txt);
			break;
		case ".xls":
			fileTypeImage.setImageResource(R.drawable.excel);
			break;
		case ".xlsx":
			fileTypeImage.setImageResource(R.drawable.excel);
			break;
		case ".jpg":
			fileTypeImage.setImageResource(R.drawable.pic);
			break;
		case ".gif":
			fileTypeImage.setImageResource(R.drawable.pic);
			break;
		case ".png":
			fileTypeImage.setImageResource(R.drawable.pic);
			break;
		case ".zip":
			fileTypeImage.setImageResource(R.drawable.zip);
			break;
		case ".jpeg":
			fileTypeImage.setImageResource(R.drawable.pic);
			break;
		case ".rar5":
			fileTypeImage.setImageResource(R.drawable.zip);
			break;
		case ".rar":
			fileTypeImage.setImageResource(R.drawable.zip);
			break;
		default:
			fileTypeImage.setImageResource(R.drawable.unknow);
			break;
		}
	}
	
	private void closeSelf() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.closeSelf();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_file_faile);
		
		readExtras();
		
		initViews();
		showFileIcon();
	}
}
