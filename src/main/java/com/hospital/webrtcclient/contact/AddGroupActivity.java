/*
 * Lets the user name a new group, pick its members in a separate contact chooser, and submit both
 * to GroupApi.addOrModifyGroup. The members list is the shared state: it starts empty, is replaced
 * whenever the chooser returns a confirmed selection, is shown again by showMembers after each
 * change, and is turned into a JSON array by createGroup. Nothing is sent until the confirm button
 * is pressed.
 */
package com.hospital.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建群组: a group name and its members, chosen with NewChooseContactActivity. The group created
 * is posted as CREATE_GROUP and broadcast as ACTION_GROUP_CHANGE so the group lists reload.
 */
public class AddGroupActivity extends CCIBaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private TextView membersText;
    /**
     * The current selection. Each confirmed chooser result replaces it rather than merging with
     * it, and it is sent back to the chooser whenever the chooser opens.
     */
    private ArrayList<ContactDetail> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        nameEdit = findViewById(R.id.group_name_edit);
        membersText = findViewById(R.id.members_text);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.add_member_relative).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
        showMembers();
    }

    private void showMembers() {
        // The first line is the str_selected_num template filled with the member count as a
        // string, then one line per member from getPhone. With two members the text is the count
        // line plus two more lines; with none it is the count line alone.
        StringBuilder names = new StringBuilder(String.format(getString(R.string.str_selected_num), "" + members.size()));
        for (ContactDetail member : members) {
            names.append('\n').append(member.getPhone());
        }
        membersText.setText(names);
    }

    private void openChooser() {
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
        // The current selection goes to the chooser under EXTRA_ADDMEMBER_CONTACT, and the reply
        // comes back through onActivityResult under REQUEST_PICK_CONTACTS.
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, members);
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra("defaultHost", new ContactDetail());
        startActivityForResult(intent, BroadcastConstants.REQUEST_PICK_CONTACTS);
    }

    /**
     * A known contact goes as {userId, source}, a phone contact (no id) by its name, e-mail, phone
     * and department.
     */
    private void createGroup() {
        String name = nameEdit.getText().toString().trim();
        // A blank or whitespace-only name stops here with a toast, so no request is made.
        if (CommonUtils.isEmpty(name)) {
            CommonUtils.showToast(this, getString(R.string.str_group_name_empty));
            return;
        }
        JSONArray memberArray = new JSONArray();
        try {
            // An empty selection is not rejected; the request then carries an empty array. An
            // empty getLocation picks the name-based shape. The keys come from getters whose names
            // differ from them: getPhone gives name, getNickname email, getDepartment phone,
            // getHeadImage deptName, getLocation userId and getPriority source.
            for (ContactDetail member : members) {
                if (CommonUtils.isEmpty(member.getLocation())) {
                    memberArray.put(new JSONObject().put("name", member.getPhone()).put("email", member.getNickname())
                            .put("phone", member.getDepartment()).put("deptName", member.getHeadImage()));
                } else {
                    memberArray.put(new JSONObject().put("userId", member.getLocation()).put("source", member.getPriority()));
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the request below still goes out with the
            // members added before it.
            e.printStackTrace();
        }
        GroupApi.addOrModifyGroup(name, memberArray, "", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Event event = new Event();
                event.setType(Event.EventType.CREATE_GROUP);
                EventBus.getDefault().post(event);
                // The EventBus post and the local broadcast both go out before finish, so
                // listeners of either kind hear of the new group.
                LocalBroadcastManager.getInstance(AddGroupActivity.this).sendBroadcast(new Intent(BroadcastConstants.ACTION_GROUP_CHANGE));
                finish();
            }

            @Override
            public void onFailure(String message) {
                // The screen stays open on failure so the input can be retried; an empty message
                // gives no feedback.
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.add_member_relative:
                openChooser();
                break;
            case R.id.ok_text:
                createGroup();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the chooser without confirming, keeps the previous
        // selection.
        if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS && resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) {
            members = (ArrayList<ContactDetail>) data.getSerializableExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
            showMembers();
        }
    }
}
