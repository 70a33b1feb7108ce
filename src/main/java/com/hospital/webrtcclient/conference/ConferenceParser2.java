/*
 * Turns conference JSON from the server into Conference objects, reading each optional key into a
 * fixed setter, and turns transcript JSON arrays into ParticipantRecord lists. The single-object
 * and array entry points both create a new Conference and hand it to fillConference, which fills
 * the scalar fields, the status countdowns, the invitee, room, file and transfer lists, and the
 * nested live-stream data, in that order. Several steps read values that earlier steps stored, and
 * some also compare them with the signed-in user from MyApplication, so the order of the blocks
 * matters. saveP2PCall only hands a call record to P2pCallApi and logs the callback result.
 */
package com.hospital.webrtcclient.conference;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ExtraData;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.hospital.webrtcclient.conference.model.ParticipantRecord;
import com.hospital.webrtcclient.conference.model.RecordInfo;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.p2pcall.P2pCallApi;
import com.hospital.webrtcclient.p2pcall.P2pCallRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parsing helpers. Each call works only on the JSON it is given, plus
 * the current user read from MyApplication.
 */
public class ConferenceParser2 {
    /**
     * Parse conference from the specified JSON
     */
    public static Conference parseConference(JSONObject jsonObject) {
        // Always starts from a fresh Conference, so keys absent from the JSON keep whatever
        // defaults Conference gives them.
        return fillConference(jsonObject, new Conference());
    }

    /**
     * Fill the conference object by the specified JSON
     */
    private static Conference fillConference(JSONObject jsonObject, Conference conference) {
        // Reads each key only when CommonUtils.hasKey accepts it. One try block wraps the whole
        // body, so the first JSONException (a wrong type, or a key fetched without a check) stops
        // filling at that point and the partly filled conference is still returned.
        MyApplication application = MyApplication.getInstance();
        try {
            if (CommonUtils.hasKey(jsonObject, "live")) {
                conference.setNeedCheckIn(jsonObject.getBoolean("live"));
            }

            // Only the codes 0 to 4 are mapped. Any other number leaves the live status as it was.
            if (CommonUtils.hasKey(jsonObject, "liveStatus")) {
                switch (jsonObject.getInt("liveStatus")) {
                    case 0:
                        conference.setLiveStatus(Conference.LiveStatus.Live_UnStart);
                        break;
                    case 1:
                        conference.setLiveStatus(Conference.LiveStatus.Living);
                        break;
                    case 2:
                        conference.setLiveStatus(Conference.LiveStatus.Live_Pause);
                        break;
                    case 3:
                        conference.setLiveStatus(Conference.LiveStatus.Live_End);
                        break;
                    case 4:
                        conference.setLiveStatus(Conference.LiveStatus.Live_Deleted);
                        break;
                }
            }




            if (CommonUtils.hasKey(jsonObject, "readed")) {
                conference.setPasswordProtected(jsonObject.getBoolean("readed"));
            }

            // The stored value is reused below. In the "ready" status case it is the fallback time
            // for the one-minute countdown.
            if(CommonUtils.hasKey(jsonObject, "modifyDatetime")){
                conference.setDuration(jsonObject.getLong("modifyDatetime"));
            }

            if (CommonUtils.hasKey(jsonObject, "id")) {
                conference.setSubject(jsonObject.getString("id"));
            }

            if(CommonUtils.hasKey(jsonObject, "video")){
                conference.setAutoJoin(jsonObject.getBoolean("video"));
            }

            // The same "name" string becomes both the host name and the host id.
            if (CommonUtils.hasKey(jsonObject, "name")) {
                conference.setHostName(jsonObject.getString("name"));
                conference.setHostId(jsonObject.getString("name"));
            }

            /* 创建人信息 */
            if (CommonUtils.hasKey(jsonObject, "createuser")) {
                // getJSONObject throws when "createuser" is not an object, which ends parsing here
                // through the outer catch.
                JSONObject userJson = jsonObject.getJSONObject("createuser");
                if (CommonUtils.hasKey(userJson, "name")) {
                    conference.setServerAddress(userJson.getString("name"));
                }

                if (CommonUtils.hasKey(userJson, "id")) {
                    conference.setServerHost(userJson.getString("id"));
                }
                // Must run after the server host is set just above. When the signed-in user's
                // email equals the creator id, notifyJoin is cleared. The participant loop further
                // down may set it again.
                if (MyApplication.getInstance().getUserInfo().getEmail().equals(conference.getServerHost())){
                    conference.setNotifyJoin(false);
                }

                if (CommonUtils.hasKey(userJson, "deptName")) {
                    conference.setServerToken(userJson.getString("deptName"));
                }

                if (CommonUtils.hasKey(userJson, "phone")) {
                    conference.setStreamKey(userJson.getString("phone"));
                }
            }

            if (CommonUtils.hasKey(jsonObject, "number")) {
                conference.setHostAvatar(jsonObject.getString("number"));
            }


            if (CommonUtils.hasKey(jsonObject, "startTime")) {
                conference.setScheduledStart(jsonObject.getLong("startTime"));
            }

            // The stored value is reused by the status countdowns below.
            if (CommonUtils.hasKey(jsonObject, "createDatetime")) {
                conference.setEndTime(jsonObject.getLong("createDatetime"));
            }


            if (CommonUtils.hasKey(jsonObject, "extractedCode")) {
                conference.setScheduleDesc(jsonObject.getString("extractedCode"));
            }
            if (CommonUtils.hasKey(jsonObject, "record")) {
                conference.setTranscoding(jsonObject.getBoolean("record"));
            }
            // Stores end minus start, so it depends on "startTime" having been read first. For
            // example, startTime 1,000,000 and endTime 4,600,000 give 3,600,000. Without a start
            // time, the Conference default is subtracted instead.
            if (CommonUtils.hasKey(jsonObject, "endTime")) {
                conference.setUpdatedAt(jsonObject.getLong("endTime") - conference.getScheduledStart());
            }

            if (CommonUtils.hasKey(jsonObject, "agenda")) {
                // Normalises Windows line endings, so "a\r\nb" is stored as "a\nb".
                conference.setAgenda(jsonObject.getString("agenda").replace("\r\n", "\n"));
            }

            if (CommonUtils.hasKey(jsonObject, "duration")) {
                conference.setMaxMembers(jsonObject.getInt("duration"));
            }
            // Taken once and shared by the status cases. Case 1 still calls
            // System.currentTimeMillis again for its own comparisons.
            final long currentTime = System.currentTimeMillis();
            if (CommonUtils.hasKey(jsonObject, "status")) {
                switch (jsonObject.getInt("status")) {
                    case 1:     // 等待开始
                        conference.setStatus(Conference.ConferenceStatus.ready);
                        // Milliseconds from now until the scheduled start. The value is negative
                        // once the start has passed.
                        conference.setCreatedAt(conference.getScheduledStart() - currentTime);
                        // For a user in state "new", capacity becomes the seconds elapsed since
                        // createDatetime, or else since modifyDatetime, when either is under one
                        // minute old. For example, created 30,000 ms ago gives 30. When both are
                        // older, capacity is -1 and the inner break leaves the switch, skipping
                        // the cast below.
                        if(application.getUserInfo().getState().equals("new")) {
                            long capacity;
                            if (System.currentTimeMillis() - conference.getEndTime() < 1 * 60 * 1000) {
                                 capacity = (System.currentTimeMillis() - conference.getEndTime()) / 1000;
                            } else if (System.currentTimeMillis() - conference.getDuration() < 1 * 60 * 1000) {
                                 capacity = (System.currentTimeMillis() - conference.getDuration()) / 1000;
                            } else {
                                conference.setCapacity(-1);
                                break;
                            }
                            conference.setCapacity((int) capacity);
                        }
                        break;
                    case 2:     // 会议中
                        conference.setStatus(Conference.ConferenceStatus.going);
                        // Only users not in state "new" get a countdown here, and only when
                        // scheduled start minus createDatetime is under a minute. The countdown is
                        // the seconds until one minute after start: startTime = now + 30,000 gives
                        // 90. startTime is re-read without a check, so a missing key throws and
                        // ends parsing.
                        if(!application.getUserInfo().getState().equals("new")){
                            if(conference.getScheduledStart() - conference.getEndTime() < 1 * 60 * 1000){
                                long refreshTime = (jsonObject.getLong("startTime") + 1 * 60 * 1000 - currentTime) / 1000;
                                conference.setCapacity((int) refreshTime);
                            }
                        }
                        break;
                    case 3:     // 已结束
                    case 4:     // 已结束
                        conference.setStatus(Conference.ConferenceStatus.end);
                        break;

                    case 6: //会议将要开始
                        conference.setStatus(Conference.ConferenceStatus.prepare);
                        if(!application.getUserInfo().getState().equals("new")) {
                            // Seconds until ten minutes before start. For example, startTime = now
                            // + 15 minutes gives (900,000 − 600,000) / 1000 = 300. The value is
                            // negative inside the final ten minutes.
                            long capacity = (jsonObject.getLong("startTime") - currentTime - 10 * 60 * 1000) / 1000;
                            conference.setCapacity((int) capacity);
                        }
                        break;
                    case 5:     // 已取消
                        conference.setStatus(Conference.ConferenceStatus.cancel);
                        break;
                }
            }
            /**如果是会议将要开始，则会议状态按照 readyStatus 区分：
             * readyStatus 准备状态: 1 可以进入 2 正在做准备 3 等待中*/
            if (Conference.ConferenceStatus.prepare.equals(conference.getStatus())) {
                if (CommonUtils.hasKey(jsonObject, "readyStatus")) {
                    Conference.AccessState state;
                    switch (jsonObject.getInt("readyStatus")) {
                        //可以进入
                        case 1:
                            state = Conference.AccessState.Accessible;
                            break;
                        //正在做准备
                        case 2:
                            state = Conference.AccessState.Going;
                            break;
                        //等待中
                        case 3:
                            state = Conference.AccessState.Waiting;
                            break;
                        default:
                            state = Conference.AccessState.Unknown;
                            break;
                    }
                    conference.setAccessState(state);
                }

            }

            if (CommonUtils.hasKey(jsonObject, "type")) {
                conference.setJoinCode(jsonObject.getString("type"));
            }

            // Both default to an empty string, so the topic choice below never sees a missing key
            // as different from an empty one.
            String password="";
            String guestPin="";

            if (CommonUtils.hasKey(jsonObject, "guestPin")) {
                guestPin = jsonObject.getString("guestPin");
            }

            if (CommonUtils.hasKey(jsonObject, "pin")) {
                password=jsonObject.getString("pin");
            }



            // The topic is the guest PIN when it is non-blank and not the literal text "null", or
            // whenever the user's state is not "old". Otherwise it is the PIN. For example,
            // guestPin "" with state "old" gives the PIN, while state "new" keeps the guest PIN
            // even when it is empty. The password always gets the PIN.
            if(!(guestPin.trim().isEmpty() || guestPin.trim()==null || guestPin.trim().equals("null")) || !application.getUserInfo().getState().equals("old")){
                conference.setTopic(guestPin);
            }else{
                conference.setTopic(password);
            }
            conference.setPassword(password);

            if (CommonUtils.hasKey(jsonObject, "mcpin")) {
             conference.setLocation(jsonObject.getString("mcpin"));
            }

            if (CommonUtils.hasKey(jsonObject, "transactionNo")) {
                conference.setDescription(jsonObject.getString("transactionNo"));
            }
            if (CommonUtils.hasKey(jsonObject, "mobile")) {
                conference.setOpenJoin(jsonObject.getBoolean("mobile"));
            }

            // The list is built fresh and set even when there are no participants, so invitees
            // become an empty list rather than keeping an older value.
            ArrayList<ContactDetail> participantList = new ArrayList<>();
            if (CommonUtils.hasKey(jsonObject, "participants")) {
                JSONArray participantsArray = jsonObject.getJSONArray("participants");
                for (int i = 0; i < participantsArray.length(); ++i) {
                    ContactDetail participantDetail = new ContactDetail();
                    // A non-object element makes the cast throw ClassCastException, which the
                    // JSONException catch does not handle.
                    JSONObject participantObj = (JSONObject) participantsArray.get(i);
                    if (CommonUtils.hasKey(participantObj, "name")) {
                        participantDetail.setPhone2(participantObj.getString("name"));
                    }
                    // Called for every participant after the name has been stored, whether or not
                    // a name was present.
                    ContactUtils.updateSortLetter(participantDetail);
                    if (CommonUtils.hasKey(participantObj, "id")) {
                        participantDetail.setLocation(participantObj.getString("id"));
                    }
                    // Priority "0" marks participants with an id and "1" those without. For
                    // example, id "u1" gives "0", and a missing id gives "1".
                    participantDetail.setPriority(!CommonUtils.isEmpty(participantDetail.getLocation()) ? "0" : "1");
                    if (CommonUtils.hasKey(participantObj, "email")) {
                        participantDetail.setNickname(participantObj.getString("email"));
                    }
                    if (CommonUtils.hasKey(participantObj, "phone")) {
                        participantDetail.setDepartment(participantObj.getString("phone"));
                    }
                    if (CommonUtils.hasKey(participantObj, "imPhone")) {
                        participantDetail.setImPhone(participantObj.getString("imPhone"));
                    }

                    if (CommonUtils.hasKey(participantObj, "deptName")) {
                        participantDetail.setHeadImage(participantObj.getString("deptName"));
                    }
                    if (CommonUtils.hasKey(participantObj, "positions")) {
                        participantDetail.setPinyin(participantObj.getString("positions"));
                    }
                    if (CommonUtils.hasKey(participantObj, "guest")) {
                        participantDetail.setVisible(participantObj.getBoolean("guest"));
                    }
                    // Every parsed participant is marked blocked, regardless of its JSON.
                    participantDetail.setBlocked(true);
                    // type, guest and id are optional here. A missing type or id matches nothing,
                    // and a missing guest keeps the value read above.
                    if ("recorder".equals(participantObj.optString("type"))) {
                        participantDetail.setChecked(true);
                    }
                    participantDetail.setVisible(participantObj.optBoolean("guest", participantDetail.isVisible()));
                    // Matches the signed-in user's email against the participant id. For that
                    // entry the display name comes from "conferenceUserId", fetched without a
                    // check, so a missing key throws and ends parsing.
                    if (MyApplication.getInstance().getUserInfo().getEmail().equals(participantObj.optString("id"))) {
                        conference.setDisplayName(participantObj.getString("conferenceUserId"));

                        // A guest invitee is asked for the PIN before the host console.
                        conference.setNotifyJoin(participantDetail.isVisible());

                    }
                    // Only the first account is read. An empty array leaves hospital and status
                    // unset.
                    if (CommonUtils.hasKey(participantObj, "accounts")) {
                        JSONArray jsonArray = participantObj.getJSONArray("accounts");
                        if(jsonArray.length()>0){
                            JSONObject jsonObj= (JSONObject) jsonArray.get(0);
                            if (CommonUtils.hasKey(jsonObj, "address")) {
                                participantDetail.setHospital(jsonObj.getString("address"));
                            }
                            if (CommonUtils.hasKey(jsonObj, "status")) {
                                participantDetail.setStatus(jsonObj.getString("status"));
                            }
                        }
                    }

                    // the creator is listed first
                    if (conference.getServerHost().equals(participantDetail.getLocation())) {
                        participantDetail.setDeleted(true);
                        participantList.add(0, participantDetail);
                    } else {
                        participantList.add(participantDetail);
                    }
                }
            }
            conference.setInvitees(participantList);

            // Rooms from "confRooms" come first as existing rooms, followed by names from the
            // "rooms" string as added rooms.
            ArrayList<ConferenceRoom> conferenceRoomList = new ArrayList<>();

            if(CommonUtils.hasKey(jsonObject, "confRooms")){
                JSONArray confRoomArray = jsonObject.getJSONArray("confRooms");
                for (int i = 0; i < confRoomArray.length(); ++i) {
                    JSONObject confRoomObj = (JSONObject) confRoomArray.get(i);
                    ConferenceRoom room=new ConferenceRoom();
                    if (CommonUtils.hasKey(confRoomObj, "name")) {
                        room.setName(confRoomObj.getString("name"));
                    }
                    if (CommonUtils.hasKey(confRoomObj, "id")) {
                        // The room id is stored through setPassword.
                        room.setPassword(confRoomObj.getString("id"));
                    }
                    room.setState(ConferenceRoom.RoomState.rtExisted);
                    conferenceRoomList.add(room);
                }

            }
            if (CommonUtils.hasKey(jsonObject, "rooms")) {
                String rooms = jsonObject.getString("rooms");
                // The comma string is split as-is, so "A,B" gives two added rooms. An empty piece
                // such as the middle of "A,,B" becomes a room with an empty name, and String.split
                // drops trailing empty pieces.
                if(!TextUtils.isEmpty(rooms)&&!rooms.equals("null")&&!rooms.equals(null)){
                    String[] roomArray=rooms.split(",");
                    for(int j=0;j<roomArray.length;j++){
                        ConferenceRoom room=new ConferenceRoom();
                        room.setName(roomArray[j]);
                        room.setState(ConferenceRoom.RoomState.rtAdded);
                        conferenceRoomList.add(room);
                    }

                }
            }




            conference.setParticipants(conferenceRoomList);


            // Each file object becomes one RecordInfo. Keys that are absent leave that field
            // unset.
            ArrayList<RecordInfo> confFileList = new ArrayList<>();
            if(CommonUtils.hasKey(jsonObject, "confFiles")){
                JSONArray confFileArray = jsonObject.getJSONArray("confFiles");
                Log.d("confFileList"," confFileArray.size  "+confFileArray.toString());
                for(int i=0;i<confFileArray.length();++i){
                    JSONObject confFileObj= (JSONObject) confFileArray.get(i);
                    RecordInfo info=new RecordInfo();
                    if(CommonUtils.hasKey(confFileObj,"id")){
                        info.setTitle(confFileObj.getString("id"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"createDatetime")){
                        info.setUrl(confFileObj.getString("createDatetime"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"modifyDatetime")){
                        info.setPath(confFileObj.getString("modifyDatetime"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"filePath")){
                        info.setCoverUrl(confFileObj.getString("filePath"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"fileName")){
                        info.setSummary(confFileObj.getString("fileName"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"uploader")){
                        info.setFormat(confFileObj.getString("uploader"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"pidPath")){
                        info.setRecordTime(confFileObj.getString("pidPath"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"confFileType")){
                        info.setSize(confFileObj.getString("confFileType"));
                    }
                    if(CommonUtils.hasKey(confFileObj,"size")){
                        confFileObj.getString("size");
                        // The file size is read as a long and stored as the duration in
                        // milliseconds.
                        info.setDurationMillis(confFileObj.getLong("size"));
                    }
                    confFileList.add(info);
                }
            }
            conference.setRecordings(confFileList);
            Log.d("confFileList"," confFileList.size  "+confFileList.size());

            // Each "recordFiles" element becomes one TransferTask.
            ArrayList<TransferTask> transferTasks = new ArrayList<>();
            if (CommonUtils.hasKey(jsonObject, "recordFiles")) {
                JSONArray transferArray = jsonObject.getJSONArray("recordFiles");
                for (int i = 0; i < transferArray.length(); ++i) {
                    TransferTask  task=new TransferTask();
                    // These four values come from the outer conference object, not from the array
                    // element, so every task in the list gets the same name, id, start time and
                    // duration.
                    if (CommonUtils.hasKey(jsonObject,"name")){
                        task.setLocalName(jsonObject.getString("name"));
                    }
                    if (CommonUtils.hasKey(jsonObject, "id")) {
                        task.setChecksum(jsonObject.getString("id"));
                    }
                    if (CommonUtils.hasKey(jsonObject, "startTime")) {
                        task.setStartTime(jsonObject.getLong("startTime"));
                    }
                    if (CommonUtils.hasKey(jsonObject, "duration")) {
                        task.setRetryCount(jsonObject.getInt("duration"));
                    }
                    JSONObject transferObj = (JSONObject) transferArray.get(i);
                    if (CommonUtils.hasKey(transferObj, "fileName")) {
                        task.setTitle(transferObj.getString("fileName"));
                    }
                    if (CommonUtils.hasKey(transferObj, "downloadUrl")) {
                        task.setPath(transferObj.getString("downloadUrl"));
                    }
                    if (CommonUtils.hasKey(transferObj, "recordId")) {
                        task.setStatusText(transferObj.getString("recordId"));
                    }
                    if (CommonUtils.hasKey(transferObj, "size")) {
                        task.setSize(transferObj.getLong("size"));
                    }
                    if (CommonUtils.hasKey(transferObj, "duration")) {
                        task.setProgress(transferObj.getInt("duration"));
                    }
                    if (CommonUtils.hasKey(transferObj, "sid")) {
                        task.setErrorMessage(transferObj.getString("sid"));
                    }
                    if (CommonUtils.hasKey(transferObj, "id")) {
                        task.setFileType(transferObj.getString("id"));
                    }
                    if (CommonUtils.hasKey(transferObj, "content")) {
                        task.setUrl(transferObj.getString("content"));
                    }
                    if (CommonUtils.hasKey(transferObj, "createDatetime")) {
                        task.setRemark(transferObj.getString("createDatetime"));
                    }
                    // A task counts as failed whenever its "content" URL is non-blank after
                    // trimming.
                    task.setFailed( !CommonUtils.isEmpty(task.getUrl().trim())?true:false);
                    if (CommonUtils.hasKey(transferObj, "fileCreateTime")) {
                        task.setCreateTime(transferObj.getLong("fileCreateTime"));
                    }
                    if (CommonUtils.hasKey(transferObj, "transfer")) {
                        task.setPaused(transferObj.getBoolean("transfer"));
                    }
                    if (CommonUtils.hasKey(transferObj, "downloadable")) {
                        task.setSynced(transferObj.getBoolean("downloadable"));
                    }
                    if (CommonUtils.hasKey(transferObj, "watchable")) {
                        task.setFinished(transferObj.getBoolean("watchable"));
                    }

                    if(CommonUtils.hasKey(transferObj, "transferStatus")){
                        String transferStatus=transferObj.getString("transferStatus");
                        // Only the three listed strings set a state. Any other value leaves the
                        // task state unset.
                        switch(transferStatus){
                            case "untransfer":
                                task.setState(TransferTask.TransferState.untransfer);
                                break;
                            case "transfering":
                                task.setState(TransferTask.TransferState.transfering);
                                break;
                            case "transfered":
                                task.setState(TransferTask.TransferState.transfered);
                                // One transferred task is enough to set muteAll on the whole
                                // conference. Nothing here clears it again.
                                conference.setMuteAll(true);
                                break;
                        }
                    }
                    transferTasks.add(task);
                }
            }
            conference.setTransferTasks(transferTasks);

            if (CommonUtils.hasKey(jsonObject, "hasHost")) {
                conference.setPublished(jsonObject.getBoolean("hasHost"));
            }

            if (CommonUtils.hasKey(jsonObject, "needHost")) {
                conference.setCanSpeak(jsonObject.getBoolean("needHost"));
            }

            if (CommonUtils.hasKey(jsonObject, "communicationMode")) {
                // Case-insensitive, so "Host" or "HOST" gives the host role. Any other value gives
                // voicing.
                conference.setMyRole("host".equalsIgnoreCase(jsonObject.getString("communicationMode")) ?Conference.ParticipantRole.host: Conference.ParticipantRole.voicing);
            }


            if (CommonUtils.hasKey(jsonObject, "needHost")) {
                conference.setCanSpeak(jsonObject.getBoolean("needHost"));
            }

            if (CommonUtils.hasKey(jsonObject, "autoCall")) {
                conference.setRecordEnabled(jsonObject.getBoolean("autoCall"));
            }
            if (CommonUtils.hasKey(jsonObject, "beforeNotice")) {
                conference.setChatEnabled(jsonObject.getBoolean("beforeNotice"));
            }


            // A missing, null or non-array notices value leaves the tags unset.
            if (jsonObject.optJSONArray("notices") != null) {
                JSONArray noticesArray = jsonObject.getJSONArray("notices");
                ArrayList<String> notices = new ArrayList<>();
                for (int i = 0; i < noticesArray.length(); ++i) {
                    // Each element is read as a string, and the list replaces the conference tags.
                    notices.add(noticesArray.getString(i));
                }
                conference.setTags(notices);
            }

            if (CommonUtils.hasKey(jsonObject, "noticeFeedbacked")) {
                conference.setRetryCount(jsonObject.getInt("noticeFeedbacked"));
            }
            if (CommonUtils.hasKey(jsonObject, "noticeFeedbacks")) {
                conference.setProgress(jsonObject.getInt("noticeFeedbacks"));

            }

            // Requires a non-empty string form of the value. getJSONObject then throws when it is
            // not an object, which ends parsing. The profile fields are filled by
            // ConferenceJsonParser.fillUserFields.
            if (jsonObject.has("noticeFeedback") && !CommonUtils.isEmpty(jsonObject.get("noticeFeedback").toString())) {
                MeetingProfile profile = new MeetingProfile();
                ConferenceJsonParser.fillUserFields(jsonObject.getJSONObject("noticeFeedback"), profile);
                conference.setProfile(profile);
            }

            if (CommonUtils.hasKey(jsonObject, "video")) {
                conference.setAutoJoin(jsonObject.getBoolean("video"));
            }
            if (CommonUtils.hasKey(jsonObject, "checkIn")) {
                conference.setPaused(jsonObject.getBoolean("checkIn"));
            }


            // The live-stream block is copied into a new ExtraData. It is attached only when
            // "thirdLive" is present.
            if (CommonUtils.hasKey(jsonObject, "thirdLive")) {
                ExtraData extraData = new ExtraData();
                JSONObject thirdLive = jsonObject.getJSONObject("thirdLive");

                if (CommonUtils.hasKey(thirdLive, "id")) {
                    // getInt throws when the id is not numeric, which ends parsing before the
                    // extra data is attached.
                    extraData.setKind(thirdLive.getInt("id"));
                }

                if (CommonUtils.hasKey(thirdLive, "createDatetime")) {
                    extraData.setTag(thirdLive.getString("createDatetime"));
                }

                if (CommonUtils.hasKey(thirdLive, "modifyDatetime")) {
                    extraData.setPayload(thirdLive.getString("modifyDatetime"));
                }


                if (CommonUtils.hasKey(thirdLive, "conferenceId")) {
                    // "conferenceId" must be numeric here, because it is read with getInt.
                    extraData.setCount(thirdLive.getInt("conferenceId"));
                }

                if (CommonUtils.hasKey(thirdLive, "rtmpUrl")) {
                    extraData.setUrl(thirdLive.getString("rtmpUrl"));
                }
                if (CommonUtils.hasKey(thirdLive, "rtmpCode")) {
                    extraData.setText(thirdLive.getString("rtmpCode"));
                }

                conference.setExtra(extraData);
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conference;
    }

    /**
     * Parse conferences from the specified JSON array
     */
    public static ArrayList<Conference> parseConferences(JSONArray jsonArray) {
        // fillConference catches its own JSONException, so a bad element is still added partly
        // filled and the loop goes on. The outer catch only stops the loop on an error raised by
        // the array access itself.
        ArrayList<Conference> conferenceList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                conferenceList.add(fillConference(jsonObject, new Conference()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conferenceList;
    }

    /**
     * Hands the record to P2pCallApi.saveRecord and returns. The outcome reaches only the
     * callback, which logs success or failure, and nothing is reported back to the caller.
     */
    public static void saveP2PCall(P2pCallRecord record){
        P2pCallApi.saveRecord(record, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t("saveP2PCall").d("onSuccess  "+result.toString());
            }

            @Override
            public void onFailure(String exception) {
                Logger.t("saveP2PCall").d("onFailure  ");

            }
        });
    }
    /**
     * Builds one ParticipantRecord per transcript element. A JSONException stops the loop, and the
     * records finished so far are returned without the one in progress.
     */
    public static ArrayList<ParticipantRecord> parseTranscripts(JSONArray jsonArray) {
        ArrayList<ParticipantRecord> recordList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                ParticipantRecord record=new ParticipantRecord();
                if(CommonUtils.hasKey(jsonObject,"onebest")){
                    record.setName(jsonObject.getString("onebest"));
                }
                if(CommonUtils.hasKey(jsonObject,"bg")){
                    // The "bg" value is read as a long and stored as the join time.
                    record.setJoinTime(jsonObject.getLong("bg"));
                }

                if(CommonUtils.hasKey(jsonObject,"seq")){
                    // getInt throws on a non-numeric "seq", which ends the whole parse at this
                    // element.
                    record.setSeatNo(jsonObject.getInt("seq"));
                }

                if(CommonUtils.hasKey(jsonObject,"recordId")){
                    record.setPhone(jsonObject.getString("recordId"));
                }

                if(CommonUtils.hasKey(jsonObject,"sid")){
                    record.setEmail(jsonObject.getString("sid"));
                }

                if(CommonUtils.hasKey(jsonObject,"conferenceId")){
                    record.setDepartment(jsonObject.getString("conferenceId"));
                }

                if(CommonUtils.hasKey(jsonObject,"fileCreateTime")){
                    // "fileCreateTime" is stored as the leave time.
                    record.setLeaveTime(jsonObject.getLong("fileCreateTime"));
                }

                if(CommonUtils.hasKey(jsonObject,"speaker")){
                    record.setRemark(jsonObject.getString("speaker"));
                }

                // A record is added only after all its keys have been read without error.
                recordList.add(record);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recordList;
    }

}
